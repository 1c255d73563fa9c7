/*
 * Checks two Firebase messaging paths that the manifest routes to app services: a token refresh
 * that hands the new token to Pinpoint's notification client, and a foreground campaign message
 * that posts a notification opening SplashActivity with the message's deep link. serviceFor
 * resolves each service class from the package manager by its action, so the tests follow the
 * manifest's declarations rather than naming the class directly; single() fails if the action
 * matches none or several.
 */
package com.garvilix.player.notification

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.amazonaws.mobile.AWSMobileClient
import com.garvilix.player.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test so both services start with the two network permissions held.
     */
    @Before fun grantNormalPermissions() {
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
    }

    /** The app's service for a platform action, as the manifest declares it. */
    private fun serviceFor(action: String) =
        context.packageManager.queryIntentServices(Intent(action).setPackage(context.packageName), 0).single().serviceInfo.name

    @Test fun tokenRefreshRegistersTheNewTokenWithPinpoint() {
        // The device starts Firebase through its provider at app start; later Firebase keeps a new token in its store
        // and sends the refresh event.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${context.packageName}.firebaseinitprovider")
        // Writes the token record the refresh handler reads, keyed by the app's default sender id
        // and stamped with the current versionCode and time.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        context.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|${context.getString(R.string.gcm_defaultSenderId)}|*",
            """{"token":"device-token-1","appVersion":"$version","timestamp":${System.currentTimeMillis()}}""").commit()
        val event = Intent("com.google.firebase.INSTANCE_ID_EVENT")
        // Confirms the manifest routes the refresh action to MyFirebaseInstanceIdService, then
        // starts that service directly with the same intent.
        assertEquals(MyFirebaseInstanceIdService::class.java.name, serviceFor(event.action!!))
        Robolectric.buildService(MyFirebaseInstanceIdService::class.java, event).create().startCommand(0, 1)

        // The token written above must reach the Pinpoint notification client of the default AWS
        // mobile client.
        assertEquals("device-token-1", AWSMobileClient.defaultMobileClient().pinpointManager.notificationClient.gcmDeviceToken)
    }

    @Test fun foregroundCampaignMessagesPostNotificationsThatOpenTheirOwnDeepLinks() {
        // The messaging service class is looked up from the manifest and built through reflection,
        // hence the unchecked cast.
        val type = Class.forName(serviceFor("com.google.firebase.MESSAGING_EVENT"))
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(type as Class<FirebaseMessagingService>).create().get()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Builds a data-only message with the campaign keys, delivers it to the service and
        // returns the notification posted under id 0.
        fun receive(deepLink: String): Notification {
            val data = Bundle()
            mapOf("from" to "000000000000", "pinpoint.campaign.campaign_id" to "campaign-1", "pinpoint.notification.title" to "New course",
                "pinpoint.notification.body" to "Watch the first lesson", "pinpoint.notification.imageUrl" to "${StandIn.url}/images/course.png",
                "pinpoint.deeplink" to deepLink).forEach { (key, value) -> data.putString(key, value) }
            service.onMessageReceived(RemoteMessage(data))
            return notifications.getNotification(0)
        }
        // savedIntent is the Intent held inside the notification's PendingIntent.
        fun opens(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

        val first = receive("app://courses/1")
        assertEquals("New course", first.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Watch the first lesson", first.extras.getString(Notification.EXTRA_TEXT))
        // The image URL points at the server, so a picture in the extras shows it was fetched and
        // attached.
        assertNotNull(first.extras.get(Notification.EXTRA_PICTURE))
        assertEquals("com.garvilix.player.launch.SplashActivity", opens(first).component!!.className)
        assertEquals("app://courses/1", opens(first).getStringExtra("deepLink"))
        // A second message posts its own notification, which opens its own link rather than the
        // first one's.
        assertEquals("app://courses/2", opens(receive("app://courses/2")).getStringExtra("deepLink"))
    }
}
