/*
 * Exercises the ad manager in three ways: telling an ad item from a video, sending its tracking
 * events and playback quartiles, and splicing the ad space's ad into paged item lists. Beacons are
 * checked by reading back the JSON list of event names recorded for the ad, counting only those
 * that arrive after a size taken before the calls. Settings are loaded before the manager is used.
 * The second test changes the ad space through a settings override and reloads before initialising
 * again.
 */
package com.garvilix.player.ads

import com.garvilix.player.account.SettingsLoader
import com.garvilix.player.content.ItemSources
import com.garvilix.player.content.LessonsService
import com.garvilix.player.data.ContentItemFactory
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.SettingsApi
import standin.StandIn
import standin.waitFor
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    /**
     * Parses the recorded event names for the ad from a JSON string array. Its size taken before a
     * step is the offset that beaconsSince drops.
     */
    private fun received(): List<String> = Gson().fromJson(URL(StandIn.url + "/ads/ad-flour/events").readText(), Array<String>::class.java).toList()

    /** The beacons received since [from] (sent on several threads, so compared in any order). */
    private fun beaconsSince(from: Int, count: Int): List<String> {
        // Polls up to 100 times, 50 ms apart (about five seconds), until count new entries past
        // from exist. On timeout it returns whatever arrived, so the assertion shows the
        // shortfall. Sorting removes arrival order.
        repeat(100) { if (received().size >= from + count) return received().drop(from).sorted(); Thread.sleep(50) }
        return received().drop(from).sorted()
    }

    @Test fun anAdsEventsAndPlaybackQuartilesReachItsTrackingUrl() {
        // Evaluated for its effect alone, ahead of the settings load; the value is discarded.
        StandIn.url
        SettingsLoader().load().blockingFirst()
        val ads = AdManager()
        val (ad, video) = LessonsService().fetchItems(listOf("ad-flour", "video-knife")).toList().blockingGet()
        assertTrue(ads.isAd(ad))
        assertFalse(ads.isAd(video))
        assertNull(ads.presenterFor(video))

        val before = received().size
        ads.track(ad, AdManager.eventStart())
        ads.track(ad, AdManager.eventDetailsOpened())
        val presenter = ads.presenterFor(ad)!!
        // 2600 of 10000 is past the first quartile. The jump to the end adds midpoint, third
        // quartile and complete. The expected list holds each name once, so the repeated end call
        // must not send complete again.
        presenter.onProgress(2600, 10000)
        presenter.onProgress(10000, 10000)
        presenter.onProgress(10000, 10000)
        assertEquals(listOf("complete", "detailsOpened", "firstQuartile", "midpoint", "start", "thirdQuartile"), beaconsSince(before, 6))
    }

    @Test fun aListGetsTheAdSpacesAdAfterEveryFrequencyItemsAcrossBatchesAndNoneWithFrequency0() {
        StandIn.url
        fun batches(): List<List<String>> {
            val source = ItemSources.forItem(ContentItemFactory.create(listOf("video-knife", "video-stock", "video-eggs",
                "video-sauce", "video-pasta-dough", "video-tacos", "video-arepas")))
            return (1..5).map { source.nextItems(2).toList().blockingGet().map { it.id() } }
        }
        SettingsLoader().load().blockingFirst()
        AdManager().initialize()
        waitFor { AdManager.adItems.isNotEmpty() }
        // With the loaded settings the ad follows every third item, counted across batches of two.
        // It comes after video-eggs (third) and after video-tacos (sixth), so it can sit inside a
        // batch or end it. The batch after the last item is empty.
        assertEquals(listOf(listOf("video-knife", "video-stock"), listOf("video-eggs", "ad-flour", "video-sauce"),
            listOf("video-pasta-dough", "video-tacos", "ad-flour"), listOf("video-arepas"), emptyList()), batches())

        // Frequency 0 turns insertion off. The override is cleared in finally so later loads see
        // the normal settings even if this load throws.
        SettingsApi.overrides["adSpace"] = """{"frequency": 0, "url": ""}"""
        try { SettingsLoader().load().blockingFirst() } finally { SettingsApi.overrides.clear() }
        AdManager().initialize()
        assertEquals(listOf(listOf("video-knife", "video-stock"), listOf("video-eggs", "video-sauce"),
            listOf("video-pasta-dough", "video-tacos"), listOf("video-arepas"), emptyList()), batches())
    }
}
