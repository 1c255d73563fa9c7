package com.garvilix.player.main

import com.garvilix.player.analytics.AnalyticsTracker

/** Tracks a home page shown as a screen of its own: "<screen>/<page>". */
object PageViewTracker {
    fun track(screen: String, page: String) = AnalyticsTracker.instance.trackScreen("$screen/$page")
}
