package com.garvilix.player.account

import android.os.Build
import tv.vhx.VHXApplication

/** What support needs to know, put at the top of a support e-mail: app, device and account. */
object SupportInfo {
    fun text(): String {
        val context = VHXApplication.context
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return "App: $version\nAndroid: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n" +
            "Device: ${Build.MANUFACTURER} ${Build.MODEL}\nAccount: ${AccountManager.email()}\n"
    }
}
