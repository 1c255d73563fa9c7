/*
 * Checks that VimeoOttDatabase opens a file written at schema version 3 and migrates it to version
 * 7 without losing rows. The test builds the file from the current schema, drops the columns that
 * later versions add, inserts a queued download and stamps version 3. It then points the app's
 * preferences at that file and opens it through VimeoOttDatabase.create().
 */
package tv.vhx.api.client.local

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.util.download.manager.offlineContentApi

@RunWith(RobolectricTestRunner::class)
class VimeoOttDatabaseTest {

    @Test fun theStoredDatabaseOpensFromVersion3DataThroughTheMigrations() {
        val context = RuntimeEnvironment.getApplication()
        offlineContentApi // the app's own database is named first
        // A version 3 file: today's tables less the columns versions 4 and 5 added, with a queued download.
        Room.databaseBuilder(context, VimeoOttDatabase::class.java, "old.db").build().run { openHelper.writableDatabase; close() }
        SQLiteDatabase.openDatabase(context.getDatabasePath("old.db").path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            listOf("videos" to "customAdLink", "videos" to "blurred", "products" to "blurred", "purchases" to "blurred",
                "collections" to "thumbnailblurred", "collections" to "bannerblurred").forEach { (table, column) ->
                db.execSQL("ALTER TABLE $table DROP COLUMN $column")
            }
            db.execSQL("INSERT INTO offline_videos (id, downloadOrder, downloadStatus, downloadId, downloadedBytes, totalBytes) VALUES (7, 1, 0, 0, 0, 0)")
            // Stamping version 3 makes Room run the migrations from 3 upward on the next open.
            db.version = 3
        }
        // In this test, create() opens the database named here, so it opens old.db.
        VHXApplication.preferences.databaseName = "old.db"

        val database = VimeoOttDatabase.create()
        val videos = Single.fromCallable { database.offlineVideos().all() }.subscribeOn(Schedulers.io()).blockingGet()
        // The stored downloadStatus of 0 reads back as QUEUED.
        assertEquals(listOf(7L to DownloadStatus.QUEUED), videos.map { it.id to it.downloadStatus })
        assertEquals(7, database.openHelper.readableDatabase.version)
        // This query fails unless the migrations added back the columns dropped above.
        database.openHelper.readableDatabase.query("SELECT customAdLink, blurred FROM videos").close()
    }
}
