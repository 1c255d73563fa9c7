package tv.vhx.api.analytics.local

import androidx.room.Dao

/** The queued app events. */
@Dao
interface AnalyticsPlatformEventDao

/** The queued video events. */
@Dao
interface AnalyticsVideoEventDao
