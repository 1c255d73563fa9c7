package tv.vhx.util.ui.theme

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils

/** Colours that read well on a given background, and colours and drawables of the current theme. */
object ThemeManager {
    fun getTextColor(backgroundColor: Int): Int =
            if (ColorUtils.calculateLuminance(backgroundColor) > 0.5) Color.BLACK else Color.WHITE

    /** The text colour of a button filled with the given colour. */
    fun getButtonTextColor(buttonColor: Int): Int = getTextColor(buttonColor)

    fun getContrastedColor(backgroundColor: Int): Int = getTextColor(backgroundColor)

    fun getAttributeColor(context: Context, @AttrRes attr: Int): Int = resolve(context, attr).data

    @DrawableRes
    fun getAttributeDrawable(context: Context, @AttrRes attr: Int): Int = resolve(context, attr).resourceId

    private fun resolve(context: Context, attr: Int) = TypedValue().also { context.theme.resolveAttribute(attr, it, true) }
}
