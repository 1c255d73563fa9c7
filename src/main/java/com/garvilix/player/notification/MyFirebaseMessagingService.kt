/*
 * Passes each incoming FCM message to the Pinpoint notification client, and only when that client
 * returns APP_IN_FOREGROUND does it build and post a notification itself. The data goes from
 * bundleFromMessage, which copies the pinpoint data keys into a Bundle, to buildNotification,
 * which adds each part whose string is not empty, to showNotification, which posts the result. No
 * state is shared between messages apart from the fixed notification id.
 */
package com.garvilix.player.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.amazonaws.mobile.AWSMobileClient
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garvilix.player.R
import com.garvilix.player.launch.SplashActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private fun showNotification(notification: Notification) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The id is always 0, so a new notification replaces one from this service that is still
        // showing instead of adding another.
        val id = 0
        // Show notification
        notificationManager.notify(id, notification)
    }

    private fun bundleFromMessage(message: RemoteMessage): Bundle {
        val bundle = Bundle()
        // A missing key becomes an empty string, so buildNotification can treat "" as "not sent"
        // and skip that part.
        if (message.data != null) {
            bundle.putString("title", message.data["pinpoint.notification.title"] ?: "")
            bundle.putString("message", message.data["pinpoint.notification.body"] ?: "")
        }
        if (message.data != null) {
            bundle.putString("imageUrl", message.data["pinpoint.notification.imageUrl"] ?: "")
            bundle.putString("deepLink", message.data["pinpoint.deeplink"] ?: "")
        }
        return bundle
    }

    private fun buildNotification(bundle: Bundle): Notification {
        // Auto-cancel removes the notification from the tray once the user taps it.
        val notificationBuilder = Notification.Builder(this).setSmallIcon(R.drawable.ic_notification).setAutoCancel(true)
        val title = bundle.getString("title", "")
        if (title.isNotEmpty()) {
            notificationBuilder.setContentTitle(title)
        }
        val message = bundle.getString("message", "")
        if (message.isNotEmpty()) {
            notificationBuilder.setContentText(message)
        }
        val imageUrl = bundle.getString("imageUrl", "")
        if (imageUrl.isNotEmpty()) {
            // If the bitmap comes back null, no style is set and the notification stays a plain
            // text one.
            val bitmap = BitmapLoader.load(imageUrl)
            if (bitmap != null) {
                val style = Notification.BigPictureStyle()
                // The message is repeated as the summary because the expanded big-picture view
                // shows the summary line under the image.
                style.setSummaryText(message)
                style.bigPicture(bitmap)
                notificationBuilder.setStyle(style)
            }
        }
        val deepLink = bundle.getString("deepLink", "")
        if (deepLink.isNotEmpty()) {
            // CLEAR_TOP makes SplashActivity the top of the stack if it is already running; the
            // deep link travels as the "deepLink" extra.
            val activityIntent = Intent(this, SplashActivity::class.java)
                    .putExtra("deepLink", deepLink).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent fire only once; FLAG_UPDATE_CURRENT gives it this
            // message's deep link even while one from an earlier message still exists.
            val pendingIntent = PendingIntent.getActivity(this, 0, activityIntent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // Without a deep link no content intent is attached, so tapping the notification opens
            // nothing.
            notificationBuilder.setContentIntent(pendingIntent)
        }
        return notificationBuilder.build()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("Notification", "Got a message")
        val pinpointNotificationClient = AWSMobileClient.defaultMobileClient().pinpointManager.notificationClient
        // Pinpoint looks at the message first, and its result decides whether this service posts
        // anything.
        val result = pinpointNotificationClient.handleFCMCampaignPush(remoteMessage.from, remoteMessage.data)
        // For any other result this method does nothing more.
        if (result == NotificationClient.CampaignPushResult.APP_IN_FOREGROUND) {
            val notificationBundle = bundleFromMessage(remoteMessage)
            showNotification(buildNotification(notificationBundle))
        }
    }
}
