/*
 * TV error screen with a retry button and a spinning retry icon. Pressing retry starts the
 * rotation animation and runs retryAction; the animation callbacks hide the button and move focus
 * to the root view while it spins, then restore the button when it ends. stopLoading lets the spin
 * end by limiting its repeat count. The styling setters store their values so onViewCreated can
 * apply them if they are called before the view exists, and apply them at once when the views are
 * present.
 */
package tv.vhx.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import tv.vhx.R
import tv.vhx.util.ui.theme.ThemeManager

class TvErrorFragment : Fragment(), Animation.AnimationListener {
    companion object {
        /**
         * retryAction is set on the instance, not through arguments, so a fragment recreated by
         * the system gets the empty default.
         */
        fun newInstance(retryAction: () -> Unit = {}): TvErrorFragment {
            return TvErrorFragment().apply {
                this.retryAction = retryAction
            }
        }
    }

    var retryAction: () -> Unit = {}
    private var retryIcon: ImageView? = null
    private var title: TextView? = null
    private var retryButton: Button? = null
    /**
     * Zero means no color resource was set, so onViewCreated falls back to the theme's
     * appBackground attribute.
     */
    private var backgroundColor = 0
    /**
     * Drawable alpha on the 0 to 255 scale; the default 255 is fully opaque.
     */
    private var backgroundAlpha = 255
    private var container: ConstraintLayout? = null
    private var preventFocusEscape = false
    private var useWhiteIconAndText = false

    /**
     * Loaded on first use and shared by every retry; reading context here requires the fragment to
     * be attached.
     */
    private val animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely).apply {
            setAnimationListener(this@TvErrorFragment)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tv_error_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        retryIcon = view.findViewById(R.id.retryIcon)
        title = view.findViewById(R.id.title)
        retryButton = view.findViewById(R.id.retryButton)
        container = view.findViewById(R.id.container)

        retryButton?.let {
            it.setOnClickListener {
                // stopLoading may have made the shared animation finite; each retry spins until stopped again.
                retryIcon?.startAnimation(animation.apply { repeatCount = Animation.INFINITE })
                retryAction()
            }
        }

        view.apply {
            val buttonTextColor = ThemeManager.getTextColor(ContextCompat.getColor(view.context, R.color.ias_button_color))
            retryButton?.setTextColor(buttonTextColor)
            if (backgroundColor > 0) {
                setBackgroundColor(ContextCompat.getColor(context, backgroundColor))
            } else {
                setBackgroundColor(ThemeManager.getAttributeColor(context, R.attr.appBackground))
            }
            // Set after the color so the alpha acts on the background drawable the color call
            // produced.
            background.alpha = backgroundAlpha

            // Flags stored by setters called before the view existed are applied here.
            if (preventFocusEscape) {
                preventFocusEscape()
            }
            if (useWhiteIconAndText) {
                retryIcon?.setImageResource(R.drawable.icon_retry_white)
                title?.setTextColor(ContextCompat.getColor(title!!.context, R.color.white))
            }
        }
        retryButton?.requestFocus()
    }

    /**
     * While spinning, the root view takes focus so the now invisible button does not keep it.
     */
    override fun onAnimationStart(animation: Animation?) {
        view?.isFocusable = true
        view?.requestFocus()
        retryButton?.visibility = View.INVISIBLE
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

    /**
     * Fires after stopLoading lets the spin finish, making the button visible and focused again.
     */
    override fun onAnimationEnd(animation: Animation?) {
        retryButton?.visibility = View.VISIBLE
        view?.isFocusable = false
        retryButton?.requestFocus()
    }

    private fun preventFocusEscapeFromView(view: View) {
        view.apply {
            // Pointing every focus direction at the view's own id keeps D-pad navigation from
            // leaving it.
            nextFocusRightId = id
            nextFocusLeftId = id
            nextFocusDownId = id
            nextFocusUpId = id
            nextFocusForwardId = id
        }
    }

    fun stopLoading() {
        // Replacing the infinite repeat count with 1 lets the running spin finish instead of
        // looping, so onAnimationEnd fires; with no running animation this does nothing.
        retryIcon?.animation?.apply {
            repeatCount = 1
        }
    }

    fun setBackgroundAlpha(alpha: Int) {
        backgroundAlpha = alpha
        // Applies at once when the container exists; the stored value is also used by
        // onViewCreated.
        container?.background?.alpha = alpha
    }

    fun setBackgroundColor(@ColorRes color: Int) {
        backgroundColor = color
        container?.let { it.setBackgroundColor(ContextCompat.getColor(it.context, backgroundColor)) }
    }

    fun useWhiteIconAndText() {
        // Stored so onViewCreated can apply the white styling if the views are not created yet.
        useWhiteIconAndText = true
        retryIcon?.setImageResource(R.drawable.icon_retry_white)
        title?.setTextColor(ContextCompat.getColor(title!!.context, R.color.white))
    }

    fun preventFocusEscape() {
        // Stored so onViewCreated can trap focus when this is called before the view exists.
        preventFocusEscape = true
        view?.let {
            preventFocusEscapeFromView(it)
        }
        retryButton?.let {
            preventFocusEscapeFromView(it)
        }
    }
}
