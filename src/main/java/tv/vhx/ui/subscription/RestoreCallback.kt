/*
 * Takes the first historical purchase and asks the subscription manager to restore it, then moves
 * to the next step or shows a message depending on the result. With no purchase it stops the
 * loading and reports that no subscription was found: a full-screen dialog on TV, a toast
 * elsewhere.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.PurchaseData
import tv.vhx.tv.browse.TvFullScreenDialog
import tv.vhx.util.Device
import tv.vhx.util.ToastHelper

/** Proceed with the restore when the callback returns any historical purchases */
internal class RestoreCallback(private val step: SubscriptionStep<*>) : (List<PurchaseData>?) -> Unit {
    override fun invoke(historicalPurchases: List<PurchaseData>?) {
        // A null list and an empty list both give null here and take the not-found branch.
        val purchase = historicalPurchases?.firstOrNull()
        if (purchase == null) {
            step.view?.hideLoading()
            if (Device.type == Device.Type.TV) {
                // If the TV fragment manager is null, no dialog is shown and the user only sees
                // loading stop.
                step.tvFragmentManager?.let {
                    TvFullScreenDialog().setTitle(R.string.subscription_not_found)
                        .setupCancelButton(R.string.info_dialog_dismiss) {}
                        .show(it)
                }
            } else {
                ToastHelper.showToast(step.context, R.string.subscription_not_found)
            }
            // Returning here keeps restore from being called without a purchase.
            return
        }

        step.subscriptionManager.restore(purchase) { result ->
            if (result is SubscriptionManager.Result.Completed) {
                when (result.value) {
                    SubscriptionManager.PurchaseResult.SUCCESS -> {
                        AnalyticsClient.sendEvent(eventType = AnalyticsClient.Event.AUTHENTICATION)
                        step.goNext(
                            SubscriptionStep.Success(
                                subscriptionManager = step.subscriptionManager,
                                message = step.context.getString(R.string.subscription_ready_to_watch_and_manage),
                                previousStep = step
                            )
                        )
                    }
                    SubscriptionManager.PurchaseResult.NOT_FOUND -> {
                        // No account matches the purchase, so account creation starts with the
                        // purchase's product id as the plan.
                        step.goNext(
                            SubscriptionStep.NewAccount(
                                subscriptionManager = step.subscriptionManager,
                                subscriptionId = purchase.productId,
                                redirectAfterLogin = true,
                                previousStep = step
                            )
                        )
                    }
                    SubscriptionManager.PurchaseResult.PAYMENT_REQUIRED -> {
                        step.view?.showMessage(R.string.subscription_expired, step.tvFragmentManager)
                    }
                    SubscriptionManager.PurchaseResult.UNKNOWN_ERROR -> {
                        step.view?.showMessage(R.string.subscription_restore_fail, step.tvFragmentManager)
                    }
                    // A completed result with no value changes no step, but loading is still
                    // hidden below.
                    null -> Unit
                }
            } else if (result is SubscriptionManager.Result.NetworkError) {
                step.view?.showNetworkError()
            }
            // Runs for every result, including kinds that are neither completed nor network
            // errors.
            step.view?.hideLoading()
        }
    }
}
