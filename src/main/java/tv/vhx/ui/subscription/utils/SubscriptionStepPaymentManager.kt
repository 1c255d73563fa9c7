package tv.vhx.ui.subscription.utils

import tv.vhx.R
import tv.vhx.inapp.PaymentListener
import tv.vhx.inapp.PurchaseData
import tv.vhx.ui.subscription.SubscriptionStep

/** Pays for a plan at the store for a step: the purchase goes to the callback; a payment that fails is told. */
class SubscriptionStepPaymentManager(private val step: SubscriptionStep<*>) {
    fun buy(id: String, callback: (PurchaseData) -> Unit) {
        step.view?.showLoading()
        step.subscriptionManager.buy(id, object : PaymentListener {
            override fun onPurchaseCompleted(purchaseData: PurchaseData) = callback(purchaseData)

            override fun onPurchaseFailed() {
                step.view?.hideLoading()
                step.view?.showMessage(R.string.subscription_purchase_fail, step.tvFragmentManager)
            }
        })
    }
}
