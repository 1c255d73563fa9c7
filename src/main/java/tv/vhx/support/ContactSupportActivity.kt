/*
 * Collects a support request from a user (name, email, issue category and free-text details) and
 * files it as a Zendesk ticket. The form is set up in onCreate, saved and restored across
 * recreation, and watched by Rx text-change streams that run from onResume until onStop. Each
 * field has its own validator, and validateFields chains them. Field checks run quietly to dim or
 * brighten the Send button, or loudly with error text and focus when the button is pressed.
 * sendRequest only runs once every field passes, and closes the screen when Zendesk reports
 * success.
 */
package tv.vhx.support

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function4
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import kotlinx.android.synthetic.main.activity_support_contact.*

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.applyTheme
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.ui.theme.ThemeManager

import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.CreateRequest
import zendesk.support.CustomField
import zendesk.support.Request
import zendesk.support.Support

class ContactSupportActivity : AppCompatActivity() {

    //
    // PROPERTIES
    //

    private val disposables = CompositeDisposable()
    /**
     * Display labels for the issue picker; paired by index with issueValues, so both resource
     * arrays must have the same length and order.
     */
    private val issues by lazy { resources.getStringArray(R.array.vimeo_zendesk_issue_categories) }
    /**
     * Values sent to Zendesk for the chosen issue; issueField.tag holds the entry at the same
     * index as the label shown in issueField.
     */
    private val issueValues by lazy { resources.getStringArray(R.array.vimeo_zendesk_issue_category_values) }

    companion object {
        private const val KEY_NAME = "key_name"
        private const val KEY_EMAIL = "key_email"
        private const val KEY_ISSUE = "key_issue"
        private const val KEY_ISSUE_VALUE = "key_issue_value"
        private const val KEY_DETAILS = "key_details"
    }

    /**
     * The Zendesk SDK is initialised here before any request can be built, so sendRequest depends
     * on this having run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyTheme()

        if (Device.type == Device.Type.PHONE)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.activity_support_contact)

        // Init zendesk SDK
        val zendeskUrl = getString(R.string.zendesk_url)
        val zendeskAppId = getString(R.string.zendesk_app_id)
        val zendeskOauthClientId = getString(R.string.zendesk_oauth_client_id)
        Zendesk.INSTANCE.init(this, zendeskUrl, zendeskAppId, zendeskOauthClientId)
        Support.INSTANCE.init(Zendesk.INSTANCE)

        // Prefill email, name
        if (VHXApplication.preferences.isLoggedIn) {
            nameField.setText(VHXApplication.preferences.userName)
            emailField.setText(VHXApplication.preferences.userEmail)
            // For a signed-in user the account email is fixed and greyed out, while the prefilled
            // name stays editable.
            emailField.isEnabled = false
            emailField.setTextColor(ThemeManager.getAttributeColor(this, R.attr.secondaryTextColor))
        }

        // Set close button behavior
        closeButton.setOnClickListener { finish() }

        // Set Issue Area click listener
        issueClickArea.setOnClickListener { showIssueListDialog() }

        // Send request when button is clicked
        sendButton.setOnClickListener {
            if (validateFields()) {
                sendRequest()
            }
        }
    }

    /**
     * Runs after onStart and before onResume, so the restored text is in place before the Rx
     * subscriptions attach.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState?.let { bundle ->
            nameField.setText(bundle.getString(KEY_NAME))
            emailField.setText(bundle.getString(KEY_EMAIL))
            // The tag is only restored when one was saved, so a form with no issue chosen keeps a
            // null tag and still fails validateIssue.
            if (bundle.containsKey(KEY_ISSUE_VALUE)) {
                issueField.tag = bundle.getString(KEY_ISSUE_VALUE)
            }
            issueField.setText(bundle.getString(KEY_ISSUE))
            detailsField.setText(bundle.getString(KEY_DETAILS))
        }
    }

    /**
     * The subscriptions are made here and cleared in onStop, so the form is only watched while the
     * screen is in the foreground.
     */
    override fun onResume() {
        super.onResume()

        // Observe for text changes
        RxTextView.afterTextChangeEvents(nameField).skipInitialValue().subscribeBy(
            onNext = { validateName() },
            onError = { /* no-op */ }
        ).addTo(disposables)

        RxTextView.afterTextChangeEvents(emailField).skipInitialValue().subscribeBy(
            onNext = { validateEmail() },
            onError = { /* no-op */ }
        ).addTo(disposables)

        RxTextView.afterTextChangeEvents(issueField).skipInitialValue().subscribeBy(
            onNext = { validateIssue() },
            onError = { /* no-op */ }
        ).addTo(disposables)

        // Changes that leave details blank are filtered out, so clearing the text never shows the
        // details error; that error only appears through validateFields when Send is pressed.
        RxTextView.afterTextChangeEvents(detailsField)
            .skipInitialValue()
            .filter { it.editable()?.isBlank() == false }
            .subscribeBy(
                onNext = { validateDetails() },
                onError = { /* no-op */ }
            ).addTo(disposables)

        // Observe for overall form validity and change the Send button opacity
        Observable.combineLatest(
            RxTextView.afterTextChangeEvents(nameField),
            RxTextView.afterTextChangeEvents(emailField),
            RxTextView.afterTextChangeEvents(issueField),
            RxTextView.afterTextChangeEvents(detailsField),
            Function4<
                TextViewAfterTextChangeEvent,
                TextViewAfterTextChangeEvent,
                TextViewAfterTextChangeEvent,
                TextViewAfterTextChangeEvent,
                Boolean
                > { _, _, _, _ ->
                validateFields(false)
            }
        ).subscribeBy(
            onNext = { valid -> sendButton.setAlpha(if (valid) 1.0F else 0.6F)},
            onError = { /* no-op */ }
        ).addTo(disposables)
    }

    /**
     * The issue's display text and its hidden tag value are saved under separate keys, and the tag
     * only when one is set.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_NAME, nameField.text.toString())
        outState.putString(KEY_EMAIL, emailField.text.toString())
        outState.putString(KEY_ISSUE, issueField.text.toString())
        issueField?.tag?.let {
            outState.putString(KEY_ISSUE_VALUE, it.toString())
        }
        outState.putString(KEY_DETAILS, detailsField.text.toString())
    }

    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    /**
     * Picking an entry sets the tag before the text, so the text-change listener on issueField
     * already sees the matching value when it runs validateIssue. For example, choosing index 2
     * stores issueValues[2] as the tag and shows issues[2].
     */
    private fun showIssueListDialog() {
        AlertDialog.Builder(this, R.style.ThemedDialog)
            .setTitle(getString(R.string.text_support_select_issue))
            .setItems(issues) { _, which ->
                issueField.tag = issueValues[which]
                issueField.setText(issues[which])
                issueLayout.hint = getString(R.string.hint_support_issue)
                detailsField.requestFocus()
            }
            .setOnCancelListener {
                // When the dialog is dismissed without a pick and the issue is still invalid, the
                // error is shown and the hint is reset.
                if (!validateIssue()) {
                    issueLayout.hint = getString(R.string.hint_support_issue)
                }
            }
            .show()
    }

    /**
     * Sets the user's name and email as an anonymous Zendesk identity, then builds and submits a
     * ticket. If no request provider is available, nothing is sent and no progress is shown.
     */
    private fun sendRequest() {
        // Set anonymous identity
        val name = nameField.text.toString()
        val email = emailField.text.toString()
        val identity = AnonymousIdentity.Builder()
            .withEmailIdentifier(email)
            .withNameIdentifier(name)
            .build()
        Zendesk.INSTANCE.setIdentity(identity)

        // Create support request
        val requestProvider = Support.INSTANCE.provider()?.requestProvider()
        val request = CreateRequest()

        // Add ticket subject
        val bugTag = if (VHXApplication.isUsingQaServer()) "[TEST] " else ""
        // The resource format string receives the app version and the user's name, in that order.
        // A QA server adds the "[TEST] " prefix in front of it.
        val subject = String.format(getString(R.string.contact_support_subject_text), VHXApplication.version, name)
        request.subject = "$bugTag$subject"

        // Add ticket description
        request.description = detailsField.text.trimStart().toString()

        // Add custom system info fields
        val systemInfo = listOf(
            CustomField(360016862014L, issueField?.tag?.toString()), // Issue Category
            CustomField(360016861634L, Branded.getName()), // Application
            CustomField(360018110293L, Branded.siteId), // Site Id
            CustomField(360017104353L, "customer_android_app"), // Platform
            CustomField(360019303873L, VHXApplication.preferences.isLoggedIn), // Logged in
            CustomField(360021407693L, VHXApplication.version), // App Version
            CustomField(360021407994L, Build.MANUFACTURER.capitalize() + " " + Build.MODEL), // Device
            CustomField(360021408014L, "Android ${Build.VERSION.RELEASE}") // OS Version
        )
        // The category field sends the raw tag value from issueValues, not the display label.
        request.customFields = systemInfo

        // Send request
        requestProvider?.apply {
            // The call returns before Zendesk answers, so the progress overlay is shown
            // afterwards. onError hides the overlay again so the user can retry, and onSuccess
            // closes the screen instead.
            createRequest(request, object : ZendeskCallback<Request>() {
                override fun onSuccess(request: Request?) {
                    finish()
                    Toast.makeText(this@ContactSupportActivity, R.string.text_support_request_sent, Toast.LENGTH_SHORT).show()
                }

                override fun onError(error: ErrorResponse?) {
                    progressLayout.visibility = View.GONE
                    Toast.makeText(this@ContactSupportActivity, R.string.error_support_send_request, Toast.LENGTH_SHORT).show()
                }
            })

            progressLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The lambda ignores its argument and reads nameField directly. Any non-blank name passes.
     */
    private fun validateName(showError: Boolean = true): Boolean {
        val isValid = { _: String -> !nameField.text.isNullOrBlank() }

        return validateField(nameLayout, isValid, showError, R.string.error_support_name)
    }

    /**
     * Uses Android's built-in email pattern on the text of emailLayout's edit field.
     */
    private fun validateEmail(showError: Boolean = true): Boolean {
        val isValid = { emailString: String -> Patterns.EMAIL_ADDRESS.matcher(emailString).matches() }

        return validateField(emailLayout, isValid, showError, R.string.error_support_email)
    }

    /**
     * Both the visible label and the hidden tag must belong to the known arrays, so text typed or
     * restored without a matching tag fails.
     */
    private fun validateIssue(showError: Boolean = true): Boolean {
        val isValid = { issueName: String ->
            issues.contains(issueName) && issueValues.contains(issueField?.tag)
        }

        // The keyboard flag is false because the issue is picked from a dialog, not typed.
        return validateField(issueLayout, isValid, showError, R.string.text_support_select_issue, false)
    }

    /**
     * Runs the given predicate on the layout's text. With showError false it only reports the
     * result, with no UI changes. With showError true it sets or clears the layout's error, and on
     * failure it moves focus and opens the keyboard when the flag allows and the field is not
     * already focused.
     */
    private fun validateField(
        layout: TextInputLayout,
        valid: (String) -> Boolean,
        showError: Boolean,
        @StringRes errorRes: Int,
        showKeyBoard: Boolean = true
    ): Boolean {
        val isValid = valid(layout.editText?.text.toString())

        if (showError) {
            if (!isValid) {
                layout.editText?.let{
                    if (!it.hasFocus() && showKeyBoard) {
                        layout.editText?.requestFocus()
                        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                    }
                }
            }
            layout.error = if (!isValid) getString(errorRes) else null
        }

        return isValid
    }

    /**
     * Details sit under a separate label rather than a TextInputLayout, so the error is shown by
     * recolouring and rewording that label instead of calling validateField.
     */
    private fun validateDetails(showError: Boolean = true): Boolean {
        val hasDetails = !detailsField.text.isNullOrBlank()

        if (showError) {
            if (!hasDetails) {
                detailsLabel.setTextColor(ContextCompat.getColor(this@ContactSupportActivity, R.color.error_color))
                detailsLabel.text = getString(R.string.error_support_details)
                detailsField.requestFocus()
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
            else {
                detailsLabel.setTextColor(ThemeManager.getAttributeColor(this@ContactSupportActivity, R.attr.secondaryTextColor))
                detailsLabel.text = getString(R.string.text_support_details)
            }
        }

        return hasDetails
    }

    /**
     * && stops at the first failing field, so only that field shows an error and takes focus. For
     * example, with a blank name, email, issue and details are not checked and their error states
     * stay as they were.
     */
    private fun validateFields(showError: Boolean = true): Boolean {
        return validateName(showError) && validateEmail(showError) && validateIssue(showError) && validateDetails(showError)
    }
}
