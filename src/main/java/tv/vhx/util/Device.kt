package tv.vhx.util

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import tv.vhx.VHXApplication

/** What kind of device the app runs on. */
object Device {
    enum class Type { PHONE, TABLET, TV }

    @get:JvmName("type")
    val type: Type
        get() {
            val configuration = VHXApplication.res.configuration
            return when {
                configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION -> Type.TV
                configuration.smallestScreenWidthDp >= 600 -> Type.TABLET
                else -> Type.PHONE
            }
        }

    @JvmStatic
    fun getType(): Type = type

    /** True while a network connection is up. */
    @Suppress("DEPRECATION")
    val hasNetworkAccess: Boolean
        get() = (VHXApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /** Fire TV devices are made by Amazon and have model names starting with "AFT". */
    @JvmStatic
    fun isFireTv(): Boolean = Build.MANUFACTURER.equals("Amazon", true) && Build.MODEL.startsWith("AFT")
}
