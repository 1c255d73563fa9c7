/*
 * Robolectric tests on a television configuration drive the settings tab of the TV home screen
 * through its cards. The first test checks the signed-out cards, then stores a token and an e-mail
 * and pauses and resumes the activity so the screen can pick up the signed-in state, and signs out
 * through the confirmation dialog. The second test points the app at the QA server so a fourth
 * card appears, then opens each info dialog, the QA settings and the sign-in flow in turn. Cards
 * are found by their title views; a card's clickable view is the title's grandparent.
 */
package tv.vhx.tv

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.tv.browse.TvFullScreenDialog
import tv.vhx.tv.browse.settings.TvQaSettingsFragment
import tv.vhx.tv.browse.settings.TvSettingsFragment
import tv.vhx.tv.subscription.TvSubscriptionFragment
import tv.vhx.util.SwitchAPIEndpointEmailChecker
import tv.vhx.tv.home.TvHomeActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvSettingsTest {

    /**
     * Walks the view tree depth first and returns the card title views in child order, so index 0
     * is the first card shown. A view carrying the title id is returned without looking inside it,
     * and any other non-group view adds nothing.
     */
    private fun View.cardTitles(): List<TextView> = when {
        id == R.id.settingsCardTitle -> listOf(this as TextView)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).cardTitles() }
        else -> emptyList()
    }

    @Test fun theSignInCardFollowsTheSignInStateAndSigningOutRestartsTheApp() {
        val home = TvHome()
        home.activity.navigateToTab(TvHomeActivity.SETTINGS_TAB)
        // Signed out and not on the QA server, the settings screen is expected to show three
        // cards; waiting for all three keeps the reads below from seeing a half-built list.
        home.waitFor("settings") { home.top is TvSettingsFragment && home.top.requireView().cardTitles().size == 3 }
        val settings = home.top
        assertEquals(listOf("Sign up or sign in", "Legal info", "Support"), settings.requireView().cardTitles().map { it.text.toString() })
        assertEquals("5.102.1", settings.requireView().findViewById<TextView>(R.id.version).text)

        // Signed in: what the sign-in flow stores (a token and the e-mail).
        VHXApplication.context.getSharedPreferences("vhx_preferences", Context.MODE_PRIVATE).edit().putString("private_oauth_token", "{}").apply()
        VHXApplication.preferences.userEmail = "ann@example.com"
        // Pausing and resuming gives the settings screen a chance to re-read the stored sign-in
        // state. The first card is then expected to read "Sign out" with the e-mail on a second
        // line.
        home.controller.pause().resume()
        home.waitFor("signed-in card") { settings.requireView().cardTitles()[0].text.toString() == "Sign out\nann@example.com" }

        (settings.requireView().cardTitles()[0].parent.parent as View).performClick()
        lateinit var dialog: TvFullScreenDialog
        // The dialog is assigned inside the wait condition, so once the wait ends it holds the
        // dialog found by its class-name tag, with its view created.
        home.waitFor("dialog") { (settings.childFragmentManager.findFragmentByTag(TvFullScreenDialog::class.java.name) as TvFullScreenDialog).also { dialog = it }.view != null }
        dialog.requireView().findViewById<TextView>(R.id.confirmButton).performClick()
        // Confirming sign-out is expected to clear the login, finish the activity and start
        // TvHomeActivity again, which is the restart the test title names.
        assertFalse(VHXApplication.preferences.isLoggedIn)
        assertTrue(home.activity.isFinishing)
        assertEquals(TvHomeActivity::class.java.name, shadowOf(home.activity).nextStartedActivity.component?.className)
    }

    @Test fun legalSupportAndQaCardsAndTheSignedOutCardOpensTheSubscriptionFlow() {
        VHXApplication.preferences.baseUrl = SwitchAPIEndpointEmailChecker.QA_URL  // the QA card shows on the QA server only
        val home = TvHome()
        home.activity.navigateToTab(TvHomeActivity.SETTINGS_TAB)
        // With the QA base URL set, four cards are expected, and the QA card is index 3.
        home.waitFor("settings") { home.top is TvSettingsFragment && home.top.requireView().cardTitles().size == 4 }
        val settings = home.top
        // Clicks the card at the given index, waits for its dialog and returns the dialog's title
        // view. The dialog is dismissed first, and the helper waits until the tag no longer
        // resolves, so the next call cannot find the old dialog. The returned view keeps its text
        // after the dialog closes.
        fun open(card: Int): TextView? {
            (settings.requireView().cardTitles()[card].parent.parent as View).performClick()
            lateinit var dialog: TvFullScreenDialog
            home.waitFor("dialog") { (settings.childFragmentManager.findFragmentByTag(TvFullScreenDialog::class.java.name) as TvFullScreenDialog).also { dialog = it }.view != null }
            return dialog.requireView().findViewById<TextView>(R.id.title).also {
                dialog.dismiss()
                home.waitFor("dialog closed") { settings.childFragmentManager.findFragmentByTag(TvFullScreenDialog::class.java.name) == null }
            }
        }
        // Card 1 is the legal card; its dialog title holds the terms and privacy links on two
        // lines.
        assertEquals("www.player.example/terms\nwww.player.example/privacy", open(1)?.text.toString())
        assertEquals("help.player.example\nsupport@player.example", open(2)?.text.toString())

        (settings.requireView().cardTitles()[3].parent.parent as View).performClick()
        home.waitFor("QA settings") { home.top is TvQaSettingsFragment }
        home.activity.onBackPressed()
        home.waitFor("settings again") { home.top is TvSettingsFragment }
        (settings.requireView().cardTitles()[0].parent.parent as View).performClick()
        // While signed out, card 0 opens the subscription flow instead of the sign-out dialog.
        home.waitFor("sign-in flow") { home.top is TvSubscriptionFragment }
    }
}
