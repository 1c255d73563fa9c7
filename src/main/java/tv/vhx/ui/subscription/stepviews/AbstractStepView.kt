/*
 * Builds the shared frame for one step of the subscription flow: it picks a TV or mobile layout,
 * inflates it, and hands the content container to a subclass via createContentView. The TV layout
 * also gets a text colour chosen from the branded gate colour and takes focus when attached.
 * Action buttons fade out and in around an update only on the TV layout. Loading state fades the
 * content out and delays the spinner, and errors are shown as a toast or a dialog.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.fadeIn
import tv.vhx.extension.fadeOut
import tv.vhx.extension.removeAllTags
import tv.vhx.extension.showDialogIfNotFinishing
import tv.vhx.tv.browse.TvFullScreenDialog
import tv.vhx.util.Branded
import tv.vhx.util.Device
import tv.vhx.util.ToastHelper
import tv.vhx.util.connectivity.NetworkHelper

/**
 * Milliseconds that showLoading waits before showing the spinner, so short loads never flash it.
 */
private const val LOADING_DELAY_TOLERATION = 2000L

abstract class AbstractStepView : RelativeLayout {

    companion object {
        const val MOBILE_LAYOUT = R.layout.subscription_step_view_layout
        const val TV_LAYOUT = R.layout.tv_subscription_step_view_layout
    }

    // The layout has to be inflated before the view lookups below run
    init {
        inflate(context, getLayoutResourceId(), this)
    }

    /**
     * Nullable because a layout may lack this view; every use goes through a safe call.
     */
    private val logoImageView: ImageView? = findViewById(R.id.subscription_step_logo)
    val titleTextView: TextView = findViewById(R.id.subscription_step_title)
    val descriptionTextView: TextView = findViewById(R.id.subscription_step_description)
    private val progressBar: ProgressBar? = findViewById(R.id.subscription_progress_bar)
    protected val contentView: ViewGroup = findViewById(R.id.subscription_step_content)

    var isLoading: Boolean = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The init block and the property lookups have already run when this body starts, so the views
     * used here exist.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {

        progressBar?.alpha = 0.0f
        progressBar?.visibility = View.GONE

        if (Device.type === Device.Type.TV) {
            val color: Int
            // A branded colour other than black gives white text; black gives the light theme's
            // primary text colour.
            if (Branded.getTvIasGateTextColor() != Color.BLACK) {
                color = VHXApplication.getColor(R.color.white)
            } else {
                color = VHXApplication.getColor(R.color.light_theme_primary_text_color)
            }
            titleTextView.setTextColor(color)
            descriptionTextView.setTextColor(color)
        }

        // The subclass builds its content at the end of construction, into the container found in
        // the inflated layout.
        createContentView(contentView)
    }

    private fun getLayoutResourceId(): Int {
        return when (Device.type) {
            Device.Type.TV -> TV_LAYOUT
            else -> MOBILE_LAYOUT
        }
    }

    /**
     * Looked up again on every read and null when the current layout has no such view.
     */
    val stepRootView: LinearLayout?
        get() = findViewById(R.id.subscription_step_root)

    val contentContainerView: RelativeLayout?
        get() = findViewById(R.id.subscription_step_container_content)

    var logoDrawable: Drawable?
        get() = logoImageView?.drawable
        set(drawable) {
            // Passing null hides the logo instead of clearing it, so the getter still returns the
            // previous drawable.
            if (drawable != null) {
                logoImageView?.setImageDrawable(drawable)
                logoImageView?.visibility = View.VISIBLE
            } else {
                logoImageView?.visibility = View.GONE
            }
        }

    abstract fun createContentView(container: ViewGroup?)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (Device.type === Device.Type.TV) {
            requestFocus()
        }
    }

    open fun showActionButtons() {
        if (getLayoutResourceId() == TV_LAYOUT) {
            contentView.fadeIn()
        }
    }

    /**
     * Only the TV layout is affected; on other layouts nothing changes and onEndAction is not
     * called.
     */
    open fun hideActionButtons(
            animate: Boolean = true,
            onEndAction: () -> Unit = {}
    ) {
        if (getLayoutResourceId() == TV_LAYOUT) {
            if (animate) {
                contentView.fadeOut {
                    onEndAction.invoke()
                }
            } else {
                // The non-animated path sets the faded end state at once and runs the callback
                // right away.
                contentView.alpha = 0.0f
                contentView.visibility = View.INVISIBLE
                onEndAction.invoke()
            }
        }
    }

    /**
     * On TV, updateBlock runs while the buttons are hidden, and they fade back in afterwards.
     */
    fun updateActionButtons(updateBlock: () -> Unit) {
        hideActionButtons {
            updateBlock.invoke()
            showActionButtons()
        }
    }

    open fun showNetworkError() {
        val message =
                if (NetworkHelper.isNetworkAvailable(context)) {
                    R.string.could_not_reach_server
                } else {
                    R.string.no_internet_connection
                }
        ToastHelper.showToast(context, message)
    }

    open fun showLoading() {
        // The flag is read by the delayed check, so hideLoading can cancel the spinner before it
        // appears.
        isLoading = true

        contentView.fadeOut()

        postDelayed(
                {
                    // If hideLoading ran within the 2000 ms, for example at 1500 ms, the flag is
                    // false and the spinner stays hidden.
                    if (isLoading) {
                        progressBar?.fadeIn()
                    }
                },
                LOADING_DELAY_TOLERATION
        )
    }

    open fun hideLoading() {
        contentView.fadeIn()

        progressBar?.fadeOut()

        isLoading = false
    }

    fun showMessage(@StringRes messageResourceId: Int, fragmentManager: FragmentManager? = null) {
        // The TV full-screen dialog needs a FragmentManager; without one, TV falls back to the
        // plain dialog below.
        if (Device.type === Device.Type.TV && fragmentManager != null) {
            TvFullScreenDialog()
                    .setTitle(messageResourceId)
                    .setupCancelButton(R.string.info_dialog_dismiss) {}
                    .show(fragmentManager)
        } else {
            context?.showDialogIfNotFinishing {
                it.setMessage(VHXApplication.getString(messageResourceId))
                it.setCancelable(true)
                // The contact-support button is added only on the mobile layout.
                if (getLayoutResourceId() == MOBILE_LAYOUT) {
                    it.setPositiveButton(
                            VHXApplication.getString(R.string.subscription_contact_support).removeAllTags(),
                            DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                                VHXApplication.openZendeskRequestActivity(context)
                            }
                    )
                }
                it.setNegativeButton(
                        android.R.string.cancel,
                        null
                )
            }
        }
    }

}
