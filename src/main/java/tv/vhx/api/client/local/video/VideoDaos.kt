/*
 * Room DAOs for the video tables. The offline DAO always lists downloads by downloadOrder, and
 * nextDownloadOrder supplies the next value. The downloader changes one video's status, progress
 * or path through single-column updates keyed by id, so the other columns keep their values.
 */
package tv.vhx.api.client.local.video

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo

/** The videos table. */
@Dao
interface VideoDao

/** The offline videos table, in download order. */
@Dao
interface OfflineVideoDao {
    @Query("SELECT * FROM offline_videos WHERE id = :id")
    fun get(id: Long): OfflineVideo?

    @Query("SELECT * FROM offline_videos ORDER BY downloadOrder")
    fun all(): List<OfflineVideo>

    @Query("SELECT * FROM offline_videos WHERE downloadStatus IN (:statuses) ORDER BY downloadOrder")
    fun withStatus(statuses: List<DownloadStatus>): List<OfflineVideo>

    /**
     * One past the highest order: an empty table gives 0 + 1 = 1, and orders 1, 2 and 5 give 6.
     */
    @Query("SELECT IFNULL(MAX(downloadOrder), 0) + 1 FROM offline_videos")
    fun nextDownloadOrder(): Long

    /**
     * REPLACE deletes the row with the same id and inserts this one, so every column takes the
     * passed object's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(video: OfflineVideo)

    @Query("UPDATE offline_videos SET downloadStatus = :status WHERE id = :id")
    fun updateStatus(id: Long, status: DownloadStatus)

    /**
     * The status is passed as a raw Int, so the caller must give DownloadStatus.code values.
     * DownloadStatus.from turns unknown codes into QUEUED when the row is read back.
     */
    @Query("UPDATE offline_videos SET downloadStatus = :statusCode, downloadedBytes = :downloadedBytes, totalBytes = :totalBytes WHERE id = :id")
    fun updateDownload(id: Long, statusCode: Int, downloadedBytes: Long, totalBytes: Long)

    @Query("UPDATE offline_videos SET path = :path WHERE id = :id")
    fun updateDownloadPath(id: Long, path: String?)

    @Query("DELETE FROM offline_videos WHERE id = :id")
    fun remove(id: Long)

    /**
     * Removes only database rows. Files named by path are not touched by this query.
     */
    @Query("DELETE FROM offline_videos WHERE downloadStatus IN (:statuses)")
    fun removeWithStatus(statuses: List<DownloadStatus>)
}
