/*
 * Ignores the Unit it receives and returns DLManager's Completable checking that the bound video
 * is QUEUED, so a step emitting Unit can chain into a status check.
 */
package tv.vhx.util.download.manager

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo

internal class QueuedStatusAssertion(
    private val offlineVideo: OfflineVideo
) : Function<Unit, CompletableSource> {
    override fun apply(unit: Unit): Completable {
        return DLManager.assertVideoStatus(offlineVideo.id, DownloadStatus.QUEUED)
    }
}
