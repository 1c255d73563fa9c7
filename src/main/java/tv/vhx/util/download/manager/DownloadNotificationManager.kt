/*
 * Posts download notifications under one shared numeric id and tells them apart by a string tag:
 * each video's item id, or a fixed tag for the low-storage notice. The tags of posted video
 * notifications are kept in a concurrent set so that clearDownloadNotifications can cancel all of
 * them. The low-storage notice is never added to that set, so the clear leaves it in place.
 */
package tv.vhx.util.download.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.kaltura.dtg.DownloadItem
import com.kaltura.dtg.DownloadState
import java.util.concurrent.ConcurrentHashMap
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.totalSize

/** The download notifications: one per video (tagged with its id) showing its progress, and the low-storage notice. */
class DownloadNotificationManager {
    private val context get() = VHXApplication.context
    private val manager get() = NotificationManagerCompat.from(context)
    private val tags = ConcurrentHashMap.newKeySet<String>()

    private fun builder(): NotificationCompat.Builder {
        // On API 26 and later the channel is created again on every build. Creating a channel that
        // already exists does not duplicate it, and on those versions a notification without a
        // channel is not shown.
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.downloads_channel), NotificationManager.IMPORTANCE_LOW))
        }
        return NotificationCompat.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.stat_sys_download)
    }

    fun updateNotification(item: DownloadItem, title: String?) {
        val done = item.state == DownloadState.COMPLETED
        // Progress is in whole percent: 50 of 200 bytes gives 25. An unknown or zero total gives 0
        // instead of dividing by zero.
        val percent = if (item.totalSize > 0) (item.downloadedSizeBytes * 100 / item.totalSize).toInt() else 0
        tags.add(item.itemId)
        manager.notify(item.itemId, ID, builder().setContentTitle(title)
            .setContentText(context.getString(if (done) R.string.download_completed else R.string.downloading))
            .setProgress(if (done) 0 else 100, percent, false).setOngoing(!done).build())
    }

    fun cancelNotification(id: String) {
        tags.remove(id)
        manager.cancel(id, ID)
    }

    fun lowStorageNotification() = manager.notify(LOW_STORAGE, ID, builder()
        .setContentTitle(context.getString(R.string.download_low_storage_title))
        .setContentText(context.getString(R.string.download_low_storage_description)).build())

    /**
     * Iterates over a copy, because cancelNotification removes each tag from the set.
     */
    fun clearDownloadNotifications() = tags.toList().forEach { cancelNotification(it) }

    private companion object {
        const val CHANNEL = "downloads"
        const val LOW_STORAGE = "low_storage"
        const val ID = 1
    }
}
