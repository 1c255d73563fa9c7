/*
 * Error consumer that, whatever the error, creates a DownloadStatusUpdater for the stored video id
 * with WAITING_CONNECTION.
 */
package tv.vhx.util.download.manager

import tv.vhx.api.models.video.DownloadStatus

internal class ConnectionRetryHandler(
    private val videoId: Long?,
    private val throwable: Throwable
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        DownloadStatusUpdater(videoId, DownloadStatus.WAITING_CONNECTION)
    }

}
