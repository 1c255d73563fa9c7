package tv.vhx.api.analytics.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An app event kept until it is sent. */
@Entity(tableName = "analytics_platform_events")
data class AnalyticsPlatformEvent(@PrimaryKey(autoGenerate = true) var id: Long = 0, var name: String? = null, var timestamp: Long = 0)

/** A video playback event kept until it is sent. */
@Entity(tableName = "analytics_video_events")
data class AnalyticsVideoEvent(
    @PrimaryKey(autoGenerate = true) var id: Long = 0, var videoId: Long = 0, var name: String? = null, var timestamp: Long = 0
)
