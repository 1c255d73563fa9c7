/*
 * Binds an offline video to an error consumer that passes its id and the throwable to
 * DLManager.handleExceptions.
 */
package tv.vhx.util.download.manager

import tv.vhx.api.models.video.OfflineVideo

internal class DownloadErrorHandler(
    private val offlineVideo: OfflineVideo
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        DLManager.handleExceptions(offlineVideo.id, throwable)
    }

}
