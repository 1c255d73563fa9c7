/*
 * Starts account creation from the email-and-password sign-in step. With AVOD enabled it goes
 * straight to a NewAccount step with no plan id. Otherwise it goes to plan selection first. In
 * both cases the sign-in step stays as the back target.
 */
package tv.vhx.ui.subscription

import tv.vhx.VHXApplication

internal class CreateAccountAction(
    private val signInEmailPassword: SubscriptionStep.SignInEmailPassword
) : () -> Unit {

    override fun invoke() {
        val avodEnabled = VHXApplication.preferences.isAVODEnabled()
        val step = when (avodEnabled) {
            true -> SubscriptionStep.NewAccount(
                subscriptionManager = signInEmailPassword.subscriptionManager,
                subscriptionId = null,
                previousStep = signInEmailPassword
            )
            false -> SubscriptionStep.Plans(
                subscriptionManager = signInEmailPassword.subscriptionManager,
                previousStep = signInEmailPassword
            )
        }
        signInEmailPassword.goNext(step)
    }
}
