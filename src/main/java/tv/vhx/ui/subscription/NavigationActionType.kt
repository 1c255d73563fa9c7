/*
 * Actions for moving through the subscription steps: forward to a step (animated by default), back
 * to a step, or finishing.
 */
package tv.vhx.ui.subscription

import tv.vhx.ui.subscription.stepviews.AbstractStepView

sealed class NavigationActionType {
    class Next(nextStep: SubscriptionStep<out AbstractStepView>, val animate: Boolean = true) : NavigationActionType() {
        /**
         * An unchecked cast from the out-projected type, so that callers get
         * SubscriptionStep<AbstractStepView>.
         */
        val nextStep: SubscriptionStep<AbstractStepView> = nextStep as SubscriptionStep<AbstractStepView>
    }
    class Back(previousStep: SubscriptionStep<out AbstractStepView>) : NavigationActionType() {
        val previousStep: SubscriptionStep<AbstractStepView> = previousStep as SubscriptionStep<AbstractStepView>
    }
    object Finish : NavigationActionType()
}
