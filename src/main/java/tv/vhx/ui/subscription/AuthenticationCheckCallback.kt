/*
 * Reacts to the result of an authentication check. A false result does nothing. A true result
 * chooses the next action from the step that led to activation, then stops further checks.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient

internal class AuthenticationCheckCallback(
    internal val activation: SubscriptionStep.Activation,
    private val goToSuccessStep: (resId: Int) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        if (result) {
            when (activation.previousStep) {
                is SubscriptionStep.NewAccount -> {
                    // A null subscriptionId (the AVOD path in CreateAccountAction) shows the AVOD
                    // success message at once. A set id first looks up purchases through a
                    // callback that holds this object.
                    if (activation.previousStep.subscriptionId == null) {
                        goToSuccessStep.invoke(R.string.avod_success_message)
                    } else {
                        activation.onPurchasesAvailable(AuthenticationCheckPurchasesCallback(this))
                    }
                }
                else -> {
                    AnalyticsClient.sendEvent(AnalyticsClient.Event.AUTHENTICATION)
                    goToSuccessStep.invoke(R.string.subscription_ready_to_watch)
                }
            }
            // Runs after every true result, including the branch that hands off to the purchases
            // callback.
            activation.subscriptionManager.stopCheckingAuthentication()
        }
    }
}
