package com.garvilix.player.analytics

import com.garvilix.player.account.AccountManager

/** The id analytics reports the user under: the signed-in account's, none while signed out. */
object AnalyticsUser {
    fun getUserId(): String? = AccountManager.user?.id
}
