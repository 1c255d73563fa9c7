package com.garvilix.player.notifications

import android.content.Context

/** Whether the user wants notifications from the app, kept in its preferences. */
class NotificationSettings(private val context: Context) {
    fun setEnabled(enabled: Boolean) {
        context.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply()
    }
}
