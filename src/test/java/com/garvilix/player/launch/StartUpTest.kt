package com.garvilix.player.launch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.garvilix.player.R
import com.garvilix.player.details.CourseDetailsActivity
import com.garvilix.player.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.SettingsApi
import standin.StandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun server() {
        StandIn.url
    }

    @After fun defaultSettings() {
        SettingsApi.overrides.clear()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("Timed out waiting for $what")
    }

    private fun startSplash(intent: Intent = Intent(app, SplashActivity::class.java)): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

    private fun nextStarted(): Intent {
        waitFor("a started screen") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test fun startUpReachesHome() {
        startSplash()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test fun maintenanceAndUpdateRequiredStopStartUpWithTheirDialog() {
        for ((key, message) in listOf("maintenance" to R.string.maintenance_mode_active, "minVersion" to R.string.client_update_required)) {
            SettingsApi.overrides[key] = if (key == "maintenance") "true" else "999"
            startSplash()
            waitFor("the dialog") { ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing }
            assertEquals(app.getString(message), shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).message)
            assertEquals(null, shadowOf(app).peekNextStartedActivity())
            ShadowDialog.getLatestDialog().dismiss()
            SettingsApi.overrides.clear()
        }
    }

    @Test fun aDeepLinkLandsOnItsScreenAboveHome() {
        startSplash(Intent(app, SplashActivity::class.java).putExtra("deepLink", "garvilix://course/knife-skills"))
        waitFor("the link's screens") { shadowOf(app).peekNextStartedActivity() != null }
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
        assertEquals(CourseDetailsActivity::class.java.name, started.last())
    }
}
