package com.garvilix.player.utils

import com.garvilix.player.analytics.AnalyticsTracker
import com.garvilix.player.analytics.AnalyticsUser

/** Analytics steps of the account screens: the user's properties after a change, and a new subscription. */
object Analytics {
    @JvmField
    val instance = this

    /** The signed-in user (or none) is who the tracker reports from now on. */
    fun onAuthorizationFinished() {
        AnalyticsTracker.instance.setUserId(AnalyticsUser.getUserId())
        refresh()
    }

    fun refresh() = AnalyticsTracker.instance.refresh()

    fun trackSubscribed() {
        AnalyticsTracker.instance.trackEvent("Subscribed")
        refresh()
    }

    fun isNull(value: Any?): Boolean = value == null
}
