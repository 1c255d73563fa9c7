/*
 * Logs the subtitle id, then returns DLManager.downloadSubtitles for that subtitle, so each
 * subtitle in a stream becomes its own Completable download step.
 */
package tv.vhx.util.download.manager

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function
import tv.vhx.api.models.video.subtitle.Subtitle
import tv.vhx.extension.debugLog

internal object SubtitleDownloader : Function<Subtitle, CompletableSource> {
    override fun apply(subtitle: Subtitle): Completable {
        DLManager.debugLog("[SUBTITLE] - Downloading subtitle ${subtitle.id}")
        return DLManager.downloadSubtitles(subtitle)
    }
}
