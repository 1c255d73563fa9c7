/*
 * Runs a sign-in step where the user enters an email and a password, using two editable action
 * rows and a continue row. On construction, setupViews attaches listeners and fills the email from
 * saved preferences, then showSignInView sets the texts and the continue row's first enabled
 * state. Keyboard actions move focus from email to password to continue, and every text change
 * re-checks whether continue may be enabled. Pressing continue validates both fields and either
 * shows an error dialog, which restores the action buttons when dismissed, or passes the
 * credentials to onContinueButtonPressed.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.extension.addOnTextChangedListener
import tv.vhx.extension.hideKeyboard
import tv.vhx.extension.isEmail
import tv.vhx.tv.browse.TvFullScreenDialog
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.util.Device

class SignInEmailPasswordStepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AbstractStepView(context, attrs, defStyleAttr) {

    companion object {
        const val MOBILE_LAYOUT = 0
        val TV_LAYOUT = R.layout.tv_subscription_sign_in_email_password_layout
        /**
         * Delay in milliseconds before focus moves on, so hideKeyboard, called right after
         * posting, runs before the next row takes focus.
         */
        const val KEYBOARD_DISMISS_DELAY = 150L
        const val PASSWORD_MIN_LENGTH = 6
    }

    /**
     * Each row is looked up once when the view is built; a row missing from the layout stays null,
     * and every use below allows for that.
     */
    internal val emailActionView: TvIasActionView? = findViewById(R.id.signin_email)
    internal val passwordActionView: TvIasActionView? = findViewById(R.id.signin_password)
    internal val continueActionView: TvIasActionView? = findViewById(R.id.signin_continue)

    var onContinueButtonPressed: ((email: String, password: String) -> Unit)? = null
    var onSignInWithActivationLinkPressed: (() -> Unit)? = null
    var subscriptionManager: SubscriptionManager? = null

    /**
     * setupViews runs first so the text listeners and prefilled email exist before showSignInView
     * computes the continue row's initial state.
     */
    init {
        setupViews()
        showSignInView()
    }

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, getLayoutResourceId(), container)
    }

    private fun getLayoutResourceId(): Int {
        return when (Device.type) {
            Device.Type.TV -> TV_LAYOUT
            else -> MOBILE_LAYOUT
        }
    }

    private fun setupViews() {

        emailActionView?.apply {
            findViewById<AppCompatEditText>(R.id.input)?.apply {
                setText(VHXApplication.preferences.subscriptionEmail)
                filters = arrayOf(TvIasActionView.InputFilters.SPACE)
                imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_FULLSCREEN
                passwordActionView?.let {
                    nextFocusDownId = it.id
                }
                // Saves the typed email, hides the keyboard and moves focus to the password row
                // after the delay; returning true marks the IME action as handled.
                setOnEditorActionListener { _, _, _ ->
                    saveSubscriptionEmail()
                    passwordActionView?.postDelayed({
                        passwordActionView?.requestFocus()
                    }, KEYBOARD_DISMISS_DELAY)
                    hideKeyboard()
                    true
                }
                addOnTextChangedListener { _, _, _, _ ->
                    updateContinueButtonState()
                }
            }
        }
        passwordActionView?.findViewById<AppCompatEditText>(R.id.input)?.apply {
            imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_FULLSCREEN
            emailActionView?.let {
                nextFocusUpId = it.id
            }
            // Same pattern as the email row, but focus goes to continue and nothing is saved.
            setOnEditorActionListener { _, _, _ ->
                continueActionView?.postDelayed({
                    continueActionView?.requestFocus()
                }, KEYBOARD_DISMISS_DELAY)
                hideKeyboard()
                true
            }
            addOnTextChangedListener { _, _, _, _ ->
                updateContinueButtonState()
            }
        }
        continueActionView?.setOnClickListener {
            // All work happens inside hideActionButtons' callback, so the loading state and
            // validation start only once it calls back.
            hideActionButtons {
                showLoading()

                // If a row or its input is missing, the safe call yields null and toString() turns
                // it into the string "null", not an empty string.
                val email = emailActionView?.findViewById<AppCompatEditText>(R.id.input)?.text.toString()
                val password = passwordActionView?.findViewById<AppCompatEditText>(R.id.input)?.text.toString()

                // Email format is checked before password length, and only when both pass are the
                // credentials handed on; both dialogs keep the typed password because
                // clearPassword is false.
                when {
                    !email.isEmail() -> {
                        showErrorDialog(false) {
                            setTitle(R.string.subscription_invalid_email)
                            setupCancelButton(R.string.tv_try_different_email_text) {
                                // Do nothing
                            }
                        }
                    }

                    !passwordActionView.getHasMinimumLength() -> {
                        showErrorDialog {
                            setTitle(R.string.subscription_invalid_password)
                            setupCancelButton(R.string.try_again) {
                                // Do nothing
                            }
                        }
                    }
                    else -> {
                        onContinueButtonPressed?.invoke(email, password)
                    }
                }
            }
        }
    }

    private fun showSignInView() {
        titleTextView.text = context.getString(R.string.subscription_sign_in)
        descriptionTextView.text = context.getString(R.string.tv_sign_in_mode_step_password_title)
        emailActionView?.setEditable(true)
        passwordActionView?.setEditable(true)
        continueActionView?.apply {
            visibility = View.VISIBLE
            updateContinueButtonState()
        }
    }

    internal fun saveSubscriptionEmail() {
        VHXApplication.preferences.subscriptionEmail = emailActionView?.findViewById<AppCompatEditText>(R.id.input)?.text.toString()
    }

    /**
     * A null row, missing input or null text counts as length 0, so it fails; "12345" gives 5 < 6
     * and false, "123456" gives true.
     */
    private fun TvIasActionView?.getHasMinimumLength(): Boolean {
        val editText = this?.findViewById<AppCompatEditText>(R.id.input)
        val editable = editText?.text
        val length = if (this != null && editText != null && editable != null) editable.length else 0
        return length >= PASSWORD_MIN_LENGTH
    }

    /**
     * Focusability follows the enabled state, so D-pad focus cannot land on a disabled continue
     * row.
     */
    private fun updateContinueButtonState() {
        val enabled = emailActionView.getHasMinimumLength() &&
            passwordActionView.getHasMinimumLength()
        continueActionView?.isEnabled = enabled
        continueActionView?.isFocusable  = enabled
    }

    /**
     * Clears loading before showing, then on dismiss optionally empties and refocuses the password
     * before showActionButtons. subscriptionManager must be set and its context must be a
     * TvHomeActivity, or the cast throws.
     */
    fun showErrorDialog(clearPassword: Boolean = false, setup: TvFullScreenDialog.() -> Unit) {
        hideLoading()
        TvFullScreenDialog().apply(setup)
            .setOnDismissListener {
                if (clearPassword) {
                    passwordActionView?.findViewById<AppCompatEditText>(R.id.input)?.text?.clear()
                    passwordActionView?.requestFocus()
                }
                showActionButtons()
            }
            .show(((subscriptionManager?.context) as TvHomeActivity).supportFragmentManager)
    }
}
