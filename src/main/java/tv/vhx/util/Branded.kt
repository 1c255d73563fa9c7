package tv.vhx.util

import tv.vhx.R
import tv.vhx.VHXApplication

/** The brand's settings. Sign-in-only and password use can be switched in the QA settings. */
object Branded {
    const val productId = 1L
    const val siteId = 1L

    @get:JvmName("name")
    val name: String get() = VHXApplication.getString(R.string.app_name)

    @JvmStatic
    fun getName(): String = name

    val signInOnly: Boolean get() = VHXApplication.preferences.isSignInOnly
    val hasPassword: Boolean get() = VHXApplication.preferences.hasPassword
    const val hasRestoreButton = true
    const val hasFreeTrial = true
    const val hideSeries = false
    const val hideMovies = false

    const val helpUrl = "https://help.player.example"
    const val supportEmail = "support@player.example"
    const val termsOfServiceUrl = "https://www.player.example/terms"
    const val privacyPolicyUrl = "https://www.player.example/privacy"

    val iasButtonColor: Int get() = VHXApplication.getColor(R.color.ias_button_color)
}
