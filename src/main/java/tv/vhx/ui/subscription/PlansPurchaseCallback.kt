/*
 * Once purchase data for the chosen plan arrives, buys it for the given user through the
 * subscription manager and passes the result to the Plans step.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PurchaseData

internal class PlansPurchaseCallback(
    private val user: SubscriptionUser,
    private val plans: SubscriptionStep.Plans
) : (PurchaseData) -> Unit {

    override fun invoke(data: PurchaseData) {
        plans.subscriptionManager.purchase(user, data) { result ->
            plans.onPurchaseFinished(result)
        }
    }
}
