/*
 * Builds the first step of the subscription flow. It inflates a TV or mobile layout based on the
 * device type, wires the sign-up, browse, sign-in, restore and contact buttons, and reports each
 * click as an Option through onSelectedOption. createContentView must run before the button fields
 * or isBrowseOptionVisible do anything, because the fields stay null until it looks them up. The
 * title, description and visibility texts come from the AVOD preference and Branded flags, and the
 * sign-in-only flag is applied last.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.setHtmlText
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.ui.theme.ThemeManager

class StartStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    enum class Option {
        SIGN_UP, BROWSE, SIGN_IN, RESTORE, CONTACT
    }

    /**
     * Evaluated on every read, so it follows Device.type at call time; comparisons against
     * TV_LAYOUT elsewhere act as the device check.
     */
    private val layoutResourceId:Int
        @LayoutRes
        get() = when (Device.type) {
            Device.Type.TV -> TV_LAYOUT
            else -> MOBILE_LAYOUT
        }


    private var signUpButton: View? = null
    private var browseButton: View? = null
    private var signInButton: View? = null
    private var restoreButton: View? = null
    private var contactButton: TextView? = null

    private var termsTextView: TextView? = null

    var onSelectedOption: ((option: Option) -> Unit)? = null

    /**
     * Reads false while the browse button has not been found, and setting it does nothing in that
     * case.
     */
    var isBrowseOptionVisible: Boolean
        get() {
            browseButton?.let { it ->
                return it.visibility == VISIBLE
            } ?: return false
        }
        set(value) {
            browseButton?.let {
                // Showing browse makes it the down target of sign-in and the up target of restore.
                // Hiding it links sign-in and restore directly in D-pad focus order, each only if
                // the other exists.
                when (value) {
                    true -> {
                        signInButton?.nextFocusDownId = it.id
                        restoreButton?.nextFocusUpId = it.id
                        it.visibility = VISIBLE
                    }
                    false -> {
                        signInButton?.let { restoreButton?.nextFocusUpId = it.id }
                        restoreButton?.let {  signInButton?.nextFocusDownId = it.id }
                        it.visibility = GONE
                    }
                }
            }
        }

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, layoutResourceId, container)

        // Pins the step root to the parent's bottom only when its params are RelativeLayout ones;
        // the safe cast turns null or other param types into no change.
        stepRootView?.layoutParams.let { (it as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
        // Lets the content container take only its content's height.
        contentContainerView?.layoutParams?.let { it.height = LayoutParams.WRAP_CONTENT }

        logoDrawable = ContextCompat.getDrawable(context, ThemeManager.getAttributeDrawable(context, R.attr.floatingLogo))

        // Terms button
        termsTextView = findViewById(R.id.start_terms_button)
        termsTextView?.apply {
            val text = context.getString(R.string.subscription_account_tos, Branded.termsOfServiceUrl, Branded.privacyPolicyUrl)
            setHtmlText(text)
        }
        contactButton = findViewById(R.id.start_contact_button)

        contactButton?.setHtmlText(context.getString(R.string.subscription_contact_support))

        // Buttons are disabled for a second after a click to ignore repeated taps
        contactButton?.setOnClickListener { view ->
            view.isEnabled = false
            view.postDelayed({ view.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))

            // The option is reported at once; only the re-enable waits 1000 ms.
            onButtonPressed(view.id)
        }
        signUpButton = findViewById(R.id.start_sign_up_button)
        signUpButton?.setOnClickListener { view ->
            view.isEnabled = false
            view.postDelayed({ view.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))

            onButtonPressed(view.id)
        }

        browseButton = findViewById(R.id.start_browse_button)
        browseButton?.setOnClickListener { view ->
            view.isEnabled = false
            view.postDelayed({ view.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))

            onButtonPressed(view.id)
        }

        restoreButton = findViewById(R.id.start_restore_button)
        // On the TV layout the restore button gets no one-second lockout, so repeated presses each
        // report RESTORE.
        if (layoutResourceId != TV_LAYOUT) {
            restoreButton?.setOnClickListener { view ->
                view.isEnabled = false
                view.postDelayed({ view.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))

                onButtonPressed(view.id)
            }
        } else {
            restoreButton?.setOnClickListener { view ->
                onButtonPressed(view.id)
            }
        }

        // Sign-in-only brands look up a different view as the sign-in button. Both ids fall
        // through to SIGN_IN in onButtonPressed, so either reports the same option.
        val signInOnlyButtonId = when (Branded.signInOnly) {
            true -> R.id.start_sign_in_only_sign_in_button
            false -> R.id.start_sign_in_button
        }
        // Focus links point at the chosen sign-in id even if that view is absent from the inflated
        // layout.
        signUpButton?.nextFocusDownId = signInOnlyButtonId
        browseButton?.nextFocusUpId = signInOnlyButtonId
        signInButton = findViewById<View>(signInOnlyButtonId)?.apply {
            setOnClickListener { view ->
                view.isEnabled = false
                view.postDelayed({ view.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))

                onButtonPressed(view.id)
            }
            this.visibility = VISIBLE
        }

        // Must follow the signUpButton lookup, since it only retitles that field.
        updateSubscribeButton()


        // Without AVOD, terms and contact keep the visibility from the layout; with AVOD both are
        // forced visible.
        if (!VHXApplication.preferences.isAVODEnabled) {
            titleTextView.text = if (layoutResourceId != TV_LAYOUT) {
                context.getString(R.string.subscription_title, context.getString(R.string.svod_title))
            } else {
                context.getString(R.string.tv_subscription_title, context.getString(R.string.svod_title))
            }
            descriptionTextView.text = context.getString(R.string.subscription_description)
        } else {
            titleTextView.text = if (layoutResourceId != TV_LAYOUT) {
                context.getString(R.string.avod_title, context.getString(R.string.svod_title))
            } else {
                context.getString(R.string.tv_v5_avod_title, context.getString(R.string.svod_title))
            }
            descriptionTextView.text = context.getString(R.string.avod_description)
            termsTextView?.visibility = VISIBLE
            contactButton?.visibility = VISIBLE
        }

        // Runs after the AVOD branch so this description replaces either one set above; terms
        // become INVISIBLE rather than GONE, keeping their space.
        if (Branded.signInOnly) {
            descriptionTextView.text = context.getString(R.string.account_sign_in_only_description)
            signUpButton?.visibility = GONE
            termsTextView?.visibility = View.INVISIBLE
        }
        restoreButton?.visibility = if (Branded.hasRestoreButton) VISIBLE else GONE
    }

    fun updateSubscribeButton() {
        // AVOD takes precedence: with AVOD enabled and a free trial, the text is still the
        // create-free-account string.
        var subscribeTitle: String = when {
            VHXApplication.preferences.isAVODEnabled -> context.getString(R.string.avod_create_free_account)
            Branded.hasFreeTrial -> context.getString(R.string.subscription_item_1_title)
            else -> context.getString(R.string.subscription_subscribe)
        }
        // The title is applied only when both trial lengths are zero or less; e.g. monthly 7 and
        // yearly 0 leaves the layout's own button text in place.
        if (Branded.svodMonthlyFreeTrialLength <= 0 && Branded.svodYearlyFreeTrialLength <= 0) {
            when (layoutResourceId) {
                // The safe cast must match the layout's button type; on a mismatch it yields null
                // and no title is set.
                MOBILE_LAYOUT -> (signUpButton as? IconDescriptionButton)?.setTitle(subscribeTitle)
                TV_LAYOUT -> (signUpButton as? TvIasActionView )?.setTitle(subscribeTitle)
            }
        }
    }

    internal fun onButtonPressed(viewId: Int) {
        // Any id not listed, including both sign-in button ids, maps to SIGN_IN.
        val option = when (viewId) {
            R.id.start_sign_up_button -> Option.SIGN_UP
            R.id.start_browse_button -> Option.BROWSE
            R.id.start_restore_button -> Option.RESTORE
            R.id.start_contact_button -> Option.CONTACT
            else -> Option.SIGN_IN
        }
        // Does nothing when no listener has been set.
        onSelectedOption?.invoke(option)
    }

    companion object {
        @LayoutRes const val MOBILE_LAYOUT = R.layout.subscription_start_layout
        @LayoutRes const val TV_LAYOUT = R.layout.tv_subscription_start_layout
    }
}
