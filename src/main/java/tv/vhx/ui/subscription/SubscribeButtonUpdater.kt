/*
 * Refreshes the start screen's subscribe button when subscriptions arrive. It ignores the list
 * itself and defers the refresh through stepView.post.
 */
package tv.vhx.ui.subscription

import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.stepviews.StartStepView

class SubscribeButtonUpdater(
        private val stepView: StartStepView
) : (List<Subscription>?) -> Unit {

    override fun invoke(subscriptions: List<Subscription>?) {
        stepView.post {
            stepView.updateSubscribeButton()
        }
    }
}
