/*
 * Deletes one offline video's download files inside a callable, logs any deletion error, and calls
 * the cleanup's finish in a finally block.
 */
package tv.vhx.util.download.manager

import java.util.concurrent.Callable
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.extension.debugLog

internal class AsyncStopCallable(
    val outer: AsyncStopMapper,
    val offlineVideo: OfflineVideo
) : Callable<Unit> {
    override fun call() {
        val cleanup = AsyncStopCleanup(this)
        try {
            DLManager.removeDownloadFiles(offlineVideo)
        } catch (e: Throwable) {
            DLManager.debugLog("Error happened deleting download files.", e)
        } finally {
            // Runs whether the deletion succeeded or threw.
            cleanup.finish()
        }
    }
}
