/*
 * Small extension helpers for views and strings: fading a view in or out over a shared 300 ms
 * animation, showing a themed dialog only while its activity is alive, showing HTML with clickable
 * links, reducing TextWatcher to one lambda, hiding the soft keyboard, stripping tags and matching
 * e-mail addresses. None of them keeps state between calls.
 */
package tv.vhx.extension

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import tv.vhx.R

private const val FADE_DURATION = 300L

fun View.fadeIn() {
    visibility = View.VISIBLE
    // The view is made visible first so that the rising alpha can be seen, and the null end action
    // means nothing runs when this fade finishes.
    animate().alpha(1f).setDuration(FADE_DURATION).withEndAction(null).start()
}

fun View.fadeOut(onEnd: () -> Unit = {}) {
    // The view becomes INVISIBLE, keeping its layout space, only after alpha reaches 0, and onEnd
    // runs after that.
    animate().alpha(0f).setDuration(FADE_DURATION).withEndAction { visibility = View.INVISIBLE; onEnd() }.start()
}

/** The text without its HTML tags. */
fun String.removeAllTags(): String = replace("<[^>]*>".toRegex(), "")

/** Builds and shows an alert dialog, unless the context's activity is finishing. */
fun Context.showDialogIfNotFinishing(block: (AlertDialog.Builder) -> Unit) {
    var context: Context? = this
    // Unwraps ContextWrapper layers, such as a themed wrapper, until it reaches an Activity or a
    // context that wraps nothing.
    while (context is ContextWrapper && context !is Activity) context = context.baseContext
    // The dialog is skipped only when an activity was found and is finishing; a context with no
    // activity behind it still shows the dialog.
    if ((context as? Activity)?.isFinishing == true) return
    // The builder gets the original context, not the unwrapped one, with the ThemedDialog style,
    // and block sets it up before show.
    AlertDialog.Builder(this, R.style.ThemedDialog).also(block).show()
}

/** Shows HTML text whose links open. */
fun TextView.setHtmlText(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    // Without LinkMovementMethod, the link spans produced by fromHtml would be drawn but would not
    // respond to clicks.
    movementMethod = LinkMovementMethod.getInstance()
}

fun TextView.addOnTextChangedListener(listener: (CharSequence?, Int, Int, Int) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    // Only onTextChanged reaches the listener, and its arguments pass straight through; the other
    // two callbacks do nothing.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = listener(s, start, before, count)
    override fun afterTextChanged(s: Editable?) {}
})

/**
 * Uses the view's window token, so the view should be attached to a window when this is called.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

fun String.isEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()
