/*
 * Checks the splash's start-up paths: reaching MainActivity, stopping with a dialog when settings
 * ask for maintenance or an update, and opening a deep link's screen together with home. Rx
 * computation-scheduler delays run on a TestScheduler that standin.waitFor moves on, so the
 * splash's long waits take no real time. SettingsApi.overrides changes the settings the server
 * returns for one case; it is cleared after each test, and the Rx hooks are reset.
 */
package com.garvilix.player.launch

import android.content.Intent
import com.garvilix.player.R
import com.garvilix.player.details.CourseDetailsActivity
import com.garvilix.player.main.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val app = RuntimeEnvironment.getApplication()

    // Time of Rx's delays (the splash waits up to 16 s for Branch, which does not answer here), moved by waitFor.
    private val time = TestScheduler()

    @Before fun server() {
        StandIn.url
        // Every request for the computation scheduler gets the same TestScheduler, so delays
        // advance only when waitFor moves it.
        RxJavaPlugins.setComputationSchedulerHandler { time }
    }

    @After fun defaults() {
        SettingsApi.overrides.clear()
        RxJavaPlugins.reset()
    }

    private fun waitFor(what: String, done: () -> Boolean) = standin.waitFor(what, time, done)

    private fun startSplash(intent: Intent = Intent(app, SplashActivity::class.java)): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

    /**
     * Reading nextStartedActivity removes the recorded intent, so a later call waits for a later
     * start.
     */
    private fun nextStarted(): Intent {
        waitFor("a started screen") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test fun startUpReachesHome() {
        startSplash()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        // Sent to the background before start-up ends and brought back, the splash still reaches home.
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().restart().start().resume()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test fun maintenanceAndUpdateRequiredStopStartUpWithTheirDialog() {
        for ((key, message) in listOf("maintenance" to R.string.maintenance_mode_active, "minVersion" to R.string.client_update_required)) {
            // Maintenance is switched on with "true", and an update is asked for with a minVersion
            // of 999, which the test expects to be above the app's version.
            SettingsApi.overrides[key] = if (key == "maintenance") "true" else "999"
            startSplash()
            waitFor("the dialog") { ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing }
            assertEquals(app.getString(message), shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).message)
            // While the dialog shows, no further activity has been started.
            assertEquals(null, shadowOf(app).peekNextStartedActivity())
            ShadowDialog.getLatestDialog().dismiss()
            // Overrides are cleared inside the loop so the second case runs with only its own key
            // set.
            SettingsApi.overrides.clear()
        }
    }

    @Test fun aDeepLinkLandsOnItsScreenAboveHome() {
        startSplash(Intent(app, SplashActivity::class.java).putExtra("deepLink", "garvilix://course/knife-skills"))
        waitFor("the link's screens") { shadowOf(app).peekNextStartedActivity() != null }
        // generateSequence stops at the first null, so this drains every recorded start; keying by
        // class name leaves one entry per screen.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.associateBy { it.component!!.className }
        assertEquals(setOf(MainActivity::class.java.name, CourseDetailsActivity::class.java.name), started.keys)
        // The course slug from the link reaches CourseDetailsActivity as its slug extra.
        assertEquals("knife-skills", started[CourseDetailsActivity::class.java.name]!!.getStringExtra(CourseDetailsActivity.ExtraKeys.slugKey))
    }
}
