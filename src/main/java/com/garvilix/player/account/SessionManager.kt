package com.garvilix.player.account

import android.content.Context
import com.garvilix.player.analytics.AnalyticsTracker

/** Brings back the signed-in session at start-up and keeps it current. */
class SessionManager(private val context: Context) {

    fun restoreSession() {
        AccountManager.restore()
        AnalyticsTracker.instance.setUserId(AccountManager.user?.id)
    }

    /** Fetches the user again (subscription changes made elsewhere) while signed in. */
    fun refresh() {
        if (AccountManager.isLoggedIn()) {
            AccountManager.subscription().subscribe({ AnalyticsTracker.instance.refresh() }, {})
        }
    }
}
