package tv.vhx.tv

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandIn
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.InAppManager
import tv.vhx.inapp.PurchaseData
import tv.vhx.tv.browse.TvFullScreenDialog
import tv.vhx.tv.subscription.TvSubscriptionFragment
import tv.vhx.tv.subscription.TvSubscriptionFragment.LaunchMode
import tv.vhx.ui.subscription.SubscriptionStep
import tv.vhx.ui.subscription.TvIasActionView
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvSubscriptionTest {
    /**
     * JUnit 4 creates a new test-class instance for each test method, so each test starts with its
     * own TvHome.
     */
    private val home = TvHome()

    /**
     * Waits until the new fragment is on top and has its view, so callers can look up its buttons
     * at once.
     */
    private fun flow(mode: LaunchMode): View {
        home.activity.navigateToFragment(TvSubscriptionFragment.newInstance(mode))
        home.waitFor("flow") { home.top is TvSubscriptionFragment && home.top.view != null }
        return home.top.requireView()
    }

    /**
     * Parses the step JSON stored in preferences and keeps the part of its type after the last '$'
     * and before any space. For example, a type such as "...SubscriptionStep$Plans" gives "Plans".
     * The !! throws when no step is stored.
     */
    private val stepType get() = SubscriptionStep.SerializedStep.fromJson(VHXApplication.preferences.subscriptionStep)!!.type.substringAfterLast('$').substringBefore(' ')

    /**
     * Returns null when no full-screen dialog is attached under its class-name tag.
     */
    private fun dialog(): TvFullScreenDialog? = home.activity.supportFragmentManager.findFragmentByTag(TvFullScreenDialog::class.java.name) as TvFullScreenDialog?

    private fun dialogTitle(): String? = dialog()?.view?.findViewById<TextView>(R.id.title)?.text?.toString()

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    @Test fun everyLaunchModePicksItsFirstStepAndTheStepChainRoundTripsThroughItsJson() {
        // Opens the flow once for each launch mode, records the first step, then presses back to
        // leave it. The expected list follows the declaration order of LaunchMode.values(), which
        // has five modes.
        val firstSteps = LaunchMode.values().map { mode -> flow(mode).let { stepType }.also { home.activity.onBackPressed() } }
        assertEquals(listOf("Start", "Plans", "Plans", "TvSignIn", "Start"), firstSteps)

        // The !! requires the activity to have a Google Play subscription handler.
        val manager = SubscriptionManager(home.activity, home.activity.googlePlaySubscriptionHandler!!)
        // A three-step chain: a new account for "yearly" whose previous step is Plans, whose own
        // previous step is Start.
        val chain = SubscriptionStep.NewAccount(manager, "yearly", previousStep = SubscriptionStep.Plans(manager, SubscriptionStep.Start(manager)))
        // Serialises the chain, parses the JSON and rebuilds the steps. The cast checks that the
        // top step comes back as NewAccount.
        val parsed = SubscriptionStep.SerializedStep.fromJson(chain.serialize())!!.parseStep(manager) as SubscriptionStep.NewAccount
        assertEquals("yearly", parsed.subscriptionId)
        assertTrue(parsed.previousStep is SubscriptionStep.Plans && parsed.previousStep!!.previousStep is SubscriptionStep.Start)
        // Serialising the rebuilt chain again must give the same JSON, so the round trip loses
        // nothing.
        assertEquals(chain.serialize(), parsed.serialize())
    }

    @Test fun activationCodeSignInCompletesOnceTheCodeIsActivated() {
        val screen = flow(LaunchMode.START)
        screen.click(R.id.start_sign_in_button)
        // The wait ends only once the sign-in step shows its activation text, so the code can be
        // read from the description.
        home.waitFor("code") { stepType == "TvSignIn" && screen.findViewById<TextView>(R.id.subscription_step_description).text.contains("enter this code") }
        val description = screen.findViewById<TextView>(R.id.subscription_step_description).text.lines()
        assertTrue(description.contains("www.player.example/activate"))
        // The code is the line after the prompt, with spaces removed; a code shown as "AB 12"
        // would be sent as "AB12".
        val code = description[description.indexOf("and enter this code:") + 1].replace(" ", "")

        Thread.sleep(2500)  // a poll or more before the activation: the code is not activated yet
        assertTrue(!VHXApplication.preferences.isLoggedIn)
        assertEquals(200, (URL("${StandIn.url}/activate?code=$code&email=ann@example.com").openConnection() as java.net.HttpURLConnection).responseCode)
        home.waitFor("signed in") { stepType == "Success" && screen.findViewById<TextView>(R.id.subscription_step_title).text == "You are signed in" }
        assertTrue(VHXApplication.preferences.isLoggedIn)
        assertEquals("ann@example.com", VHXApplication.preferences.userEmail)

        // The start-watching button is expected to close the flow.
        screen.click(R.id.start_watching)
        home.waitFor("flow closed") { home.top !is TvSubscriptionFragment }
    }

    @Test fun activationCodeSignInStillCompletesAfterAVisitToThePasswordForm() {
        val screen = flow(LaunchMode.SIGN_IN)
        home.waitFor("modes") { screen.findViewById<View>(R.id.password_button) != null }
        screen.click(R.id.password_button)
        home.waitFor("form") { stepType == "SignInEmailPassword" }
        // Pressing back leaves the password form. The flow is then expected to show an activation
        // code again and still complete with it.
        home.activity.onBackPressed()

        // Gives the text after the prompt's line break, or an empty string when the prompt is
        // absent, keeping its first line with spaces removed. The wait below therefore passes only
        // once a code is shown.
        fun code() = screen.findViewById<TextView>(R.id.subscription_step_description).text.toString().substringAfter("enter this code:\n", "").lines().first().replace(" ", "")
        home.waitFor("code") { stepType == "TvSignIn" && code().isNotEmpty() }
        assertEquals(200, (URL("${StandIn.url}/activate?code=${code()}&email=ann@example.com").openConnection() as java.net.HttpURLConnection).responseCode)
        home.waitFor("signed in") { stepType == "Success" && VHXApplication.preferences.isLoggedIn }
        assertEquals("ann@example.com", VHXApplication.preferences.userEmail)
    }

    @Test fun emailSignInWithNoAccountOrAWrongPasswordShowsItsDialog() {
        val screen = flow(LaunchMode.SIGN_IN)
        home.waitFor("modes") { screen.findViewById<View>(R.id.password_button) != null }
        screen.click(R.id.password_button)
        home.waitFor("form") { stepType == "SignInEmailPassword" && screen.findViewById<View>(R.id.signin_email)?.isShown == true }

        // Types into the input field nested in each TvIasActionView, then clicks continue.
        fun submit(email: String, password: String) {
            screen.findViewById<TvIasActionView>(R.id.signin_email).findViewById<EditText>(R.id.input).setText(email)
            screen.findViewById<TvIasActionView>(R.id.signin_password).findViewById<EditText>(R.id.input).setText(password)
            screen.click(R.id.signin_continue)
        }
        // An e-mail with no account is expected to give the no-subscription dialog, whose buttons
        // offer another e-mail or a new account.
        submit("nobody@example.com", "whatever")
        home.waitFor("no account") { dialogTitle() == "This e-mail has no subscription." }
        assertEquals("Try a different e-mail", dialog()!!.requireView().findViewById<TextView>(R.id.confirmButton).text)
        assertEquals("Create account", dialog()!!.requireView().findViewById<TextView>(R.id.cancelButton).text)
        dialog()!!.requireView().click(R.id.confirmButton)
        home.waitFor("dialog closed") { dialog() == null }

        submit("ann@example.com", "wrong-password")
        home.waitFor("wrong password") { dialogTitle() == "Incorrect password" }
        // On the wrong-password dialog, the cancel button is expected to close it and clear the
        // password field, as the wait checks.
        dialog()!!.requireView().click(R.id.cancelButton)
        home.waitFor("password cleared") { dialog() == null && screen.findViewById<TvIasActionView>(R.id.signin_password).findViewById<EditText>(R.id.input).text.isEmpty() }
        assertTrue(!VHXApplication.preferences.isLoggedIn)
    }

    @Test fun restoreFindsNoPurchaseAtTheUnpaidStoreAndAnUnknownPurchaseLeadsToANewAccount() {
        val screen = flow(LaunchMode.START)
        // With nothing owned at the store, restore is expected to report that no subscription was
        // found.
        screen.click(R.id.start_restore_button)
        home.waitFor("not found") { dialogTitle() == "No subscription found" }
        dialog()!!.requireView().click(R.id.cancelButton)
        home.waitFor("dialog closed") { dialog() == null }

        // Paid at the store (only tests can), but no customer holds the purchase: a new account is made for it.
        InAppManager.owned += PurchaseData(home.activity.packageName, "tv.yearly", "token-1")
        standin.TvCustomerApi.storePurchases["token-1"] = "tv.yearly"
        try {
            screen.click(R.id.start_restore_button)
            home.waitFor("new account") { stepType == "NewAccount" }
        } finally {
            // Emptying the owned purchases in finally keeps them out of later tests, even when the
            // wait fails.
            InAppManager.owned.clear()
        }
    }

    @Test fun plansShowTheStorePricesAndASignedInPurchaseDoesNotCompleteAtTheUnpaidStore() {
        // Storing a token and an e-mail directly makes the flow treat the user as signed in
        // without a sign-in step.
        VHXApplication.preferences.privateOAuthToken = OAuthToken("token")
        VHXApplication.preferences.userEmail = "bob@example.com"
        val screen = flow(LaunchMode.RENEW)
        val monthly = screen.findViewById<TvIasActionView>(R.id.subscription_plans_monthly_button)
        home.waitFor("plans") { monthly.isShown }
        assertEquals("Monthly", monthly.title)
        val yearly = screen.findViewById<TvIasActionView>(R.id.subscription_plans_yearly_button)
        // The yearly plan's description shows its store price followed by the plan name in
        // parentheses.
        assertEquals("$39.99 (Yearly)", yearly.findViewById<TextView>(R.id.tv_ias_action_description).text.toString())

        monthly.performClick()
        // The purchase is expected to fail at the unpaid store, show its dialog and leave the flow
        // on the Plans step.
        home.waitFor("purchase failed") { dialogTitle() == "The purchase did not complete." }
        assertEquals("Plans", stepType)
    }

    @Test fun theSubscriptionExpiredNoticeRunsItsActionOnce() {
        var runs = 0
        // The action counts its runs; after the notice is closed with cancel, it must have run
        // exactly once.
        SubscriptionManager.showSubscriptionExpiredMessage(home.activity) { runs++ }
        home.waitFor("notice") { dialogTitle()?.startsWith("Your subscription has expired") == true }
        dialog()!!.requireView().click(R.id.cancelButton)
        home.waitFor("closed") { dialog() == null }
        assertEquals(1, runs)
    }
}
