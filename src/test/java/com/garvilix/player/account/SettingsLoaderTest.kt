/*
 * Checks that a single settings load lets start-up go on and fills the content locales. One
 * blocking load is followed by assertions on the returned settings, then on the locale list in
 * Preferences and the active locale in ContentLocales. Those two can only hold if the load itself
 * stores them, with the first locale, en-US, made active.
 */
package com.garvilix.player.account

import com.garvilix.player.locale.ContentLocales
import com.garvilix.player.preferences.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class SettingsLoaderTest {
    @Test fun settingsLoadLetsStartUpProceedAndKeepsTheContentLocales() {
        // The expected search URL is built from this base, so the locale's search URL must be
        // stored with the same prefix.
        val base = StandIn.url
        val settings = SettingsLoader().load().blockingFirst()

        assertFalse(settings.android.maintenance)
        assertTrue(settings.android.minVersion <= 162)
        assertEquals("127.0.0.1", settings.clientIp)
        assertEquals("$base/search/de-DE", settings.locales[1].cloudSearchUrl)
        assertEquals(listOf("en-US", "de-DE"), Preferences.observeLocales().blockingFirst().map { it.code })
        assertEquals("en-US", ContentLocales.active.blockingFirst().code)
    }
}
