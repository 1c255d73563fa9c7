package tv.vhx.ui.subscription

import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.PurchaseData
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.utils.SubscriptionStepPaymentManager

/**
 * Callback to init the purchase flow with historical purchases.
 *
 * Get the list of the purchases made with the current Google account, then check the subscription status of the user:
 *  - Active subscription => Do login
 *  - A purchase and [forcePurchase] => Perform the purchase with the purchase matching [subscriptionId], or the first one
 *  - A purchase without [forcePurchase] => Redirection to restore screen
 *  - No purchase but a [subscriptionId] => Init payment and perform the purchase
 *  - No purchase and no [subscriptionId] => Attempt to create a free account
 */
internal class PurchasesCallback(
    private val step: SubscriptionStep<*>,
    private val user: SubscriptionUser,
    private val stepView: AbstractStepView,
    private val forcePurchase: Boolean,
    private val subscriptionId: String?
) : (List<PurchaseData>?) -> Unit {

    override fun invoke(historicalPurchases: List<PurchaseData>?) {
        // The server status is checked first, so an active subscription leads to login even when
        // historical purchases exist.
        step.checkSubscriptionStatus(user.email) { subscriptionStatus ->
            when {
                // Correct subscription, no problem! Just proceed to login
                subscriptionStatus == SubscriptionManager.SubscriptionStatusResult.ACTIVE -> {
                    // Loading is hidden only after navigation has been requested, so the spinner
                    // stays up until the next step is queued.
                    step.goNext(
                        SubscriptionStep.SignIn(
                            subscriptionManager = step.subscriptionManager,
                            redirectAfterLogin = true,
                            previousStep = step
                        )
                    )
                    stepView.hideLoading()
                }
                // There is a purchase for that Google account and the purchase is forced: reuse it
                historicalPurchases?.isNotEmpty() == true && forcePurchase -> {
                    // Prefers the purchase whose product matches subscriptionId and falls back to
                    // the first purchase when none matches.
                    val purchase = historicalPurchases?.find { it.productId == subscriptionId }
                        ?: historicalPurchases?.firstOrNull()
                    if (purchase != null) {
                        step.subscriptionManager.purchase(user, purchase) { purchaseResult ->
                            step.onPurchaseFinished(purchaseResult)
                        }
                    }
                }
                // There is a subscription for that Google account, but it is expired / not the correct one.
                // Redirect to RESTORE to be able to verify with another email
                historicalPurchases?.isNotEmpty() == true -> {
                    // Reached only when purchases exist and forcePurchase is false, because the
                    // forced case is taken by the branch above. Reordering these branches would
                    // change which path runs.
                    step.promptRedirectToRestore()
                    stepView.hideLoading()
                }
                // There's no historical purchase, but there is a plan to buy. Initialize payment and proceed!
                subscriptionId != null -> {
                    // The event is sent before the purchase flow opens, so it is counted even if
                    // the purchase is later cancelled or fails.
                    AnalyticsClient.sendEvent(
                        eventType = AnalyticsClient.Event.PURCHASE_STARTED,
                        productId = subscriptionId
                    )
                    val payment = SubscriptionStepPaymentManager(step)
                    // The purchase data returned by the payment flow is then registered against
                    // this user.
                    payment.buy(subscriptionId) { data ->
                        step.subscriptionManager.purchase(user, data) { purchaseResult ->
                            step.onPurchaseFinished(purchaseResult)
                        }
                    }
                }
                // There's no historical purchase, and no plan to upgrade to. Try to create a free account!
                else -> {
                    // Reached when the purchase list is null or empty and no subscriptionId is
                    // given.
                    step.subscriptionManager.createFreeAccount(user) { purchaseResult ->
                        step.onPurchaseFinished(purchaseResult)
                    }
                }
            }
        }
    }
}
