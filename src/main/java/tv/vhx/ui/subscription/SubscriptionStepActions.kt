package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PurchaseData

/** "Try a different e-mail" and "try again": the dialog closes and the form is shown again (by the dialog's dismissal). */
internal val tryDifferentEmailAction: (() -> Unit)? = TvSignInEmptyAction
internal val tryAgainAction: (() -> Unit)? = TvSignInEmptyAction

/** "Create account" goes on to account creation (a plan first, unless AVOD). */
internal fun createAccountAction(handler: EmailPasswordSubmitHandler): () -> Unit = CreateAccountAction(handler.signInEmailPassword)

/** Before the API server is switched the signed-in user is forgotten: the account belongs to the old server. */
internal object SignOutTask : Runnable {
    override fun run() = VHXApplication.signOut()
}

/**
 * After a magic-link sign-in of a new account with a plan: buys the plan (or registers the store's purchase)
 * for the signed-in e-mail, as on the purchase path.
 */
internal class AuthenticationCheckPurchasesCallback(private val check: AuthenticationCheckCallback) : (List<PurchaseData>?) -> Unit {
    override fun invoke(purchases: List<PurchaseData>?) {
        val activation = check.activation
        val account = activation.previousStep as SubscriptionStep.NewAccount
        val user = SubscriptionUser(email = VHXApplication.preferences.subscriptionEmail)
        activation.view?.let { PurchasesCallback(activation, user, it, account.forcePurchase, account.subscriptionId)(purchases) }
    }
}
