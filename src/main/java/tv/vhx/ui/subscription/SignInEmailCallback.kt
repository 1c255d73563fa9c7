/*
 * Handles the email entered on the sign-in screen, and does nothing for a null email. An email
 * that SwitchAPIEndpointEmailChecker recognizes switches to an API-endpoint step. Any other email
 * has its account status checked, then shows a not-subscribed toast, authenticates directly, or
 * moves to password entry.
 */
package tv.vhx.ui.subscription

import android.content.Context
import io.reactivex.schedulers.Schedulers
import tv.vhx.R
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.ui.subscription.stepviews.SignInStepView
import tv.vhx.util.Branded
import tv.vhx.util.SwitchAPIEndpointEmailChecker
import tv.vhx.util.ToastHelper

internal class SignInEmailCallback(
    private val signIn: SubscriptionStep.SignIn,
    private val stepView: SignInStepView,
    private val context: Context
) : (String?) -> Unit {

    override fun invoke(email: String?) {
        email?.let {
            SwitchAPIEndpointEmailChecker.check(it)?.let { apiEndpoint ->
                val switchAPIEndpointStep = SubscriptionStep.SwitchAPIEndpoint(
                    subscriptionManager = signIn.subscriptionManager,
                    apiEndpoint = apiEndpoint,
                    previousStep = signIn
                )
                // SignOutTask is only scheduled on the io scheduler, so navigation to the endpoint
                // step does not wait for it.
                Schedulers.io().scheduleDirect(SignOutTask)
                signIn.goNext(switchAPIEndpointStep)
            } ?: run {
                stepView.showLoading()
                // NONE always counts as not subscribed. NEED_RENEW counts as not subscribed only
                // when Branded.signInOnly is set; otherwise it goes on like any other status.
                signIn.checkAccountStatus(email) { subscriptionStatus ->
                    when {
                        (subscriptionStatus == SubscriptionManager.SubscriptionStatusResult.NEED_RENEW && Branded.signInOnly) ||
                        subscriptionStatus == SubscriptionManager.SubscriptionStatusResult.NONE -> {
                            // No usable subscription: stay on this step and show an error
                            ToastHelper.showToast(context, R.string.subscription_not_subscribed)
                            stepView.hideLoading()
                        }
                        // Without passwords the email alone goes to authenticate, and loading is
                        // not hidden on this branch.
                        !Branded.hasPassword -> {
                            signIn.authenticate(email)
                        }
                        else -> {
                            signIn.goNext(
                                SubscriptionStep.SignInPassword(
                                    subscriptionManager = signIn.subscriptionManager,
                                    email = email,
                                    previousStep = signIn
                                )
                            )
                            // Loading is hidden after the SignInPassword step has been pushed.
                            stepView.hideLoading()
                        }
                    }
                }
            }
        }
    }
}
