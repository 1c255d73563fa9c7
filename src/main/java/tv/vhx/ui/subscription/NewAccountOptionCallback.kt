/*
 * Handles the options on the new-account screen. Creating an account first checks the email's
 * subscription status. NONE leads to a free account under AVOD, an immediate purchase on TV, or a
 * confirmation step elsewhere. Any other status treats the email as taken and routes to password
 * sign-in, the TV email-recognized view, or direct authentication. Sign-in is only acted on for TV
 * devices.
 */
package tv.vhx.ui.subscription

import android.content.Context
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.ui.subscription.stepviews.NewAccountStepView
import tv.vhx.ui.subscription.stepviews.TvNewAccountStepView
import tv.vhx.util.Branded

internal class NewAccountOptionCallback(
    private val account: SubscriptionStep.NewAccount,
    private val stepView: AbstractStepView,
    private val isTvDevice: Boolean,
    private val context: Context
) : (NewAccountStepView.Option) -> Unit {

    override fun invoke(option: NewAccountStepView.Option) {
        when (option) {
            is NewAccountStepView.Option.CreateAccount -> {
                // This method hides loading only on the non-TV confirmation branch and the
                // email-already-used branch. The free-account and TV purchase paths leave it shown
                // here.
                stepView.showLoading()
                account.checkSubscriptionStatus(option.subscriptionUser.email) { result ->
                    when (result) {
                        // Only NONE counts as an unused email. Every other status value falls to
                        // the else branch.
                        SubscriptionManager.SubscriptionStatusResult.NONE -> {
                            val subscriptionUser = option.subscriptionUser
                            val avodEnabled = VHXApplication.preferences.isAVODEnabled()
                            if (avodEnabled) {
                                // The free-account result goes through the same onPurchaseFinished
                                // handling as a paid purchase.
                                account.subscriptionManager.createFreeAccount(subscriptionUser) { purchaseResult ->
                                    account.onPurchaseFinished(purchaseResult)
                                }
                            } else {
                                // SIGN_UP_STARTED is sent only on the paid path, before either the
                                // TV purchase or the confirmation step.
                                AnalyticsClient.sendEvent(AnalyticsClient.Event.SIGN_UP_STARTED)

                                // TV devices skip the confirmation screen and purchase at once
                                // with this step's plan id and forcePurchase flag.
                                if (isTvDevice) {
                                    subscriptionUser.isValid { user ->
                                        account.purchase(
                                            stepView,
                                            user,
                                            account.subscriptionId,
                                            account.forcePurchase
                                        )
                                    }
                                } else {
                                    stepView.hideLoading()
                                    // ConfirmSubscription keeps the user, plan id and flag. Its
                                    // option callback later reaches purchase with those same
                                    // values.
                                    account.goNext(
                                        SubscriptionStep.ConfirmSubscription(
                                            subscriptionManager = account.subscriptionManager,
                                            subscriptionId = account.subscriptionId,
                                            subscriptionUser = subscriptionUser,
                                            forcePurchase = account.forcePurchase,
                                            previousStep = account
                                        )
                                    )
                                }
                            }
                        }
                        else -> {
                            // Email already used
                            stepView.hideLoading()
                            // The toast is shown only off TV.
                            if (!isTvDevice) {
                                VHXApplication.showToast(context.getString(R.string.subscription_account_exists, Branded.name))
                            }
                            val email = option.subscriptionUser.email
                            // Branded.hasPassword decides whether the existing account signs in
                            // with a password or goes straight to authenticate with the email
                            // alone.
                            if (Branded.hasPassword) {
                                // A TV step view keeps the password prompt on this screen. Other
                                // views push a SignInPassword step carrying the email.
                                if (stepView is TvNewAccountStepView) {
                                    stepView.setupEmailRecognizedView()
                                } else {
                                    account.goNext(
                                        SubscriptionStep.SignInPassword(
                                            subscriptionManager = account.subscriptionManager,
                                            email = email,
                                            previousStep = account
                                        )
                                    )
                                }
                            } else {
                                account.authenticate(email)
                            }
                        }
                    }
                }
            }
            is NewAccountStepView.Option.SignIn -> {
                // Off TV, SignIn does nothing here, and neither do any other options.
                if (isTvDevice) {
                    account.goNext(
                        SubscriptionStep.SignInEmailPassword(
                            subscriptionManager = account.subscriptionManager,
                            previousStep = account
                        )
                    )
                }
            }
            else -> Unit
        }
    }
}
