/*
 * Inflates activity_settings into a plain AppCompatActivity and checks SimplePreferenceButton and
 * TogglePreferenceButton rows: title, summary and icon taken from layout attributes, divider
 * visibility, and toggling by click. part is a typed findViewById on a row, so each assertion
 * names the child view it reads.
 */
package com.garvilix.player.widgets

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garvilix.player.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceRowsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly built activity
     * and untouched rows.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .apply { setContentView(R.layout.activity_settings) }

    private fun <V : View> View.part(id: Int): V = findViewById(id)

    @Test fun rowsTakeTitleSummaryAndIconFromTheirAttributes() {
        val signIn = activity.findViewById<SimplePreferenceButton>(R.id.sign_in)
        assertEquals("Sign in", signIn.part<TextView>(R.id.title).text.toString())
        // sign_in has a summary and an icon in the layout; logout has neither, so its summary is
        // hidden and its icon has no drawable.
        assertEquals(View.VISIBLE, signIn.part<View>(R.id.summary).visibility)
        assertNotNull(signIn.part<ImageView>(R.id.icon).drawable)

        val logout = activity.findViewById<SimplePreferenceButton>(R.id.logout)
        assertEquals(View.GONE, logout.part<View>(R.id.summary).visibility)
        assertNull(logout.part<ImageView>(R.id.icon).drawable)
        // Setting a summary also shows the summary view that was hidden.
        logout.setSummaryResource(R.string.logged_out)
        assertEquals("You are logged out.", logout.part<TextView>(R.id.summary).text.toString())
        assertEquals(View.VISIBLE, logout.part<View>(R.id.summary).visibility)
    }

    @Test fun onlyTheLastVisibleRowHidesItsDivider() {
        val notifications = activity.findViewById<SimplePreferenceButton>(R.id.show_notifications)
        val support = activity.findViewById<SimplePreferenceButton>(R.id.support)
        val rows = listOf(notifications, support)
        // Each row decides its divider only when updateDividerVisibility runs, so the call is
        // repeated after a visibility change.
        rows.forEach { it.updateDividerVisibility() }
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.part<View>(R.id.separator).visibility })

        support.visibility = View.GONE
        rows.forEach { it.updateDividerVisibility() }
        // With support hidden, notifications becomes the last visible row and hides its divider.
        assertEquals(View.GONE, notifications.part<View>(R.id.separator).visibility)
    }

    @Test fun toggleRowStartsFromItsAttributeAndARowClickFlipsItUnlessDisabled() {
        val toggle = activity.findViewById<TogglePreferenceButton>(R.id.force_production_server_settings)
        // Subscribing before any click lets every change be recorded.
        val changes = toggle.toggleChanges.test()
        assertEquals("Force production server settings", toggle.part<TextView>(R.id.title).text.toString())
        // The layout starts this toggle switched on.
        assertTrue(toggle.toggled)

        toggle.performClick()
        assertFalse(toggle.toggled)
        toggle.isEnabled = false
        toggle.performClick()
        assertFalse(toggle.toggled)
        // Only the enabled click emitted a change; the click while disabled changed nothing.
        changes.assertValues(false)
    }
}
