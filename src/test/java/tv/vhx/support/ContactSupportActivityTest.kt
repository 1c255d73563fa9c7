/*
 * Drives ContactSupportActivity, opened from TvHome, against the server behind StandIn.url. The
 * tests cover the prefilled and locked fields for a signed-in user, the send button's enabled
 * look, email validation, a successful send that finishes the screen, and a failed send that keeps
 * the form. open() must run in every test, because @After closes formScreen. Sent requests are
 * read back from the server's requests endpoint.
 */
package tv.vhx.support

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import standin.close
import standin.openStarted
import standin.waitFor
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.tv.TvHome
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class ContactSupportActivityTest {

    private val home by lazy { TvHome() }
    /**
     * Set only by open(); closeTheForm needs it.
     */
    private lateinit var formScreen: ActivityController<ContactSupportActivity>

    private fun open(): ContactSupportActivity {
        VHXApplication.openZendeskRequestActivity(home.activity)
        // Checks that the started intent targets ContactSupportActivity, then brings that screen
        // up while the home pauses and stops.
        formScreen = home.controller.openStarted()
        return formScreen.get()
    }

    /**
     * Pauses the form, brings the home back, then stops and destroys the form.
     */
    @After fun closeTheForm() = formScreen.close(home.controller)

    private fun ContactSupportActivity.field(id: Int) = findViewById<EditText>(id)

    /**
     * Opens the issue picker and chooses list position 2. The details text carries leading spaces
     * so the trimming can be checked. Idling lets the text watchers update the form.
     */
    private fun ContactSupportActivity.pickIssueAndDescribe() {
        findViewById<View>(R.id.issueClickArea).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        field(R.id.detailsField).setText("  The video stops.")
        shadowOf(mainLooper).idle()
    }

    @Test fun signedInRequestReachesTheSupportServerWithTheLockedEmailAndFinishes() {
        // A stored token together with an email and name makes the form treat the user as signed
        // in.
        VHXApplication.preferences.apply { privateOAuthToken = OAuthToken(); userEmail = "ann@example.com"; userName = "Ann" }
        val form = open()
        assertEquals("Ann", form.field(R.id.nameField).text.toString())
        assertFalse(form.field(R.id.emailField).isEnabled)
        // A dimmed send button (alpha 0.6) marks the required fields as not yet filled.
        assertEquals(0.6f, form.findViewById<View>(R.id.sendButton).alpha)

        form.pickIssueAndDescribe()
        assertEquals("Playback", form.field(R.id.issueField).text.toString())
        assertEquals(1f, form.findViewById<View>(R.id.sendButton).alpha)
        form.findViewById<View>(R.id.sendButton).performClick()
        waitFor("request sent") { form.isFinishing }

        assertEquals(form.getString(R.string.text_support_request_sent), ShadowToast.getTextOfLatestToast())
        // The request is read back from the server as it arrived, taking the last one in the list.
        val sent = com.google.gson.JsonParser.parseString(URL("${StandIn.url}/api/v2/requests.json").readText())
                .asJsonObject.getAsJsonArray("requests").last().asJsonObject
        assertEquals("ann@example.com", sent.getAsJsonObject("requester")["email"].asString)
        // The subject joins the app version with the user's name.
        assertEquals("Android app 5.102.1: request from Ann", sent["subject"].asString)
        // The leading spaces typed into the details field were trimmed.
        assertEquals("The video stops.", sent.getAsJsonObject("comment")["body"].asString)
        // Only custom fields 0 and 4 are checked.
        assertEquals(listOf("playback", "true"), sent.getAsJsonArray("custom_fields").map { it.asJsonObject["value"].asString }.let { listOf(it[0], it[4]) })
    }

    @Test fun invalidEmailShowsItsErrorAndAFailedSendKeepsTheFormWithAToast() {
        val form = open()
        form.field(R.id.nameField).setText("Bob")
        // An address with nothing after @ sets the email error straight away.
        form.field(R.id.emailField).setText("bob@")
        val emailLayout = form.findViewById<TextInputLayout>(R.id.emailLayout)
        assertEquals(form.getString(R.string.error_support_email), emailLayout.error)
        form.field(R.id.emailField).setText("bob@example.com")
        assertEquals(null, emailLayout.error)
        form.pickIssueAndDescribe()

        // A path that nothing answers makes the send fail. The finally block restores the host so
        // later requests reach the server again.
        System.setProperty("app.host", "${StandIn.url}/offline")
        try {
            form.findViewById<View>(R.id.sendButton).performClick()
            waitFor("error toast") { ShadowToast.getTextOfLatestToast() == form.getString(R.string.error_support_send_request) }
        } finally {
            System.setProperty("app.host", StandIn.url)
        }
        assertFalse(form.isFinishing)
        // After the failure the progress overlay is gone and the form stays open.
        assertTrue(form.findViewById<View>(R.id.progressLayout).visibility == View.GONE)
    }
}
