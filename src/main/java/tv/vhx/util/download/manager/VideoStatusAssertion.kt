/*
 * Checks that an offline video is in the expected status and completes at once when it matches.
 */
package tv.vhx.util.download.manager

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo

internal class VideoStatusAssertion(
    private val status: DownloadStatus
) : Function<OfflineVideo, CompletableSource> {
    override fun apply(offlineVideo: OfflineVideo): CompletableSource {
        // On a mismatch apply throws AssertionError instead of returning a Completable, which
        // fails the surrounding Rx chain.
        if (status != offlineVideo.status) {
            throw AssertionError("The video isn't in the $status state")
        }
        return Completable.complete()
    }
}
