package tv.vhx.util

import android.content.res.Configuration
import android.os.Build
import tv.vhx.VHXApplication
import tv.vhx.util.connectivity.NetworkHelper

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
    val hasNetworkAccess: Boolean
        get() = NetworkHelper.isNetworkAvailable(VHXApplication.context)

    /** Fire TV devices are made by Amazon and have model names starting with "AFT". */
    @JvmStatic
    fun isFireTv(): Boolean = Build.MANUFACTURER.equals("Amazon", true) && Build.MODEL.startsWith("AFT")
}
