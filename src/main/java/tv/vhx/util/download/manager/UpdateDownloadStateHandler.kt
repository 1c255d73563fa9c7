/*
 * Keeps one download's stored record in step with the Kaltura item for itemId. It updates the
 * notification, saves the status and byte counts, and for some states moves on to the next video.
 * If the item is missing, only its notification is cancelled.
 */
package tv.vhx.util.download.manager

import com.kaltura.dtg.DownloadState
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.extension.totalSize
import tv.vhx.home.NotificationBadgeManager

internal class UpdateDownloadStateHandler(private val itemId: Long) : ((OfflineVideo) -> Unit) {

    override fun invoke(video: OfflineVideo) {
        val item = DLManager.contentManager.findItem(itemId.toString())
        if (item != null) {
            DLManager.downloadNotificationManager.updateNotification(item, video.videoTitle)
            // Without an allowed connection, the saved status is WAITING_CONNECTION whatever the
            // item reports; otherwise it is mapped from the item's state.
            val itemStatus = if (DLManager.hasAllowedConnection) DownloadStatus.from(item.state) else DownloadStatus.WAITING_CONNECTION
            offlineContentApi.updateDownload(itemId, itemStatus.code, item.downloadedSizeBytes, item.totalSize)

            // Branches on the item's own state, not on the status just saved.
            when (item.state) {
                // A paused or failed item moves the queue on to prepare the next video.
                DownloadState.PAUSED, DownloadState.FAILED -> DLManager.prepareNextVideoToDownload()
                DownloadState.COMPLETED -> {
                    // On completion, the playback URL is saved as the download path first. Then
                    // the next download is prepared, subtitles are retried and the library badge
                    // is turned on.
                    offlineContentApi.updateDownloadPath(itemId, DLManager.contentManager.getPlaybackURL(item.itemId))
                    DLManager.prepareNextVideoToDownload()
                    DLManager.retrySubtitlesDownload()

                    NotificationBadgeManager.updateShowBadgeForLibrary(true)
                }
                else -> {
                }
            }
        } else {
            DLManager.downloadNotificationManager.cancelNotification(itemId.toString())
        }
    }
}
