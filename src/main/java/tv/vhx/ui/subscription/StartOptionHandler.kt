/*
 * Maps a tapped start-screen option to the next subscription step. Each branch of the when yields
 * either a step or null. A step is first reported through sendAnalyticsEvent and then passed to
 * goNext, while null leaves the start screen in place. The restore and contact options do their
 * work as side effects and never produce a step.
 */
package tv.vhx.ui.subscription

import android.content.Context
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.ui.subscription.SubscriptionStep.Browse
import tv.vhx.ui.subscription.SubscriptionStep.NewAccount
import tv.vhx.ui.subscription.SubscriptionStep.Plans
import tv.vhx.ui.subscription.SubscriptionStep.SignIn
import tv.vhx.ui.subscription.SubscriptionStep.Start
import tv.vhx.ui.subscription.SubscriptionStep.TvSignIn
import tv.vhx.ui.subscription.stepviews.StartStepView
import tv.vhx.util.Device

/**
 * This handler listens for clicks on the start screen options,
 * and it sends the user to the respective step based on their selection.
 */
class StartOptionHandler(
    private val start: Start,
    private val context: Context,
    private val stepView: StartStepView
) : (StartStepView.Option) -> Unit {

    override fun invoke(option: StartStepView.Option) {
        when(option) {
            StartStepView.Option.SIGN_IN -> {
                // TV devices get the TV sign-in step, and every other device type gets the regular
                // SignIn.
                when(Device.type) {
                    Device.Type.TV -> TvSignIn(start.subscriptionManager, start)
                    else -> SignIn(subscriptionManager = start.subscriptionManager, previousStep = start)
                }
            }

            StartStepView.Option.SIGN_UP -> {
                // With AVOD enabled in preferences, sign-up starts at NewAccount with a null
                // second argument. Otherwise it shows Plans.
                if(VHXApplication.preferences.isAVODEnabled) {
                    NewAccount(start.subscriptionManager, null, previousStep = start)
                } else {
                    Plans(start.subscriptionManager, start)
                }
            }

            StartStepView.Option.BROWSE -> {
                Browse(start.subscriptionManager, start)
            }

            StartStepView.Option.RESTORE -> {
                stepView.showLoading()
                // The loading indicator is hidden here only when no subscriptions are available.
                // On the restore path it stays visible while restoreSubscription runs.
                start.onSubscriptionsAvailable { subscriptions ->

                    if(subscriptions.isNullOrEmpty()) {
                        stepView.showMessage(R.string.subscription_google_play_unavailable, start.tvFragmentManager)
                        stepView.hideLoading()
                    } else {
                        start.restoreSubscription()
                    }
                }
                null
            }

            StartStepView.Option.CONTACT -> {
                VHXApplication.openZendeskRequestActivity(context)
                null
            }
        }?.let { next ->
            start.sendAnalyticsEvent(next)
            start.goNext(next)
        }
    }
}
