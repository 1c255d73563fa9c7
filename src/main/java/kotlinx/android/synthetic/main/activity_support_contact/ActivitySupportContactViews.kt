/*
 * Each property runs findViewById on every read and caches nothing, so a caller that reads a view
 * often should keep it in a local variable. Each lookup searches the Activity's current content
 * view, so the properties only work once that layout is set.
 */
package kotlinx.android.synthetic.main.activity_support_contact

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import tv.vhx.R

// The views of layout activity_support_contact, looked up in an Activity (what Kotlin's Android Extensions generated).
val Activity.closeButton: View get() = findViewById(R.id.closeButton)
/**
 * The name, email and issue fields each have a TextInputLayout property beside them; each one is
 * looked up by its own id.
 */
val Activity.nameLayout: TextInputLayout get() = findViewById(R.id.nameLayout)
val Activity.nameField: EditText get() = findViewById(R.id.nameField)
val Activity.emailLayout: TextInputLayout get() = findViewById(R.id.emailLayout)
val Activity.emailField: EditText get() = findViewById(R.id.emailField)
val Activity.issueLayout: TextInputLayout get() = findViewById(R.id.issueLayout)
val Activity.issueField: EditText get() = findViewById(R.id.issueField)
val Activity.issueClickArea: View get() = findViewById(R.id.issueClickArea)
val Activity.detailsLabel: TextView get() = findViewById(R.id.detailsLabel)
val Activity.detailsField: EditText get() = findViewById(R.id.detailsField)
val Activity.sendButton: Button get() = findViewById(R.id.sendButton)
val Activity.progressLayout: View get() = findViewById(R.id.progressLayout)
