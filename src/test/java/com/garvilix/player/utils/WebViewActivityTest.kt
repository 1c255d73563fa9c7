/*
 * Starts WebViewActivity after settings load and checks that it stays open with its progress bar
 * hidden, and that its WebViewClient claims only nielsenappsdk: URLs.
 */
package com.garvilix.player.utils

import android.view.View
import com.garvilix.player.account.SettingsLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @Test fun webPageScreenStartsAndSwallowsOnlyNielsenCallbacks() {
        StandIn.url
        SettingsLoader().load().blockingFirst()
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()

        assertFalse(activity.isFinishing)
        assertEquals(View.GONE, activity.progressBar.visibility)
        val client = shadowOf(activity.webView).webViewClient
        // true from shouldOverrideUrlLoading means the client handles the URL itself and the web
        // view does not load it; the https page is left to load.
        assertEquals(listOf(true, true, false), listOf("nielsenappsdk://0", "nielsenappsdk://1", "https://example.com/")
            .map { client.shouldOverrideUrlLoading(activity.webView, it) })
    }
}
