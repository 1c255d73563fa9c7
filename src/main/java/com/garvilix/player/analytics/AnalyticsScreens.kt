/*
 * Holds the topic details screen's name as a compile-time constant.
 */
package com.garvilix.player.analytics

object AnalyticsScreens {
    const val topicDetails = "Topic Details"
}
