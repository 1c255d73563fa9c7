/*
 * Builds the subscription plan-picker step: it inflates a TV or mobile layout depending on the
 * device type and connects each choice button to a callback that receives a sealed Option. It also
 * adjusts the title, description and button state for AVOD mode and for whether the user is logged
 * in. createContentView has to run first because it assigns the button fields.
 * setupForSubscriptions then fills the monthly and yearly buttons and stores each subscription id
 * in the button's tag, which onButtonPressed reads back to build the Monthly or Yearly option.
 */
package tv.vhx.ui.subscription.stepviews

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.setHtmlText
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.ui.subscription.utils.IconDescriptionButton
import tv.vhx.ui.subscription.utils.formattedDescription
import tv.vhx.ui.subscription.utils.formattedTitle
import tv.vhx.util.Branded
import tv.vhx.util.Device

class PlansStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    companion object {
        const val MOBILE_LAYOUT = R.layout.subscription_plans_layout
        const val TV_LAYOUT = R.layout.tv_subscription_plans_layout
    }

    var termsTextView: TextView? = null
    /**
     * Receives the Option for every click. While it is null, a click still disables the button for
     * a second but reports nothing.
     */
    var onSelectedOption: ((Option) -> Unit)? = null

    private var freeAccountButton: View? = null
    private var monthlyButton: View? = null
    private var yearlyButton: View? = null
    private var signInButton: TextView? = null
    private var contactButton: TextView? = null

    /**
     * Recomputed from Device.type on every read: TV gets TV_LAYOUT and any other type gets
     * MOBILE_LAYOUT. The later when checks depend on it being one of these two constants.
     */
    private val layoutResourceId: Int
        get() = when (Device.type) {
            Device.Type.TV -> TV_LAYOUT
            else -> MOBILE_LAYOUT
        }

    @SuppressLint("StringFormatInvalid")
    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, layoutResourceId, container)

        // Each lookup searches this view, so a button missing from the chosen layout stays null
        // and the safe calls below skip it.
        termsTextView = findViewById(R.id.subscription_plans_terms_button)
        termsTextView?.apply {
            // The string takes two format arguments, the terms URL and then the privacy URL, and
            // setHtmlText renders the result as HTML.
            val html = context.getString(R.string.subscription_account_tos, Branded.termsOfServiceUrl, Branded.privacyPolicyUrl)
            setHtmlText(html)
        }

        // Each button is disabled for one second after a click to ignore repeated taps
        freeAccountButton = findViewById<View>(R.id.subscription_plans_free_account_button)?.apply {
            setOnClickListener {
                this.isEnabled = false
                this.postDelayed( { this.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(it)
            }
        }
        monthlyButton = findViewById<View>(R.id.subscription_plans_monthly_button)?.apply {
            setOnClickListener {
                this.isEnabled = false
                this.postDelayed( { this.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(it)
            }
        }
        yearlyButton = findViewById<View>(R.id.subscription_plans_yearly_button)?.apply {
            setOnClickListener {
                this.isEnabled = false
                this.postDelayed( { this.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(it)
            }
        }
        signInButton = findViewById<TextView>(R.id.subscription_plans_sign_in_button)?.apply {
            setOnClickListener {
                this.isEnabled = false
                this.postDelayed( { this.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(it)
            }
        }
        // The first apply renders the support text as HTML and the second attaches the same
        // one-second click guard as the other buttons.
        contactButton = findViewById<TextView>(R.id.subscription_plans_contact_button)?.apply {
            setHtmlText(context.getString(R.string.subscription_contact_support))
        }?.apply {
            setOnClickListener {
                this.isEnabled = false
                this.postDelayed( { this.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                onButtonPressed(it)
            }
        }

        // The TV title is a plain string, while the mobile title is formatted with svod_title.
        titleTextView.text = when (layoutResourceId){
            TV_LAYOUT -> context.getString(R.string.tv_subscription_plan_title)
            else -> context.getString(R.string.subscription_sign_up_title,
                context.getString(R.string.svod_title)
            )
        }
        descriptionTextView.setText(R.string.subscription_sign_up_description)

        // In AVOD mode the title and description set above are replaced, and only the free-account
        // choice is shown in place of the paid plans.
        if (VHXApplication.preferences.isAVODEnabled){
            titleTextView.setText(R.string.avod_sign_up_title)
            descriptionTextView.setText(context.getString(R.string.avod_sign_up_description))

            when (layoutResourceId){
                // The safe cast matches the button type to the layout, so a button of any other
                // type gets no description.
                MOBILE_LAYOUT  -> (freeAccountButton as? IconDescriptionButton)?.setDescription(context.getString(R.string.avod_no_credit_card))
                TV_LAYOUT -> (freeAccountButton as? TvIasActionView)?.setDescription(context.getString(R.string.avod_no_credit_card))
            }

            freeAccountButton?.visibility = View.VISIBLE
            monthlyButton?.visibility = View.GONE
            yearlyButton?.visibility = View.GONE
        }

        // The renew text replaces any earlier title, including the AVOD one, but only when a
        // customer record exists.
        if (VHXApplication.preferences.isLoggedIn) {
            if (VHXApplication.preferences.customer != null) {
                titleTextView.text =
                    context.getString(R.string.subscription_renew_title, Branded.name)
                descriptionTextView.text = context.getString(R.string.subscription_renew_message)
            }

            // When logged in, the sign-in button is dimmed and disabled and shows the subscription
            // email instead of acting as a link.
            signInButton?.apply {
                this.alpha = 0.5F
                this.isEnabled = false
                this.text = String.format(
                    context.getString(R.string.subscription_signed_in_as),
                    VHXApplication.preferences.subscriptionEmail
                )
            }
        } else {
            // Alpha and enabled are reset explicitly here, so a logged-out view never keeps the
            // dimmed state.
            signInButton?.apply {
                this.alpha = 1F
                this.isEnabled = true
                this.setHtmlText(context.getString(R.string.subscription_plans_sign_in))
            }
        }
    }

    /**
     * Maps the clicked view's id to an Option, and any id not listed, the sign-in button included,
     * falls through to SignIn. Monthly and Yearly cast the tag to String, and
     * setupForSubscriptions is what sets that tag.
     */
    internal fun onButtonPressed(view: View) {
        val option = when (view.id) {
            R.id.subscription_plans_free_account_button -> Option.FreeAccount
            R.id.subscription_plans_monthly_button -> Option.Monthly(view.tag as String)
            R.id.subscription_plans_yearly_button -> Option.Yearly(view.tag as String)
            R.id.subscription_plans_contact_button -> Option.Contact
            else -> Option.SignIn
        }
        onSelectedOption?.invoke(option)
    }

    /**
     * Each subscription id is compared with the branded monthly and yearly ids, and any other
     * subscription is skipped. For example, the list [monthly, yearly, other] fills both plan
     * buttons and ignores other. If an id appears twice, the later entry overwrites the button's
     * title, description and tag.
     */
    fun setupForSubscriptions(subscriptions: List<Subscription>){
        subscriptions.forEach {subscription ->
            val targetButton = when {
                subscription.id == Branded.monthlySubscriptionId -> monthlyButton
                subscription.id == Branded.yearlySubscriptionId -> yearlyButton
                else -> null
            }

            when (layoutResourceId) {
                MOBILE_LAYOUT -> (targetButton as? IconDescriptionButton)?.let { iconDescriptionButton ->
                    iconDescriptionButton.setTitle(subscription.formattedTitle(context))
                    iconDescriptionButton.setDescription(subscription.formattedDescription(context))
                }
                TV_LAYOUT -> (targetButton as? TvIasActionView)?.let { actionView ->
                    actionView.setTitle(subscription.formattedTitle(context))
                    actionView.setDescription(subscription.formattedDescription(context))
                }
            }

            // Storing the id here is what lets onButtonPressed put the chosen subscription id into
            // Monthly or Yearly.
            targetButton?.tag = subscription.id
            targetButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Monthly and Yearly carry the subscription id of the plan that was chosen, and every other
     * case carries no data.
     */
    sealed class Option {
        object FreeAccount : Option()
        class Monthly(val subscriptionId: String) : Option()
        class Yearly(val subscriptionId: String) : Option()
        object SignIn : Option()
        object ShowTermsAndPrivacy : Option()
        object Contact : Option()
    }
}
