/*
 * Turns the option picked on the confirm-account screen into navigation or a purchase. Editing the
 * plan pushes a Plans step whose back target is this confirmation. Editing the account goes back.
 * Subscribing shows loading, then purchases once the stored user passes its validity check.
 */
package tv.vhx.ui.subscription

import tv.vhx.ui.subscription.stepviews.ConfirmAccountStepView

internal class ConfirmSubscriptionOptionCallback(
    private val subscription: SubscriptionStep.ConfirmSubscription,
    private val stepView: ConfirmAccountStepView
) : (ConfirmAccountStepView.Option) -> Unit {

    override fun invoke(option: ConfirmAccountStepView.Option) {
        when (option) {
            is ConfirmAccountStepView.Option.EditSubscription -> {
                subscription.goNext(
                    SubscriptionStep.Plans(
                        subscriptionManager = subscription.subscriptionManager,
                        previousStep = subscription
                    )
                )
            }
            is ConfirmAccountStepView.Option.EditAccount -> {
                subscription.onBackPressed()
            }
            is ConfirmAccountStepView.Option.Subscribe -> {
                stepView.showLoading()
                subscription.subscriptionUser?.let {
                    // The purchase runs inside isValid's callback. It uses the plan id and the
                    // forcePurchase flag carried by this confirmation step.
                    it.isValid { user ->
                        subscription.purchase(stepView, user, subscription.subscriptionId, subscription.forcePurchase)
                    }
                }
            }
        }
    }
}
