/*
 * Runs VideoPlayer inside a bare Activity on a TextureView and records each listener callback as a
 * string, so the order of events can be compared as one list. The test loads video-knife, plays
 * until two seconds in, pauses and checks the position holds, then seeks near the end and plays
 * through to the end event.
 */
package com.garvilix.player.video

import android.app.Activity
import android.os.Looper
import android.view.TextureView
import com.garvilix.player.account.SettingsLoader
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.model.DetailItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    /** Moves the main looper and the clock on in 50 ms steps until [done]; the media loads on real threads. */
    private fun runUntil(done: () -> Boolean): Boolean {
        // At most 2000 rounds, each moving the looper clock 50 ms, so about 100 s of looper time
        // and a few real seconds before it gives up and returns false.
        repeat(2000) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(1)
        }
        return false
    }

    @Test fun playsPausesSeeksAndReportsTheEndOfTheItemsClip() {
        StandIn.url
        SettingsLoader().load().blockingFirst()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = VideoPlayer(activity)
        val events = mutableListOf<String>()
        // initialize runs before a listener is added and before load, as the player is used here.
        player.initialize()
        player.addListener(object : PlayerListener {
            override fun onReady() { events += "ready" }
            override fun onPlaybackStarted(position: Long) { events += "started" }
            // The stop reason is recorded as is, so "paused" and "endOfContent" arrive through
            // this callback.
            override fun onPlaybackStopped(position: Long, reason: String) { events += reason }
            // Records the file name at the end of the asset's url, here the portrait clip chosen
            // for the item.
            override fun onItemLoaded(video: DetailItem, asset: DetailItem) { events += "loaded " + asset["url"].substringAfterLast('/') }
            override fun onPlayerChanged(player: VideoPlayer) {}
            override fun onStateChanged(player: VideoPlayer, newState: Int, oldState: Int) {}
            override fun onBufferStarted() { events += "buffering" }
            override fun onBufferStopped() { events += "buffered" }
        })
        player.load(DetailItem.of(ContentKeys.id to "video-knife"), TextureView(activity))
        assertTrue(runUntil { "started" in events })
        // Buffering starts before the item reports loaded, and playback starts only after the
        // player is ready.
        assertEquals(listOf("buffering", "loaded clip-portrait.mp4", "buffered", "ready", "started"), events)
        // Duration is in milliseconds: 10000 for this ten-second clip.
        assertEquals(10000L, player.duration())

        assertTrue(runUntil { player.position() >= 2000 })
        player.pause()
        assertTrue(runUntil { "paused" in events })
        // The playback thread takes the pause a moment after the event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val pausedAt = player.position()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(pausedAt, player.position())

        // Seeking to 9000 leaves one second, so playing soon reaches the end and the position
        // settles at the full duration of 10000.
        player.seekTo(9000)
        player.play()
        assertTrue(runUntil { "endOfContent" in events })
        assertEquals(10000L, player.position())
        // After the end the player still holds video-knife as its current item.
        assertEquals("video-knife", player.currentItem().id())
    }
}
