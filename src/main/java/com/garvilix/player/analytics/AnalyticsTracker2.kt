package com.garvilix.player.analytics

import android.util.Log

/** Analytics events. The analytics service is outside this program, so events go to the log. */
class AnalyticsTracker2 {
    fun trackEvent(name: String, detail: String) {
        Log.i("AnalyticsTracker2", "$name: $detail")
    }

    companion object {
        val instance = AnalyticsTracker2()
    }
}
