/*
 * Room DAOs for subtitle tracks. Offline subtitle rows are saved with replace-by-id, picked out by
 * one download status, and listed or deleted as a group by videoId.
 */
package tv.vhx.api.client.local.video.subtitle

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.subtitle.OfflineSubtitle

/** The subtitles table. */
@Dao
interface SubtitleDao

/** The offline subtitles table. */
@Dao
interface OfflineSubtitleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(subtitle: OfflineSubtitle)

    @Query("SELECT * FROM offline_subtitles WHERE status = :status")
    fun withStatus(status: DownloadStatus): List<OfflineSubtitle>

    @Query("SELECT * FROM offline_subtitles WHERE videoId = :videoId")
    fun forVideo(videoId: Long): List<OfflineSubtitle>

    /**
     * Deletes only the rows. Subtitle files written by OfflineSubtitle.download stay on disk.
     */
    @Query("DELETE FROM offline_subtitles WHERE videoId = :videoId")
    fun removeForVideo(videoId: Long)
}
