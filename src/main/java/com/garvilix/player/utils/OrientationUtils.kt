package com.garvilix.player.utils

import android.content.Context
import android.content.pm.PackageManager

object OrientationUtils {
    /** Whether the screen has one orientation only: the device reports portrait or landscape, not both. */
    fun isOrientationFixed(context: Context): Boolean = context.packageManager.let {
        it.hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT) != it.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE)
    }
}
