/*
 * Turns the outcome of an authentication request into the next subscription step and reports
 * failures on the current step's view. A caller passes the instance as its completion function.
 * invoke picks a step, or none, from the result and advances currentStep through goNext. It then
 * forwards the unchanged result to callback and hides the view's loading state. The callback and
 * hideLoading run for every result, including network errors and results that are neither
 * Completed nor NetworkError.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager.AuthenticationResult
import tv.vhx.api.subscription.SubscriptionManager.Result
import tv.vhx.api.subscription.SubscriptionManager.SubscriptionStatusResult
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.ToastHelper

/**
 * Handles the result of an authentication request and moves on to the next step.
 * 
 * @param callback Called with the authentication result once it has been handled.
 */
class AuthenticationResultHandler(
    private val currentStep: SubscriptionStep<*>,
    private val email: String,
    private val callback: (Result<AuthenticationResult?>) -> Unit
) : (Result<AuthenticationResult?>) -> Unit {

    override fun invoke(authResult: Result<AuthenticationResult?>) {
        if(authResult is Result.Completed) {
            // nextStep stays null whenever the current step should remain on screen, and only a
            // non-null value reaches goNext below.
            val nextStep = when(authResult.value) {
                AuthenticationResult.SUCCESS -> {
                    // For ad-supported brands, a free account is requested when the email is not
                    // an active subscriber. The Success step is built whatever that check returns.
                    if (Branded.isAvod) {
                        val user = SubscriptionUser(
                                email = email
                        )
                        currentStep.subscriptionManager.isSubscriber(email) { result ->
                            if (result is Result.Completed) {
                                // Any status other than ACTIVE leads to a free account. A status
                                // result that is not Completed creates nothing.
                                if (result.value != SubscriptionStatusResult.ACTIVE) {
                                    currentStep.subscriptionManager.createFreeAccount(
                                            subscriptionUser = user,
                                            callback = {}
                                    )
                                }
                            }
                        }
                    }
                    AnalyticsClient.sendEvent(AnalyticsClient.Event.AUTHENTICATION)
                    SubscriptionStep.Success(currentStep.subscriptionManager, currentStep.context.getString(R.string.subscription_ready_to_watch), currentStep)
                }

                AuthenticationResult.MAGIC_LINK -> {
                    // From NewAccount the magic-link flow goes to TvSignIn on TV and to Activation
                    // elsewhere, and every other step goes to Activation.
                    when (currentStep) {
                        is SubscriptionStep.Activation -> {
                            // Already on the activation step: only refresh its send-email state
                            currentStep.changeSendEmailState()
                            null
                        }

                        is SubscriptionStep.NewAccount -> {
                            if(Device.type == Device.Type.TV) {
                                SubscriptionStep.TvSignIn(currentStep.subscriptionManager, currentStep)
                            } else {
                                SubscriptionStep.Activation(currentStep.subscriptionManager, currentStep)
                            }
                        }

                        else -> SubscriptionStep.Activation(currentStep.subscriptionManager, currentStep)
                    }
                }

                AuthenticationResult.UNAUTHORIZED -> {
                    // Off TV a toast reports the wrong password. On TV nothing is shown here, and
                    // the step stays put.
                    if(Device.type != Device.Type.TV) {
                        ToastHelper.showToast(currentStep.context, R.string.wrong_password)
                    }
                    null
                }

                else -> {
                    // Covers any other Completed value, including a null one.
                    currentStep.view?.showMessage(R.string.please_try_again, currentStep.tvFragmentManager)
                    null
                }
            }
            nextStep?.let { currentStep.goNext(it) }

        } else if(authResult is Result.NetworkError) {
            currentStep.view?.showNetworkError()
        }

        callback(authResult)
        currentStep.view?.hideLoading()
    }
}
