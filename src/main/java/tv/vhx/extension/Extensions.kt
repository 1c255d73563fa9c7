package tv.vhx.extension

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import java.text.Normalizer
import tv.vhx.tv.TvErrorFragment

/** Logs at debug level, tagged with the receiver (a String tag, or the receiver's class name). */
fun Any.debugLog(message: String, throwable: Throwable? = null) {
    Log.d(this as? String ?: javaClass.simpleName, message, throwable)
}

fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layout, this, attachToRoot)

/** Removes accents: "Crème brûlée" gives "Creme brulee". */
fun String.normalize(): String = Normalizer.normalize(this, Normalizer.Form.NFD).replace("\\p{Mn}+".toRegex(), "")

/** Sets the given margins; the others keep their values. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(left ?: it.leftMargin, top ?: it.topMargin, right ?: it.rightMargin, bottom ?: it.bottomMargin)
        layoutParams = it
    }
}

fun View.setPadding(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) =
        setPadding(left, top, right, bottom)

private val ERROR_TAG = TvErrorFragment::class.java.name

/**
 * Shows the error screen with a retry button in the container (in place of what it holds). When it is
 * already shown, its retry spin is stopped instead. The retry action may be passed under either name.
 */
fun Fragment.showErrorFragment(@IdRes container: Int, action: (() -> Unit)? = null, onRetryButtonCallback: (() -> Unit)? = null) {
    (childFragmentManager.findFragmentByTag(ERROR_TAG) as? TvErrorFragment)?.let { return it.stopLoading() }
    val retry = action ?: onRetryButtonCallback ?: {}
    childFragmentManager.beginTransaction().replace(container, TvErrorFragment.newInstance(retry), ERROR_TAG).commitAllowingStateLoss()
}

/** Takes the error screen away, putting the replacement in its place when one is given. */
fun Fragment.removeErrorFragment(replacement: Fragment?) {
    val error = childFragmentManager.findFragmentByTag(ERROR_TAG) ?: return
    childFragmentManager.beginTransaction().apply {
        if (replacement != null) replace(error.id, replacement) else remove(error)
    }.commitAllowingStateLoss()
}
