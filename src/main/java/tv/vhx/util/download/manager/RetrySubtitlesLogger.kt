/*
 * Logs the subtitles about to be retried and emits that same list as a one-item Single.
 */
package tv.vhx.util.download.manager

import io.reactivex.Single
import io.reactivex.functions.Function
import tv.vhx.api.models.video.subtitle.OfflineSubtitle
import tv.vhx.extension.debugLog

internal object RetrySubtitlesLogger : Function<List<OfflineSubtitle>, Single<List<OfflineSubtitle>>> {
    override fun apply(subtitles: List<OfflineSubtitle>): Single<List<OfflineSubtitle>> {
        // The whole list is printed through its toString; an empty list logs as [] and is still
        // emitted.
        DLManager.debugLog("[SUBTITLE] - Subtitles to retry: $subtitles")
        return Single.just(subtitles)
    }
}
