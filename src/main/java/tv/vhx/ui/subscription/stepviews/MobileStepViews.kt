/*
 * Phone layouts for the steps of the subscription flow. Each is an AbstractStepView that inflates
 * its own layout in createContentView, sets its title, and passes the user's choices to a listener
 * as a sealed Option or enum value. The listener setters and property setters look views up by id,
 * so they need the content layout to be inflated first. Typed text is read through the shared text
 * helper only when a button is clicked.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import tv.vhx.R
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.utils.formattedDescription

// The phone steps of the subscription flow (the TV has its own views for these steps).

private fun AbstractStepView.text(id: Int) = findViewById<EditText>(id).text.toString()

/** Phone: the e-mail to sign in with. */
class SignInStepView(context: Context) : AbstractStepView(context) {
    // Nullable, so when the layout has no continue button, setOnDoneWithEmail attaches nothing.
    val continueButton: View? get() = findViewById(R.id.sign_in_continue)

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.subscription_sign_in_layout, container)
        titleTextView.setText(R.string.subscription_sign_in)
    }

    // A blank or whitespace-only e-mail reaches the listener as null; any other text is passed as
    // typed, without trimming.
    fun setOnDoneWithEmail(listener: (String?) -> Unit) = continueButton?.setOnClickListener { listener(text(R.id.sign_in_email).ifBlank { null }) }
}

/** Phone: the password of a known e-mail, or a magic link instead, or the forgotten-password page. */
class SignInPasswordStepView(context: Context) : AbstractStepView(context) {
    /**
     * Of these choices, only SignInWithPassword carries data: the password as typed.
     */
    sealed class Option {
        class SignInWithPassword(val password: String) : Option()
        object SignInWithMagicLink : Option()
        object ForgotPassword : Option()
    }

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.subscription_sign_in_password_layout, container)
        titleTextView.setText(R.string.subscription_sign_in)
    }

    fun setOnOptionSelected(listener: (Option) -> Unit) {
        // The password is read when the button is clicked and may be empty.
        findViewById<View>(R.id.sign_in_password_continue).setOnClickListener { listener(Option.SignInWithPassword(text(R.id.sign_in_password))) }
        findViewById<View>(R.id.sign_in_magic_link).setOnClickListener { listener(Option.SignInWithMagicLink) }
        findViewById<View>(R.id.sign_in_forgot_password).setOnClickListener { listener(Option.ForgotPassword) }
    }
}

/** Phone: a new account's e-mail and password. */
class NewAccountStepView(context: Context) : AbstractStepView(context) {
    /**
     * This view's own buttons send CreateAccount, SignIn and ShowTermsAndPrivacy.
     */
    sealed class Option {
        object ShowTermsAndPrivacy : Option()
        object ShowPrivacy : Option()
        object Contact : Option()
        class ContinueAndSendEmail(val email: String) : Option()
        class ContinueGuest(val email: String) : Option()
        object SignIn : Option()
        class CreateAccount(val subscriptionUser: SubscriptionUser) : Option()
    }

    /**
     * Read at click time, so the listener can be set or replaced after the content exists; while
     * it is null, clicks do nothing.
     */
    var onSelectedOption: ((Option) -> Unit)? = null

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.subscription_new_account_layout, container)
        titleTextView.setText(R.string.tv_subscription_account_title)
        findViewById<View>(R.id.new_account_create).setOnClickListener {
            // Builds the user from the e-mail and password fields exactly as typed, without
            // checking either.
            onSelectedOption?.invoke(Option.CreateAccount(SubscriptionUser(email = text(R.id.new_account_email), password = text(R.id.new_account_password))))
        }
        findViewById<View>(R.id.new_account_sign_in).setOnClickListener { onSelectedOption?.invoke(Option.SignIn) }
        findViewById<View>(R.id.new_account_terms).setOnClickListener { onSelectedOption?.invoke(Option.ShowTermsAndPrivacy) }
    }
}

/** Phone: the account and plan about to be bought. */
class ConfirmAccountStepView(context: Context) : AbstractStepView(context) {
    sealed class Option {
        object EditSubscription : Option()
        object EditAccount : Option()
        object Subscribe : Option()
    }

    var subscription: Subscription? = null
        set(value) {
            field = value
            // Shows the plan's formatted description, and a null plan clears the text.
            findViewById<TextView>(R.id.confirm_plan).text = value?.formattedDescription(context)
        }

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.subscription_confirm_account_layout, container)
        titleTextView.setText(R.string.subscription_subscribe)
    }

    fun setAccountInfo(user: SubscriptionUser?) {
        // A null user clears the account line.
        findViewById<TextView>(R.id.confirm_account).text = user?.email
    }

    fun setOnSelectedOption(listener: (Option) -> Unit) {
        findViewById<View>(R.id.confirm_change_plan).setOnClickListener { listener(Option.EditSubscription) }
        findViewById<View>(R.id.confirm_not_you).setOnClickListener { listener(Option.EditAccount) }
        findViewById<View>(R.id.confirm_subscribe).setOnClickListener { listener(Option.Subscribe) }
    }
}

/** Phone: waiting for the user to open the magic link sent by e-mail. */
class MagicLinkStepView(context: Context) : AbstractStepView(context) {
    /**
     * The three stages of sending the magic link; the resend button reflects them in setState.
     */
    enum class State { WAITING_EMAIL, SENDING_EMAIL, EMAIL_SENT }
    enum class Option { RESEND_EMAIL, OPEN_EMAIL_APP }

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.subscription_magic_link_layout, container)
    }

    fun setState(state: State) {
        // Only WAITING_EMAIL enables resend, so it stays disabled while the e-mail is being sent
        // and after it has been sent.
        findViewById<View>(R.id.magic_link_resend).isEnabled = state == State.WAITING_EMAIL
    }

    fun setTargetEmail(email: String?) {
        // The title becomes the instruction text with the target e-mail filled into its format
        // argument.
        titleTextView.text = context.getString(R.string.subscription_waiting_magic_link_instructions, email)
    }

    fun setOnSelectedOption(listener: (Option) -> Unit) {
        findViewById<View>(R.id.magic_link_resend).setOnClickListener { listener(Option.RESEND_EMAIL) }
        findViewById<View>(R.id.magic_link_open_email).setOnClickListener { listener(Option.OPEN_EMAIL_APP) }
    }
}
