/*
 * Runs a TV subscription flow that shows one SubscriptionStep view at a time inside the container
 * frame. newInstance stores the launch mode in the arguments, and onCreate reads it back.
 * setupCurrentStep picks the first step once a SubscriptionManager can be built from the home
 * activity's Google Play handler. Each step reports navigation through its onNavigationCallback,
 * which goes to handleNavigationAction and then setStep; setStep swaps the views and keeps the
 * manager's current step in sync. Back presses go through onBackPressed, and onDestroy reports
 * RESULT_OK to the target fragment only when the last step was a final one.
 */
package tv.vhx.tv.subscription

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.tv.TvBaseFragment
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.ui.subscription.NavigationActionType
import tv.vhx.ui.subscription.SubscriptionStep
import tv.vhx.ui.subscription.stepviews.AbstractStepView
import tv.vhx.util.Branded

class TvSubscriptionFragment : TvBaseFragment() {
    companion object {
        private const val SHOULD_BACK = "TvSubscriptionFragment.ShouldBack"
        private const val LAUNCH_MODE = "TvSubscriptionFragment.LaunchMode"
        /**
         * The analytics event fires when the instance is built, not when it is shown, and only for
         * SIGN_IN and SIGN_UP; START, RENEW and RESTORE send no event.
         */
        fun newInstance(launchMode: LaunchMode): TvSubscriptionFragment {
            val tvSubscriptionFragment = TvSubscriptionFragment()
            val args = Bundle()
            args.putString(LAUNCH_MODE, launchMode.name)
            tvSubscriptionFragment.arguments = args

            when (launchMode) {
                LaunchMode.SIGN_IN -> AnalyticsClient.sendEvent(AnalyticsClient.Event.SIGN_IN)
                LaunchMode.SIGN_UP -> AnalyticsClient.sendEvent(AnalyticsClient.Event.SIGN_UP)
                else -> Unit
            }
            return tvSubscriptionFragment
        }
    }

    private fun getHomeActivity(): TvHomeActivity? = activity as? TvHomeActivity

    enum class LaunchMode { START, RENEW, SIGN_UP, SIGN_IN, RESTORE }

    /**
     * Stays null until a SubscriptionManager can be built, which is why onResume checks it.
     */
    private var currentStep: SubscriptionStep<out AbstractStepView>? = null
    private var isFinishingStep = false
    private var subscriptionManager: SubscriptionManager? = null

    private var shouldBack: Boolean = true
    private var launchMode: LaunchMode = LaunchMode.START

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing launch mode name leaves START in place, while a name that matches no constant
        // makes valueOf throw.
        arguments?.let { bundle ->
            shouldBack = bundle.getBoolean(SHOULD_BACK, shouldBack)
            (bundle.getString(LAUNCH_MODE, null))?.let { launchModeName ->
                LaunchMode.valueOf(launchModeName).let {
                    launchMode = it
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tv_subscription_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCurrentStep()
    }

    override fun onResume() {
        super.onResume()
        // If the activity had no Google Play handler when the view was created, no step was set,
        // so each resume tries again until a step exists.
        if (currentStep == null) {
            setupCurrentStep()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null currentStep, or a step that is not final, reports RESULT_CANCELED, and no result
        // Intent is ever sent.
        targetFragment?.onActivityResult(
            targetRequestCode,
            if (currentStep?.isFinalStep == true) {
                Activity.RESULT_OK
            } else {
                Activity.RESULT_CANCELED
            },
            null
        )
    }

    private fun setupCurrentStep() {
        // The manager is rebuilt on every call. It is null when the activity is not a
        // TvHomeActivity or has no handler, and then no step is shown.
        subscriptionManager = getHomeActivity()?.let { activity ->
            activity.googlePlaySubscriptionHandler?.let {
                SubscriptionManager(activity, it)
            }
        }

        subscriptionManager?.let { manager ->
            when (launchMode) {
                LaunchMode.SIGN_UP -> {
                    if (Branded.isAvod) {
                        SubscriptionStep.NewAccount(manager)
                    } else {
                        SubscriptionStep.Plans(manager)
                    }
                }
                LaunchMode.SIGN_IN -> SubscriptionStep.TvSignIn(manager)
                LaunchMode.RENEW -> SubscriptionStep.Plans(manager)
                else -> when {
                    VHXApplication.preferences.isLoggedIn -> SubscriptionStep.Plans(manager)
                    else -> SubscriptionStep.Start(manager)
                }
            }.apply {
                // The callback is attached before setStep, so the step can navigate as soon as it
                // is displayed.
                onNavigationCallback = {
                    handleNavigationAction(it)
                }
                setStep(this)
                // The qualified name reads the fragment's launch mode inside the step's apply
                // scope. Restoring begins only after the step is displayed and registered with the
                // manager.
                if (this@TvSubscriptionFragment.launchMode == LaunchMode.RESTORE) {
                    restoreSubscription()
                }
            }
        }
    }

    /**
     * With animate false, the action buttons are shown, the views are swapped at once, and focus
     * moves to the new view after 200 ms. The manager is told about the step even when the step
     * has no view.
     */
    private fun setStep(step: SubscriptionStep<out AbstractStepView>, animate: Boolean = true) {
        val oldStep = currentStep
        currentStep = step
        currentStep?.view?.let { newView ->
            if (animate) {
                animateLayout(newView, oldStep?.view)
            } else {
                newView.showActionButtons()
                requireView().findViewById<FrameLayout>(R.id.container)?.removeView(oldStep?.view)
                requireView().findViewById<FrameLayout>(R.id.container)?.addView(newView)
                newView.postDelayed({ newView.requestFocus() }, 200)
            }
        }
        subscriptionManager?.setCurrentSubscriptionStep(step)
    }

    private fun animateLayout(next: View, oldView: View?) {
        // Re-showing the same view is skipped, which also keeps it from being added to the
        // container twice.
        if (next == oldView) return

        // Bring the action container back before beginning any animation
        showActionContainer()

        next.alpha = 0F
        next.visibility = View.VISIBLE

        requireView().findViewById<FrameLayout>(R.id.container)?.addView(next)

        val duration = 400L

        // The fade-in lasts 400 ms and starts after half that time, 200 ms, so it begins only
        // after the old view is already gone.
        val inAnimation = next.animate().alpha(1F)
                .setDuration(duration)
                .also { it.startDelay = (duration / 2.0).toLong() }

        // Focus is cleared 100 ms later, before the new view becomes visible.
        view?.let { fragmentView ->
            fragmentView.postDelayed({
                fragmentView.clearFocus()
            }, 100)
        }

        oldView?.let { view ->
            view.animate()
                    .alpha(0F)
                    .setDuration(duration)
            view.visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.container)?.removeView(view)
        }
    }

    private fun handleNavigationAction(actionType: NavigationActionType) {
        when (actionType) {
            is NavigationActionType.Next -> {
                setStep(actionType.nextStep, actionType.animate)
            }
            is NavigationActionType.Back -> {
                setStep(actionType.previousStep)
            }
            is NavigationActionType.Finish -> {

                // Marks that the next onBackPressed should end the flow instead of stepping back.
                // Browse and Success also turn browsing on, so that back press takes the first
                // branch.
                isFinishingStep = true
                when (currentStep) {
                    is SubscriptionStep.Browse, is SubscriptionStep.Success -> {
                        VHXApplication.preferences.setBrowsingEnabled(true)
                        getHomeActivity()?.onBackPressed()
                    }
                    else -> {
                        getHomeActivity()?.onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * Returns true when the press was consumed here and false to let the caller continue. The
     * branches are tried in order, and a finishing state is checked before the current step's
     * type.
     */
    override fun onBackPressed(): Boolean {
        var handled = true
        when {
            isFinishingStep && (VHXApplication.preferences.isBrowsingEnabled || VHXApplication.preferences.isLoggedIn) -> {
                // Resets the manager to a fresh Start step and returns false, so the caller
                // carries out the back navigation itself.
                subscriptionManager?.setCurrentSubscriptionStep(SubscriptionStep.Start(subscriptionManager!!))
                handled = false
            }
            isFinishingStep -> {
                // Without browsing or a login, finishing restarts the flow at a Start step. If
                // there is no manager, the press is returned unhandled.
                subscriptionManager?.let {
                    isFinishingStep = false
                    val startStep = SubscriptionStep.Start(it)
                    startStep.onNavigationCallback = {
                        handleNavigationAction(it)
                    }
                    setStep(startStep)
                } ?: kotlin.run {
                    handled = false
                }
            }
            // Backing out of Start while browsing is disabled closes the whole activity.
            currentStep is SubscriptionStep.Start && !(VHXApplication.preferences.isBrowsingEnabled) -> {
                getHomeActivity()?.finish()
            }
            currentStep is SubscriptionStep.Start -> {
                handled = false
            }
            else -> {
                currentStep?.onBackPressed()
            }
        }
        // Runs after every branch so the actions panel is never left hidden.
        showActionContainer()
        return handled
    }

    /**
     * Slides the panel right by its own width and makes it invisible when done. If the panel is
     * already offset, the call does nothing.
     */
    fun hideActionsContainer() {
        requireView().findViewById<FrameLayout>(R.id.actionsContainer)?.apply {
            if (translationX != 0f) return
            val actionsRight = width.toFloat()
            animate()
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .translationX(actionsRight)
                    .withEndAction { visibility = View.INVISIBLE }
                    .start()
        }
    }

    private fun showActionContainer(animate: Boolean = true) {
        // No view once a finishing back press has already removed this fragment.
        view?.findViewById<FrameLayout>(R.id.actionsContainer)?.apply {
            // The panel is already in place, so there is nothing to animate.
            if (translationX == 0f) return
            if (animate) {
                animate()
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .translationX(0f)
                        .withStartAction { visibility = View.VISIBLE }
                        .start()
            } else {
                translationX = 0f
            }
        }
    }
}
