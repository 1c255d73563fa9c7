package com.garvilix.player.widgets

import android.view.View
import androidx.viewpager.widget.ViewPager

/** Fades a page out as it slides off screen. */
class FullscreenPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = 1 - Math.min(1f, Math.abs(position))
    }
}
