/*
 * Drives AuthorizeActivity and SubscriptionPlanActivity through their screens by filling fields
 * and clicking buttons, then polling with standin.waitFor until the screen settles. Each test
 * starts signed out, with settings loaded and Billing.owned emptied, so the store owns nothing
 * until a test puts a purchase there. A plan purchase reaches ThankYouActivity only when the store
 * owns the product and AccountApi.storePurchases knows its token; every other purchase path shown
 * ends in an alert dialog.
 */
package com.garvilix.player.subscribe

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.garvilix.player.R
import com.garvilix.player.account.AccountManager
import com.garvilix.player.account.AuthorizeActivity
import com.garvilix.player.account.AuthorizePageFragment
import com.garvilix.player.account.SettingsLoader
import com.garvilix.player.billing.Billing
import com.garvilix.player.billing.Purchase
import com.garvilix.player.http.TmApiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.AccountApi
import standin.StandIn
import standin.waitFor
import java.util.UUID

/** P12 sign in / register and P15 plan purchase + thank-you, against the stand-in account API and the unpaid store. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val email = "cook-${UUID.randomUUID()}@example.com"

    @Before fun signedOutWithSettings() {
        StandIn.url
        SettingsLoader().load().blockingFirst()
        AccountManager.user = null
        Billing.owned.clear()
    }

    /**
     * Opens AuthorizeActivity with a request code in its extras; the tests show that this code
     * decides where a success leads.
     */
    private fun authorize(requestCode: Int) = Robolectric.buildActivity(AuthorizeActivity::class.java,
        Intent().putExtra(AuthorizeActivity.getRequestCodeKey(), requestCode)).setup().get()

    /** Fills a tab's page and submits it; returns the page's message. */
    private fun submit(activity: AuthorizeActivity, register: Boolean, password: String, email: String = this.email): TextView {
        // Picks the page fragment whose REGISTER argument matches, since the register and sign-in
        // tabs use the same fragment class.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<AuthorizePageFragment>()
            .first { it.requireArguments().getBoolean(AuthorizePageFragment.REGISTER) == register }.requireView()
        page.findViewById<EditText>(R.id.email).setText(email)
        page.findViewById<EditText>(R.id.password).setText(password)
        val button = page.findViewById<Button>(R.id.submit)
        button.performClick()
        // Either the button comes back enabled after a failure or the activity finishes after a
        // success; either ends the wait.
        waitFor { button.isEnabled || activity.isFinishing }
        return page.findViewById(R.id.message)
    }

    @Test fun registerThenSignInKeepTheUserAndHandTheResultBack() {
        val register = authorize(SubscriptionPlanActivity.getRequestCode())
        // An empty e-mail gives the generic authorization_failed message and leaves the user
        // signed out.
        assertEquals(register.getString(R.string.authorization_failed), submit(register, true, "secret", email = "").text.toString())
        assertFalse(register.isFinishing || AccountManager.isLoggedIn())
        // A successful register clears the page's message.
        assertEquals("", submit(register, true, "secret").text.toString())
        assertTrue(register.isFinishing)
        // Opened with the plan screen's request code, the activity hands ResultCode.instance back
        // and starts no other screen.
        assertEquals(AuthorizeActivity.ResultCode.instance.code, shadowOf(register).resultCode)
        assertNull(shadowOf(register).nextStartedActivity)
        assertTrue(AccountManager.isLoggedIn())

        AccountManager.logout()
        val signIn = authorize(0)
        // The server's statuses map to distinct messages: bad credentials on the sign-in tab and a
        // taken e-mail on the register tab.
        assertEquals("Wrong e-mail or password.", submit(signIn, false, "wrong").text.toString())
        assertEquals("An account with this e-mail already exists.", submit(signIn, true, "other").text.toString())
        assertFalse(signIn.isFinishing || AccountManager.isLoggedIn())
        submit(signIn, false, "secret")
        assertTrue(signIn.isFinishing && AccountManager.isLoggedIn())
        // Signed in from elsewhere than the plan screen: the plan screen opens next.
        assertEquals(SubscriptionPlanActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component!!.className)
    }

    /**
     * Waits until the monthly button is enabled, which the tests take as the plans having loaded.
     */
    private fun plans(): SubscriptionPlanActivity =
        Robolectric.buildActivity(SubscriptionPlanActivity::class.java).setup().get().also { plans ->
            waitFor { plans.monthlyPlanButton.isEnabled }
        }

    /**
     * Message of the most recent alert dialog.
     */
    private fun dialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test fun signedOutPlanTapSignsInFirstAndPurchasesOnlyAfterASuccess() {
        val plans = plans()
        plans.monthlyPlanButton.performClick()
        val started = shadowOf(plans).nextStartedActivityForResult
        assertEquals(AuthorizeActivity::class.java.name, started.intent.component!!.className)
        // The plan screen asks for the sign-in with request code 823.
        assertEquals(823, started.requestCode)

        // A cancelled sign-in starts no purchase, so no dialog appears.
        shadowOf(plans).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        plans.monthlyPlanButton.performClick()
        // The user is signed in through the helper directly, then the success code is delivered as
        // if the authorize screen had returned it.
        AccountManager.user = TmApiHelper().register(email, "secret").blockingFirst().content
        shadowOf(plans).receiveResult(shadowOf(plans).nextStartedActivityForResult.intent, AuthorizeActivity.ResultCode.instance.code, null)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // The store owns no product, so the purchase ends with the not-completed message.
        assertEquals("The payment was not completed.", dialogMessage())
    }

    @Test fun unpaidStoreNeverReachesThankYouAndAPaidPurchaseIsVerifiedFirst() {
        AccountManager.user = TmApiHelper().register(email, "secret").blockingFirst().content
        val plans = plans()
        // Prices are shown per plan from the loaded settings.
        assertEquals("Monthly: $4.99", plans.monthlyPriceTextView.text.toString())
        assertEquals("Yearly: $39.99", plans.yearlyPriceTextView.text.toString())

        plans.monthlyPlanButton.performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("The payment was not completed.", dialogMessage())

        // Paid at the store but unknown to the account API: refused, no thank-you.
        Billing.owned["yearly"] = Purchase("yearly", "t-${UUID.randomUUID()}")
        // Clearing the earlier dialog makes the next waitFor wait for a new one.
        ShadowAlertDialog.reset()
        plans.yearlyPlanButton.performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertTrue(dialogMessage().startsWith("Your purchase could not be confirmed"))
        // A refused purchase neither closes the plan screen nor marks the user subscribed.
        assertFalse(plans.isFinishing || AccountManager.isSubscribed())

        val token = "t-${UUID.randomUUID()}"
        // Owned at the store and known to the account API by the same token, this purchase is
        // verified and leads to the thank-you screen.
        Billing.owned["monthly"] = Purchase("monthly", token)
        AccountApi.storePurchases[token] = "monthly"
        plans.monthlyPlanButton.performClick()
        waitFor { plans.isFinishing }
        assertEquals(ThankYouActivity::class.java.name, shadowOf(plans).nextStartedActivity.component!!.className)
        assertTrue(AccountManager.isSubscribed())
    }
}
