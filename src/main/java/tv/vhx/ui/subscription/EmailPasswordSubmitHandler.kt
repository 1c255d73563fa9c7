/*
 * Handles an email and password submission on the sign-in step by checking the account's
 * subscription status before trying to authenticate. When the status is NONE, an error dialog
 * offers a different email and, unless the brand is sign-in only, account creation. Any other
 * status goes on to authenticate. Only an UNAUTHORIZED completion gets a dialog from this class.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.api.subscription.SubscriptionManager.AuthenticationResult
import tv.vhx.api.subscription.SubscriptionManager.Result
import tv.vhx.api.subscription.SubscriptionManager.SubscriptionStatusResult
import tv.vhx.ui.subscription.SubscriptionStep.SignInEmailPassword
import tv.vhx.ui.subscription.stepviews.SignInEmailPasswordStepView
import tv.vhx.util.Branded

class EmailPasswordSubmitHandler(
        internal val signInEmailPassword: SignInEmailPassword,
        private val stepView: SignInEmailPasswordStepView
) : (String, String) -> Unit {

    override fun invoke(email: String, password: String) {
        signInEmailPassword.checkAccountStatus(email) { result ->

            when(result) {
                SubscriptionStatusResult.NONE -> {
                    stepView.showErrorDialog(false) {
                        setTitle(R.string.subscription_not_subscribed)
                        setupConfirmButton(R.string.tv_try_different_email_text, tryDifferentEmailAction)

                        // Sign-in-only brands get no create-account button, so the dialog offers
                        // only the retry with a different email.
                        if (!Branded.signInOnly) {
                            setupCancelButton(R.string.tv_sign_in_step_create_account, createAccountAction(this@EmailPasswordSubmitHandler))
                        }
                    }
                }

                else -> {
                    // Only a Completed UNAUTHORIZED result is handled in this callback, and other
                    // outcomes show no dialog here.
                    signInEmailPassword.authenticate(email, password) { authResult ->
                        if(authResult is Result.Completed && authResult.value == AuthenticationResult.UNAUTHORIZED) {
                            stepView.showErrorDialog(true) {
                                setTitle(R.string.tv_sign_in_incorrect_password_title)
                                setHeader(R.string.tv_sign_in_incorrect_password_description)
                                setupCancelButton(R.string.try_again, tryAgainAction)
                            }
                        }
                    }
                }
            }
        }
    }
}
