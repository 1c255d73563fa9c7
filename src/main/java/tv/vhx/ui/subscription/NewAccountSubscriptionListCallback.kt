/*
 * Receives the loaded plan list for the TV new-account screen and picks the plan whose id matches
 * the step's subscriptionId. It stores that plan on the view, then shows the email and password
 * fields and hides loading. A null list or no match stores null.
 */
package tv.vhx.ui.subscription

import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.stepviews.TvNewAccountStepView

internal class NewAccountSubscriptionListCallback(
    private val view: TvNewAccountStepView,
    private val account: SubscriptionStep.NewAccount
) : (List<Subscription>?) -> Unit {

    override fun invoke(subscriptions: List<Subscription>?) {
        val subscription = subscriptions?.find { it.id == account.subscriptionId }
        view.run {
            this.subscription = subscription
            setupEmailPasswordFieldsView()
            hideLoading()
        }
    }
}
