package com.garvilix.player.utils

import android.content.Context
import kotlin.math.roundToInt

object DimensionUtils {
    fun toPixels(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density).roundToInt()

    fun getPixelsFromDps(context: Context, dp: Float) = toPixels(context, dp)

    fun dpToPx(context: Context, dp: Float) = toPixels(context, dp)
}

/** Spacing between the rows of the content lists, in dp. */
object ListSpacing {
    val spacing = 8f

    fun spacing() = spacing

    fun itemSpacing() = spacing
}

object AndroidTvStyleGuide {
    /** Margin around the cards of a list, in dp. */
    val gridCardMargin = 8f
}
