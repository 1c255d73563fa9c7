/*
 * Sets a single en-US content locale whose search URL points at the server, fetches three items
 * through LessonsService and checks each item's release date and premium flag in the order asked
 * for.
 */
package com.garvilix.player.utils

import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.LessonsService
import com.garvilix.player.http.ContentLocale
import com.garvilix.player.preferences.Preferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

/** What the lock icons and overlays rest on: the items carry their premium flag and release (paywall) date. */
@RunWith(RobolectricTestRunner::class)
class LockRuleTest {
    @Test fun itemsCarryPremiumAndReleaseDate() {
        Preferences.setLocales(listOf(ContentLocale().apply {
            code = "en-US"; spaceId = "space-en-US"; androidContentfulAccessToken = "token-en-US"; cloudSearchUrl = StandIn.url + "/search/en-US"
        }))
        val items = LessonsService().fetchItems(listOf("video-sauce", "video-knife", "lesson-bread-1")).toList().blockingGet()
        // A release date later than now counts as not yet released; only video-sauce is.
        assertEquals(listOf(true, false, false), items.map { DateUtils.toMillis(it[ContentKeys.releaseDate]) > System.currentTimeMillis() })
        // Premium comes back as the strings "true" and "false"; lesson-bread-1 is premium yet
        // already released, so the two flags vary independently.
        assertEquals(listOf("true", "false", "true"), items.map { it[ContentKeys.premium] })
    }
}
