/*
 * Maps each subtitle to the Completable from DLManager that downloads it, giving one Completable
 * per subtitle.
 */
package tv.vhx.util.download.manager

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function
import tv.vhx.api.models.video.subtitle.OfflineSubtitle

internal object RetrySubtitlesDownloadMapper : Function<OfflineSubtitle, CompletableSource> {
    override fun apply(subtitle: OfflineSubtitle): Completable = DLManager.downloadSubtitles(subtitle)
}
