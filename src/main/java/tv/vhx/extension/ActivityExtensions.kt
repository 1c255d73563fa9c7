package tv.vhx.extension

import android.app.Activity
import tv.vhx.R

/** Gives the activity the brand's theme (its colours and the theme attributes the screens read). */
fun Activity.applyTheme() = setTheme(R.style.BrandedTheme)
