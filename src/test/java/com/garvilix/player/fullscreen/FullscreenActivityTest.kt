/*
 * Plays content in the fullscreen player under Robolectric. It covers a set's videos with the ad
 * spliced in, the ad's details panel and tracking, and saving, sharing and rotating from the
 * menus. Time moves through runUntil, which idles the main looper in 10 ms steps and draws the
 * window each step so frame-driven motion goes on. Every test first loads the settings and
 * initialises the ad manager, so ad items exist before any list of videos is built.
 */
package com.garvilix.player.fullscreen

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.garvilix.player.R
import com.garvilix.player.account.AccountManager
import com.garvilix.player.account.SavedItems
import com.garvilix.player.account.SettingsLoader
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.ContentType
import com.garvilix.player.content.PlaybackLauncher
import com.garvilix.player.ads.AdManager
import com.garvilix.player.details.AdDetailsFragment
import com.garvilix.player.details.SeriesDetailsActivity
import com.garvilix.player.http.TmApiHelper
import com.garvilix.player.model.DetailItem
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import standin.close
import standin.openStarted
import standin.waitFor
import java.net.URL
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class FullscreenActivityTest {
    private lateinit var screen: FullscreenActivity
    /**
     * One 320 by 480 bitmap is reused as the drawing target for every frame.
     */
    private val frame = Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))

    /** Moves the clock on in 10 ms steps until [done], drawing a frame each step (the host draws none; the details panel slides frame by frame). */
    private fun runUntil(done: () -> Boolean): Boolean {
        // Runs up to 3000 steps of 10 ms, about 30 seconds of looper time. It returns false rather
        // than throwing, so the caller's assertTrue fails.
        repeat(3000) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            screen.window.decorView.draw(frame)
            Thread.sleep(1)
        }
        return false
    }

    /** Opens the screen with the intent a launcher started from a plain activity. */
    private fun openFrom(launch: (Activity) -> Unit) {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(from)
        // The activity the launcher started is read from the plain activity's shadow and built
        // with that intent.
        screen = Robolectric.buildActivity(FullscreenActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        // A visible pause button marks playback as running.
        assertTrue(runUntil { screen.pauseButton.visibility == View.VISIBLE })
    }

    /**
     * Reads the same event list as the ad tests. Its size before a test is the offset for new
     * events.
     */
    private fun adBeacons() = Gson().fromJson(URL(StandIn.url + "/ads/ad-flour/events").readText(), Array<String>::class.java).toList()

    @Before fun settings() {
        // Evaluated for its effect alone, ahead of the settings load; the value is discarded.
        StandIn.url
        SettingsLoader().load().blockingFirst()
        // As the splash does: the ad units of the settings' ad space (an ad after every third item).
        AdManager().initialize()
        waitFor { AdManager.adItems.isNotEmpty() }
    }

    @Test fun aSetsVideosReachTheAdWhichPausesForDetailsAndAdvancesAtTheEnd() {
        val before = adBeacons().size
        val seriesScreen = Robolectric.buildActivity(SeriesDetailsActivity::class.java,
            Intent().putExtra(SeriesDetailsActivity.ExtraKeys.idKey, "series-kitchen")).setup()
        val rows = seriesScreen.get().recyclerView
        waitFor { seriesScreen.get().adapter.items.size >= 8 }
        // The list is measured unconstrained and laid out tall so the row for the third video
        // exists to be clicked.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 20000)
        val third = (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.title)?.text == "Kitchen Basics 3" }
        third.findViewById<View>(R.id.button).performClick()
        val player = seriesScreen.openStarted<FullscreenActivity>()
        screen = player.get()
        assertTrue(runUntil { screen.pauseButton.visibility == View.VISIBLE })
        // The series' five videos, with the ad after the third.
        assertEquals(listOf(6, 2), listOf(screen.viewPager.adapter!!.count, screen.viewPager.currentItem))

        // Page 3 is the ad, just after the third video.
        screen.viewPager.currentItem = 3
        assertTrue(runUntil { screen.supportFragmentManager.findFragmentById(R.id.content_panel_container) is AdContentPanelFragment })
        assertEquals("ad-flour", screen.videoPlayer.currentItem().id())

        assertTrue(runUntil { screen.seekBar.progress >= 200 })
        // The text may show any second from 2 to 9 of the 10, since the clock can run on past the
        // progress reached.
        assertTrue(screen.timeTextView.text.matches(Regex("00:0[2-9] / 00:10")))

        screen.contentControlsToolbar.menu.performIdentifierAction(R.id.details, 0)
        assertTrue(runUntil { screen.swipeDetailsLayout.isDetailsOpen() && screen.playButton.visibility == View.VISIBLE })
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.details_container) is AdDetailsFragment)
        // Position is sampled with the details open. A second of idle time must not move it,
        // showing playback stays paused.
        val pausedAt = screen.videoPlayer.position()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(pausedAt, screen.videoPlayer.position())
        screen.onBackPressed()
        // Back closes the details, and playback goes on past the paused position.
        assertTrue(runUntil { !screen.swipeDetailsLayout.isDetailsOpen() && screen.videoPlayer.position() > pausedAt })

        // Seeking near the end lets the ad finish, and the pager moves to page 4.
        screen.seekToFraction(950)
        assertTrue(runUntil { screen.viewPager.currentItem == 4 })
        assertEquals("video-sauce", screen.currentItem.id())
        // containsAll rather than equality: other events may be recorded too, and their order is
        // not checked.
        assertTrue(adBeacons().drop(before).containsAll(listOf("loaded", "shown", "start", "pause", "detailsOpened", "resume", "midpoint", "complete")))
        player.close(seriesScreen)
    }

    @Test fun aSetsVideoOpensAmongTheSetsVideosAndIsSavedSharedAndRotated() {
        // A random address gives each run a new account to register.
        AccountManager.user = TmApiHelper().register("cook-${UUID.randomUUID()}@example.com", "secret").blockingFirst().content
        val series = DetailItem.of(ContentKeys.id to "series-kitchen", ContentKeys.type to ContentType.series)
        // Starting from video-stock within the series opens the same six pages, now at index 1.
        openFrom { PlaybackLauncher().launch(it, DetailItem.of(ContentKeys.id to "video-stock"), series) }
        assertEquals(listOf(6, 1), listOf(screen.viewPager.adapter!!.count, screen.viewPager.currentItem))
        // A video, unlike the ad, gets the alternate content panel.
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.content_panel_container) is AlternateContentPanelFragment)

        val menu = screen.contentControlsToolbar.menu
        menu.performIdentifierAction(R.id.save, 0)
        // The menu shows unsave once the save has completed.
        assertTrue(runUntil { menu.findItem(R.id.unsave).isVisible })
        assertTrue(SavedItems.isSaved("video-stock").blockingFirst())
        menu.performIdentifierAction(R.id.unsave, 0)
        assertTrue(runUntil { !SavedItems.isSaved("video-stock").blockingFirst() })

        menu.performIdentifierAction(R.id.share, 0)
        assertTrue(runUntil { shadowOf(screen).peekNextStartedActivity() != null })
        // The share goes through a chooser, and the share intent itself is its EXTRA_INTENT.
        val shared = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the title, then the video's URL.
        assertEquals("A Good Stock ${StandIn.url}/videos/video-stock", shared.getStringExtra(Intent.EXTRA_TEXT))

        screen.toolbar.menu.performIdentifierAction(R.id.rotate, 0)
        // Rotate requests sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.requestedOrientation)
    }
}
