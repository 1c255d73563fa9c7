/*
 * Holds the brand's settings: fixed ones as compile-time constants, and live ones that are read
 * again on every access. The name and colours come from the application's resources, and the
 * sign-in-only, password and isAvod flags come from the application's preferences, so a changed
 * preference shows on the next read. The JvmName getters and the JvmStatic functions let Java
 * callers reach name and the gate text colour as static calls.
 */
package tv.vhx.util

import android.net.Uri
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

    // Subscription and sign-in (the TV flow).
    const val id = productId
    const val clientId = "tv-client"
    const val clientSecret = "tv-client-secret"
    val isAvod: Boolean get() = VHXApplication.preferences.isAVODEnabled
    const val monthlySubscriptionId = "monthly"
    const val yearlySubscriptionId = "yearly"
    const val svodMonthlyFreeTrialLength = 0
    const val svodYearlyFreeTrialLength = 0
    const val activateUrl = "https://www.player.example/activate"

    @get:JvmName("tvIasGateTextColor")
    val tvIasGateTextColor: Int get() = VHXApplication.getColor(R.color.tv_ias_gate_text_color)

    @JvmStatic
    fun getTvIasGateTextColor(): Int = tvIasGateTextColor

    /**
     * Uri.encode percent-escapes the address, so characters such as + or @ cannot break the query
     * string.
     */
    fun forgotPasswordUrlForEmail(email: String) = "https://www.player.example/password/new?email=" + Uri.encode(email)
}
