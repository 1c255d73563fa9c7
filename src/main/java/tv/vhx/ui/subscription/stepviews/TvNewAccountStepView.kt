/*
 * Builds the TV step where a new subscriber enters an email and password, then chooses whether to
 * receive marketing email. The same three action views are reused across three modes (fields,
 * marketing options, email recognized), and the `mode` field records which one is showing so that
 * `onBackPressed` can return to the fields view. An Rx stream combines edits from both inputs to
 * enable the continue button only while the input is valid. The chosen result leaves the view only
 * through the `onSelectedOption` callback, either as an account to create or as a request to sign
 * in.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.subscribeBy

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.subscription.Password
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.extension.fadeIn
import tv.vhx.extension.hideKeyboard
import tv.vhx.extension.isEmail
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.util.Branded

class TvNewAccountStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    AbstractStepView(context, attrs, defStyle) {

    /**
     * Holds the validation subscription made in `createContentView`, which is released in
     * `onDetachedFromWindow`.
     */
    private var disposable: Disposable? = null

    private lateinit var emailActionView: TvIasActionView
    private lateinit var passwordActionView: TvIasActionView
    private lateinit var continueActionView: TvIasActionView
    private lateinit var textViewTermsAndPrivacy: TextView

    var subscription: Subscription? = null

    /**
     * Holds one of the three companion constants; each `setup…View` method sets it first, and
     * `onBackPressed` reads it.
     */
    private var mode =
        EMAIL_PASSWORD_FIELDS

    /**
     * Inflates the layout, then wires the editor actions, validation, focus animation and click
     * handling before showing the fields mode, so all views must be found before any listener that
     * uses them runs.
     */
    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.tv_subscription_new_account_layout, container)

        emailActionView = findViewById(R.id.new_account_email_field)
        passwordActionView = findViewById(R.id.new_account_password_field)
        continueActionView = findViewById(R.id.new_account_continue_button)

        // The email input starts with the last saved email, and the SPACE filter is applied to
        // what the user types.
        emailActionView.findViewById<AppCompatEditText>(R.id.input).apply {
            setText(VHXApplication.preferences.subscriptionEmail)
            filters = arrayOf(TvIasActionView.InputFilters.SPACE)
            setOnEditorActionListener { _, _, _ ->
                VHXApplication.preferences.subscriptionEmail = this.text.toString()
                // Focus moves only after `KEYBOARD_DISMISS_DELAY` (150 ms), giving the keyboard
                // time to hide before the next view takes focus.
                passwordActionView.postDelayed({ passwordActionView.requestFocus() }, KEYBOARD_DISMISS_DELAY)
                hideKeyboard()
                return@setOnEditorActionListener true
            }
        }

        passwordActionView.findViewById<AppCompatEditText>(R.id.input).apply {
            setOnEditorActionListener { _, _, _ ->
                continueActionView.postDelayed({ continueActionView.requestFocus() }, KEYBOARD_DISMISS_DELAY)
                hideKeyboard()
                return@setOnEditorActionListener true
            }
        }

        textViewTermsAndPrivacy = findViewById(R.id.new_account_tos_text)

        // Disable continue button by default
        continueActionView.isEnabled = false
        // The button is made unfocusable as well as disabled, so D-pad navigation cannot land on
        // it until validation passes.
        continueActionView.isFocusable = false

        // Add email/pwd listeners for validation
        val emailChangeEvents = RxTextView.textChangeEvents(emailActionView.findViewById(R.id.input))
        val passwordChangeEvents = RxTextView.textChangeEvents(passwordActionView.findViewById(R.id.input))

        val continueAllowed = Observable.combineLatest(
            emailChangeEvents,
            passwordChangeEvents,
            BiFunction<TextViewTextChangeEvent, TextViewTextChangeEvent, Boolean> { email, pwd ->
                email.text().toString().isEmail() && (!Branded.hasPassword || Password.isValidPassword(pwd.text().toString()))
            }
        )

        // `onNext` sets enabled and focusable together, keeping the two states in step; errors are
        // swallowed, so the button simply keeps its last state.
        disposable = continueAllowed.subscribeBy(
            onNext = {
                continueActionView.isEnabled = it
                continueActionView.isFocusable = it
            },
            onError = {
                // validation errors are ignored
            }
        )

        val margin = resources.getDimension(R.dimen.margin_16dp)

        // The first time the button gains focus while the terms text is still at alpha 0, the
        // button slides up by the text height plus the margin, then the text fades in. For
        // example, a 40 px text with a 16 px margin gives a translationY of -56.
        continueActionView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && textViewTermsAndPrivacy.alpha == 0f) {
                continueActionView.animate()
                    .translationY(-(textViewTermsAndPrivacy.height + margin))
                    .withEndAction {
                        textViewTermsAndPrivacy.fadeIn()
                    }.start()
            }
        }

        // Saves the typed email before switching modes, because the email recognized view later
        // shows the saved value rather than the field's text.
        continueActionView.setOnClickListener {
            VHXApplication.preferences.subscriptionEmail = emailActionView.findViewById<AppCompatEditText>(R.id.input).text.toString()
            AnalyticsClient.sendEvent(AnalyticsClient.Event.COMMUNICATIONS_CONFIRMATION_VIEW)
            updateActionButtons {
                this.setupMarketingOptionsView()
            }
        }

        setupEmailPasswordFieldsView()

        textViewTermsAndPrivacy.text = getSpannableTermsAndPrivacyString()
    }

    /**
     * Receives the user's final choice: `CreateAccount` with the entered details, or `SignIn`.
     */
    var onSelectedOption: ((NewAccountStepView.Option) -> Unit)? = null

    /**
     * Reads the input's current text on each access, so the value is whatever the field holds at
     * call time, even after the field is made uneditable.
     */
    val email: String get() = emailActionView.findViewById<AppCompatEditText>(R.id.input).text.toString()

    val password: String get() = passwordActionView.findViewById<AppCompatEditText>(R.id.input).text.toString()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        disposable?.dispose()
    }

    /**
     * Restores the entry mode; `onBackPressed` also calls it to undo either of the other two
     * modes.
     */
    fun setupEmailPasswordFieldsView() {
        mode =
            EMAIL_PASSWORD_FIELDS

        titleTextView.setText(R.string.tv_subscription_account_title)

        subscription?.run {
            val desc = context.getString(R.string.tv_subscription_account_description)
            // Any subscription whose id matches neither branded plan gets an empty period string
            // in the description.
            val period = when (this.id) {
                Branded.monthlySubscriptionId -> context.getString(R.string.subscription_confirm_monthly)
                Branded.yearlySubscriptionId -> context.getString(R.string.subscription_confirm_annual)

                else -> ""
            }
            descriptionTextView.text = String.format(desc, this.price, period)
        } ?: run {
            descriptionTextView.text = ""
        }

        continueActionView.visibility = View.VISIBLE
        textViewTermsAndPrivacy.visibility = View.VISIBLE
        continueActionView.requestFocus()

        emailActionView.isEditable = true
        passwordActionView.isEditable = true
        // INVISIBLE, not GONE, keeps the password field's space in the layout, so the other views
        // do not shift.
        passwordActionView.visibility = if (!Branded.hasPassword) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Reuses the email and password views as the "agree" and "disagree" buttons; the text typed
     * into them is kept, and `onMarketingOptionSelected` reads it.
     */
    internal fun setupMarketingOptionsView() {
        mode = MARKETING_OPTIONS

        titleTextView.setText(R.string.tv_subscription_account_marketing_title)
        descriptionTextView.text = context.getString(R.string.subscription_account_marketing_opt_in, Branded.name)

        textViewTermsAndPrivacy.visibility = View.INVISIBLE
        passwordActionView.isEditable = false
        passwordActionView.visibility = View.VISIBLE

        emailActionView.isEditable = false
        continueActionView.visibility = View.INVISIBLE

        emailActionView.run {
            isEditable = false
            title = context.getString(R.string.tv_subscription_account_marketing_opt_in_agree)
            setOnClickListener {
                onMarketingOptionSelected(true)
            }
        }

        passwordActionView.run {
            isEditable = false
            title = context.getString(R.string.tv_subscription_account_marketing_opt_in_disagree_5_0)
            setOnClickListener {
                onMarketingOptionSelected(false)
                // Only the disagree path sends the opt-out analytics event.
                AnalyticsClient.sendEvent(AnalyticsClient.Event.COMMUNICATIONS_CONFIRMATION_OPT_OUT)
            }
        }
    }

    /**
     * Builds the user from the live field values together with the chosen opt-in flag, then hands
     * it to the callback; nothing happens if no callback is set.
     */
    private fun onMarketingOptionSelected(marketingOptIn: Boolean) {
        val user = SubscriptionUser(
            email = email,
            password = password,
            marketingOptIn = marketingOptIn
        )
        onSelectedOption?.invoke(NewAccountStepView.Option.CreateAccount(user))
    }

    /**
     * Offers a choice between signing in with the saved email and starting a new account.
     */
    fun setupEmailRecognizedView() {
        mode = EMAIL_RECOGNIZED

        titleTextView.setText(R.string.tv_subscription_email_recognized)
        descriptionTextView.text = VHXApplication.preferences.subscriptionEmail
        textViewTermsAndPrivacy.visibility = View.INVISIBLE
        passwordActionView.isEditable = false
        passwordActionView.visibility = View.VISIBLE

        emailActionView.isEditable = false
        continueActionView.visibility = View.INVISIBLE

        emailActionView.run {
            isEditable = false
            title = context.getString(R.string.tv_sign_in)
            setOnClickListener {
                onSelectedOption?.invoke(NewAccountStepView.Option.SignIn)
            }
        }

        passwordActionView.run {
            isEditable = false
            title = context.getString(R.string.tv_sign_in_step_create_new_account)
            // Creating a new account clears the saved email and both inputs, then calls
            // `onBackPressed`. Because `mode` is `EMAIL_RECOGNIZED` at this point, that call
            // returns to the fields view.
            setOnClickListener {
                VHXApplication.preferences.subscriptionEmail = null

                emailActionView.findViewById<AppCompatEditText>(R.id.input).text?.clear()
                passwordActionView.findViewById<AppCompatEditText>(R.id.input).text?.clear()

                onBackPressed()
            }
        }
    }

    /**
     * Fills the terms template with the continue button's label and the two link titles, then
     * makes each title white and bold.
     */
    private fun getSpannableTermsAndPrivacyString(): SpannableString {
        val termsAndPrivacyString = context.getString(R.string.tv_subscription_terms_text)

        // The button's own label is inserted so the sentence names exactly what the user presses.
        val continueButtonTitle: CharSequence = continueActionView.text
        val termsOfUse = context.getString(R.string.terms_of_use)
        val privacyPolicy = context.getString(R.string.privacy_policy_activity_title)

        val termsAndPrivacy = String.format(
                termsAndPrivacyString,
                continueButtonTitle,
                termsOfUse,
                privacyPolicy)

        val termsAndPrivacySpannableString = SpannableString(termsAndPrivacy)

        val whiteColor: Int = VHXApplication.getColor(R.color.white)

        // `indexOf` finds only the first occurrence of each title, so the spans cover that
        // occurrence.
        val indexOfTermsOfUseString = termsAndPrivacy.indexOf(termsOfUse)
        val indexOfPrivacyPolicyString = termsAndPrivacy.indexOf(privacyPolicy)

        termsAndPrivacySpannableString.setSpan(
                ForegroundColorSpan(whiteColor),
                indexOfTermsOfUseString,
                indexOfTermsOfUseString + termsOfUse.length,
                0)

        termsAndPrivacySpannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                indexOfTermsOfUseString,
                indexOfTermsOfUseString + termsOfUse.length,
                0)

        termsAndPrivacySpannableString.setSpan(
            ForegroundColorSpan(whiteColor),
            indexOfPrivacyPolicyString,
            indexOfPrivacyPolicyString + privacyPolicy.length,
            0)

        termsAndPrivacySpannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            indexOfPrivacyPolicyString,
            indexOfPrivacyPolicyString + privacyPolicy.length,
            0)

        return termsAndPrivacySpannableString
    }

    /**
     * Returns true when it handled the back press by going back to the fields view. In fields mode
     * it returns false, leaving the back press to the caller.
     */
    fun onBackPressed(): Boolean {
        return when (mode) {
            MARKETING_OPTIONS,
            EMAIL_RECOGNIZED -> {
                updateActionButtons {
                    this.setupEmailPasswordFieldsView()
                    continueActionView.requestFocus()
                }

                return true
            }
            else -> false
        }
    }

    companion object {
        /**
         * The delay is in milliseconds and is used by both `postDelayed` calls.
         */
        const val KEYBOARD_DISMISS_DELAY = 150L
        const val EMAIL_PASSWORD_FIELDS = 0
        const val MARKETING_OPTIONS = 1
        const val EMAIL_RECOGNIZED = 2
    }
}
