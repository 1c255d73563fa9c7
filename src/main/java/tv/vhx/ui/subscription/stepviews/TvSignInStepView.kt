/*
 * A TV sign-in step that offers activation-code sign-in and, for brands with passwords, password
 * sign-in through two buttons in a side panel, and builds a styled multi-line description for the
 * activation-code mode. Focusing a button records the selected mode and swaps the description and
 * title, while clicking reports the mode through onSelectedMode. updateActivationCode stores its
 * arguments and rebuilds the spanned text. A one-shot layout listener repeats that once the
 * description view has a width, so the URL span can use a size measured to fit. The panel slides
 * in and out by animating its translationX.
 */
package tv.vhx.ui.subscription.stepviews

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.view.updateLayoutParams

import kotlin.jvm.JvmOverloads

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.util.Branded

class TvSignInStepView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    private val activationUrl = Branded.activateUrl.removePrefix("http://").removePrefix("https://")

    /**
     * Starts as ActivationCode, so a code passed in before any button gains focus is pushed
     * straight to the description view.
     */
    private var selectedMode: SignInMode = SignInMode.ActivationCode

    var sideMenuVisible
        get() = contentView.visibility == VISIBLE
        set(value) = if (value) showActionButtons() else hideActionButtons()

    /**
     * Kept as nullable because findViewById may not find the button in the inflated layout, in
     * which case its listeners are never attached.
     */
    private var activationLinkButton: View? = null
    private var passwordButton: View? = null

    /**
     * Cached result of the last rebuild, reapplied when the activation button regains focus so
     * switching back from password mode needs no rebuild; null until the first
     * updateActivationCode.
     */
    private var activationModeDescriptionText: SpannableString? = null

    /**
     * Invoked only on clicks; focus changes update the view but do not notify this callback.
     */
    var onSelectedMode: ((SignInMode) -> Unit)? = null

    companion object {
        /**
         * Blank separator lines are drawn at 70% of the description text size to tighten the
         * spacing.
         */
        private const val EMPTY_LINE_SIZE_FACTOR = 0.7

        /**
         * Lazy in the companion, so it is formatted with the brand name once and shared by every
         * instance.
         */
        private val activationModeTitleText: String by lazy {
            String.format(VHXApplication.getString(R.string.tv_sign_in_mode_step_activation_title), Branded.name)
        }
    }

    init {
        titleTextView.setText(R.string.subscription_sign_in)

        activationLinkButton = findViewById<View>(R.id.activation_code_button)?.apply {
            setOnClickListener { onButtonPressed(it) }
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    selectedMode = SignInMode.ActivationCode
                    // The activation description already begins with its own title line, so the
                    // separate title view is collapsed to avoid showing a title twice.
                    titleTextView.updateLayoutParams {
                        height = 0
                    }
                    activationModeDescriptionText?.let { descriptionTextView.text = it }
                }
            }
        }

        passwordButton = findViewById<View>(R.id.password_button)?.apply {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between brands.
            visibility = if (Branded.hasPassword) VISIBLE else INVISIBLE
            setOnClickListener { onButtonPressed(it) }
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    selectedMode = SignInMode.Password
                    titleTextView.updateLayoutParams {
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    descriptionTextView.setText(R.string.tv_sign_in_mode_step_password_title)
                }
            }
        }

        /**
         * The URL text size depends on the description view's width, so it can only be measured
         * once the description view has finished its initial layout; hence the view tree observer.
         **/
        descriptionTextView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // This runs once, because the listener removes itself. It measures the URL first so
            // that the text rebuilt with the code last handed in (empty until one arrives)
            // already uses urlTextSize.
            override fun onGlobalLayout() {
                measureUrlTextSize()

                updateActivationCode(lastActivationCode, lastResizeCodeText)

                descriptionTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun createContentView(container: ViewGroup?) {
        View.inflate(context, R.layout.tv_subscription_sign_in_mode_layout, container)
    }

    override fun showActionButtons() {
        contentView.animate()
            .setInterpolator(AccelerateDecelerateInterpolator())
            .translationX(0F)
            .withStartAction { contentView.visibility = VISIBLE }
            .start()
    }

    override fun hideActionButtons(animate: Boolean, onEndAction: () -> Unit) {
        // Hiding only starts from the fully shown position; if the panel is already off-screen or
        // mid-slide, nothing runs and onEndAction is not invoked.
        if (contentView.translationX == 0F) {
            if (animate) {
                contentView.animate()
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .translationX(contentView.width.toFloat())
                    .withEndAction {
                        // Set only after the slide finishes, so the panel stays drawn while it
                        // moves out.
                        contentView.visibility = INVISIBLE
                        onEndAction.invoke()
                    }
                    .start()
            } else {
                super.hideActionButtons(animate, onEndAction)
            }
        }
    }

    /**
     * Holds 0 until the first layout pass measures the URL; the layout listener then rebuilds the
     * text with the measured value.
     */
    private var urlTextSize: Float = 0F

    // Shrinks the text size step by step until the activation URL fits the description view's width
    private fun measureUrlTextSize() {
        val paint = Paint().apply {
            typeface = descriptionTextView.typeface
            textSize = resources.getDimensionPixelSize(R.dimen.tv_ias_step_view_activation_code_size)
                .toFloat()
        }

        var size = resources.getDimension(R.dimen.tv_ias_step_view_activation_code_size)
        // Shrinks one pixel per pass until the URL fits or the size reaches 1. For example, a 48px
        // URL measuring 600px in a 500px-wide view steps down to 47, 46 and so on until its width
        // is at most 500.
        while (paint.measureText(activationUrl) > descriptionTextView.width && size > 1) {
            paint.textSize = --size
        }
        urlTextSize = paint.textSize
    }

    private fun onButtonPressed(view: View) {
        onSelectedMode?.invoke(
            when (view.id) {
                R.id.activation_code_button -> SignInMode.ActivationCode
                R.id.password_button -> SignInMode.Password
                else -> SignInMode.Password
            }
        )
    }

    private fun updateActivationCodeDescription(activationCode: String, resizeCodeText: Boolean = true) {
        val activationModeDescription1 =
            VHXApplication.getString(R.string.tv_sign_in_mode_step_activation_description_1)
        val activationModeDescription2 =
            VHXApplication.getString(R.string.tv_sign_in_mode_step_activation_description_2)
        val activationModeTroubleDescription =
            VHXApplication.getString(R.string.tv_having_trouble_branded)
        val activationModeTroubleDescriptionText =
            String.format(activationModeTroubleDescription, Branded.supportEmail)

        val actualCode = if (resizeCodeText) {
            // Appends a space after every character except the last, so "AB12" becomes "A B 1 2".
            activationCode.replace(Regex(".(?!$)")) { "${it.value} " }
        } else {
            activationCode
        }

        // After trimIndent the text is the title, a blank line, description 1, the URL, a blank
        // line, description 2, the code, a blank line, then the trouble line. The span offsets
        // below depend on this layout.
        val text = """
                $activationModeTitleText

                $activationModeDescription1
                $activationUrl

                $activationModeDescription2
                $actualCode

                $activationModeTroubleDescriptionText
            """.trimIndent()

        val descriptionTextWithSize = SpannableString(text)
        // Dimmed white is used for any gate text colour except black, which gets dimmed black.
        val descriptionTextColor = if (Branded.tvIasGateTextColor != Color.BLACK) {
            VHXApplication.getColor(R.color.white_60)
        } else {
            VHXApplication.getColor(R.color.black_60)
        }
        // For example, a 40px description text size gives 28px for the blank separator lines.
        val descriptionTextWithSizeDefaultSize =
            (descriptionTextView.textSize * EMPTY_LINE_SIZE_FACTOR).toInt()

        // The search starts after the title so that words shared with the title are not matched.
        // The character at start - 1 is the newline of the blank line above, and sizing it shrinks
        // that blank line.
        val activationModeDescription1StartIndex =
            text.indexOf(activationModeDescription1, activationModeTitleText.length)
        // This prevents the empty line before each of these descriptions to be too tall by giving it
        // a manual smaller size
        descriptionTextWithSize.setSpan(
            AbsoluteSizeSpan(descriptionTextWithSizeDefaultSize),
            activationModeDescription1StartIndex - 1,
            activationModeDescription1StartIndex,
            0
        )
        // The + 1 extends the span over the newline that ends the line.
        val activationModeDescription1EndIndex =
            activationModeDescription1StartIndex + activationModeDescription1.length + 1
        descriptionTextWithSize.setSpan(
            ForegroundColorSpan(descriptionTextColor),
            activationModeDescription1StartIndex,
            activationModeDescription1EndIndex,
            0
        )

        // Searching from the end of description 1 ensures the URL is found on its own line.
        val activationCodeHeaderStartIndex =
            text.indexOf(activationUrl, activationModeDescription1EndIndex)
        val activationCodeHeaderEndIndex = activationCodeHeaderStartIndex + activationUrl.length + 1
        descriptionTextWithSize.setSpan(
            AbsoluteSizeSpan(urlTextSize.toInt()),
            activationCodeHeaderStartIndex,
            activationCodeHeaderEndIndex,
            0
        )

        val activationModeDescription2StartIndex =
            text.indexOf(activationModeDescription2, activationCodeHeaderEndIndex)
        descriptionTextWithSize.setSpan(
            AbsoluteSizeSpan(descriptionTextWithSizeDefaultSize),
            activationModeDescription2StartIndex - 1,
            activationModeDescription2StartIndex,
            0
        )
        val activationModeDescription2EndIndex =
            activationModeDescription2StartIndex + activationModeDescription2.length + 1
        descriptionTextWithSize.setSpan(
            ForegroundColorSpan(descriptionTextColor),
            activationModeDescription2StartIndex,
            activationModeDescription2EndIndex,
            0
        )

        val activationCodeStartIndex =
            text.indexOf(actualCode, activationModeDescription2EndIndex)
        // With an empty code, indexOf returns the search start, so the code span covers only the
        // following newline.
        val activationCodeEndIndex = activationCodeStartIndex + actualCode.length + 1
        // Without resizing, the code keeps the description view's own text size.
        if (resizeCodeText) {
            val activationCodeSize = VHXApplication.getRes()
                .getDimensionPixelSize(R.dimen.tv_ias_step_view_activation_code_size)
            descriptionTextWithSize.setSpan(
                AbsoluteSizeSpan(activationCodeSize),
                activationCodeStartIndex,
                activationCodeEndIndex,
                0
            )
        }

        val activationModeTroubleDescriptionStartIndex =
            text.indexOf(activationModeTroubleDescriptionText, activationCodeEndIndex)
        descriptionTextWithSize.setSpan(
            AbsoluteSizeSpan(descriptionTextWithSizeDefaultSize),
            activationModeTroubleDescriptionStartIndex - 1,
            activationModeTroubleDescriptionStartIndex,
            0
        )
        // The trouble line is the last line of the text, so its colour runs to the end.
        descriptionTextWithSize.setSpan(
            ForegroundColorSpan(descriptionTextColor),
            activationModeTroubleDescriptionStartIndex,
            text.length,
            0
        )

        // Only stored here; updateActivationCode decides whether it is shown.
        activationModeDescriptionText = descriptionTextWithSize
    }

    /**
     * Remembered so the layout listener can rebuild with the most recent arguments once the URL
     * size is known.
     */
    private var lastActivationCode = ""
    private var lastResizeCodeText = true

    fun updateActivationCode(activationCode: String = "", resizeCodeText: Boolean = true) {
        lastActivationCode = activationCode
        lastResizeCodeText = resizeCodeText
        updateActivationCodeDescription(activationCode, resizeCodeText)
        // Skipped while password mode is selected so the password description is not overwritten;
        // the cached text appears on the next focus of the activation button.
        if (selectedMode == SignInMode.ActivationCode) {
            descriptionTextView.text = activationModeDescriptionText
        }
    }

    /**
     * Sealed with two objects, so the modes can be compared by identity.
     */
    sealed class SignInMode {
        object ActivationCode : SignInMode()

        object Password : SignInMode()
    }
}
