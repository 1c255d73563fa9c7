/*
 * Shows the confirmation step of the subscription flow, inflating a TV or mobile layout by device
 * type. On mobile the message goes to a dedicated text view and the base title and description are
 * hidden. On TV the title view doubles as the message target, and a start-watching button forwards
 * clicks to onStartWatchingButtonPressed. message reads and writes whichever view
 * createContentView chose, so it is null and ignored until then.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import tv.vhx.R
import tv.vhx.ui.subscription.TvIasActionView
import tv.vhx.util.Device

class SuccessStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    private val layoutResourceId:Int
        @LayoutRes
        get() = when (Device.type) {
            Device.Type.TV -> TV_LAYOUT
            else -> MOBILE_LAYOUT
        }

    private var successMessageTextView: TextView? = null
    private var startWatchingButton: TvIasActionView? = null

    public var onStartWatchingButtonPressed: (() -> Unit)? = null

    /**
     * The getter gives null before a view is found, and the setter then silently does nothing.
     */
    var message: String?
        get() = successMessageTextView?.text?.toString()
        set(value) = successMessageTextView?.setText(value) ?: Unit

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, layoutResourceId, container)

        if (layoutResourceId != TV_LAYOUT) {
            successMessageTextView = findViewById(R.id.success_message)

            titleTextView.visibility = View.GONE
            descriptionTextView.visibility = View.GONE
        } else {
            titleTextView.setText(R.string.tv_sign_in_step_success_signed_in)
            titleTextView.visibility = View.VISIBLE

            // Aliasing the title means any later message write replaces the signed-in title set
            // just above.
            successMessageTextView = titleTextView
            descriptionTextView.visibility = View.VISIBLE

            startWatchingButton = findViewById(R.id.start_watching)
            // Clicks do nothing when no callback is set; on mobile this button is never looked up.
            startWatchingButton?.setOnClickListener { onStartWatchingButtonPressed?.invoke() }
        }
    }

    companion object {
        @LayoutRes const val MOBILE_LAYOUT = R.layout.subscription_success_layout
        @LayoutRes const val TV_LAYOUT = R.layout.tv_subscription_success_layout
    }
}
