/*
 * Defines the Room database over catalog, video, download, purchase and analytics tables, and
 * builds it through create(). create() reuses the file name remembered in preferences; failing
 * that, it adopts a matching existing .db file or a default name and saves that choice. Schema
 * upgrades run through the migrations from version 3 to 7, and the last step also moves legacy
 * downloads and starts the downloader migration.
 */
package tv.vhx.api.client.local

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlin.concurrent.thread
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.local.AnalyticsPlatformEventDao
import tv.vhx.api.analytics.local.AnalyticsVideoEventDao
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent
import tv.vhx.api.analytics.models.AnalyticsVideoEvent
import tv.vhx.api.client.local.collection.CollectionDao
import tv.vhx.api.client.local.collection.CollectionEmbeddedDao
import tv.vhx.api.client.local.item.ItemRelationshipDao
import tv.vhx.api.client.local.legacy.LegacyDatabaseMigration
import tv.vhx.api.client.local.product.ProductDao
import tv.vhx.api.client.local.purchase.PurchaseDao
import tv.vhx.api.client.local.purchase.PurchaseItemDao
import tv.vhx.api.client.local.video.OfflineVideoDao
import tv.vhx.api.client.local.video.VideoDao
import tv.vhx.api.client.local.video.files.VideoFileDao
import tv.vhx.api.client.local.video.playstate.PlayStateDao
import tv.vhx.api.client.local.video.subtitle.OfflineSubtitleDao
import tv.vhx.api.client.local.video.subtitle.SubtitleDao
import tv.vhx.api.models.DateTypeConverter
import tv.vhx.api.models.DownloadStatusTypeConverter
import tv.vhx.api.models.LinkTypeConverter
import tv.vhx.api.models.Product
import tv.vhx.api.models.StringListTypeConverter
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionEmbedded
import tv.vhx.api.models.item.ItemRelationship
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.purchase.PurchaseItem
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.VideoFile
import tv.vhx.api.models.video.playstate.PlayState
import tv.vhx.api.models.video.subtitle.OfflineSubtitle
import tv.vhx.api.models.video.subtitle.Subtitle
import tv.vhx.util.download.manager.DLManager

/**
 * Raising the version requires a matching Migration in the migrations array. Otherwise opening a
 * database under a saved name fails, and under a newly chosen name its data is wiped. exportSchema
 * = false keeps Room from writing schema JSON files.
 */
@Database(
    entities = [
        Product::class,
        Collection::class,
        CollectionEmbedded::class,
        Video::class,
        Subtitle::class,
        PlayState::class,
        VideoFile::class,
        ItemRelationship::class,
        OfflineVideo::class,
        OfflineSubtitle::class,
        Purchase::class,
        PurchaseItem::class,
        AnalyticsPlatformEvent::class,
        AnalyticsVideoEvent::class
    ],
    version = 7,
    exportSchema = false
)
/**
 * These converters let Room store links, string lists, dates and download status values in columns
 * of the entities above.
 */
@TypeConverters(
    LinkTypeConverter::class,
    StringListTypeConverter::class,
    DateTypeConverter::class,
    DownloadStatusTypeConverter::class
)
abstract class VimeoOttDatabase : RoomDatabase() {

    abstract fun products(): ProductDao
    abstract fun collections(): CollectionDao
    abstract fun collectionsEmbedded(): CollectionEmbeddedDao
    abstract fun items(): ItemRelationshipDao
    abstract fun videos(): VideoDao
    abstract fun videoFiles(): VideoFileDao
    abstract fun subtitles(): SubtitleDao
    abstract fun playStates(): PlayStateDao
    abstract fun offlineVideos(): OfflineVideoDao
    abstract fun offlineSubtitles(): OfflineSubtitleDao
    abstract fun purchases(): PurchaseDao
    abstract fun purchaseInfos(): PurchaseItemDao
    abstract fun analyticsPlatformEvents(): AnalyticsPlatformEventDao
    abstract fun analyticsVideoEvents(): AnalyticsVideoEventDao

    companion object {

        /**
         * The column is added as nullable TEXT, so rows already present read NULL for
         * customAdLink.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE videos ADD COLUMN customAdLink TEXT")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE products ADD COLUMN blurred TEXT")
                database.execSQL("ALTER TABLE purchases ADD COLUMN blurred TEXT")
                database.execSQL("ALTER TABLE videos ADD COLUMN blurred TEXT")
                database.execSQL("ALTER TABLE collections ADD COLUMN thumbnailblurred TEXT")
                database.execSQL("ALTER TABLE collections ADD COLUMN bannerblurred TEXT")
            }
        }

        /**
         * Play state rows are not copied; the table is dropped and rebuilt. Its columns, key and
         * foreign key must match the PlayState entity, or Room's schema check rejects the database
         * on open. Deleting a video cascades to its play state.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS playstates")
                database.execSQL(
                    """
                        CREATE TABLE IF NOT EXISTS `playstates` (
                            `videoId` INTEGER NOT NULL, 
                            `timeCodeInSeconds` INTEGER NOT NULL, 
                            `durationInSeconds` INTEGER NOT NULL, 
                            `platform` TEXT, 
                            `timestamp` INTEGER NOT NULL,
                            PRIMARY KEY(`videoId`), FOREIGN KEY(`videoId`) 
                            REFERENCES `videos`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE 
                         )
                        """
                )
            }
        }

        /**
         * The legacy download move runs inside the migration, while DLManager's migration runs on
         * a newly started thread. Migrate therefore returns, and the database can be used, before
         * that thread finishes.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // move old downloads to the new directory
                LegacyDatabaseMigration.moveLegacyDownloadsToNewDir()
                // migrate existing downloads to the new downloader on a background thread
                thread {
                    DLManager.newDownloaderMigration()
                }
            }
        }

        /**
         * No path starts below version 3, so under a saved name an older database cannot be
         * opened.
         */
        private val migrations = arrayOf<Migration>(
            // Migrations are only provided from version 3 onwards
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7
        )

        /**
         * Room builds lazily, so migrations run on first database access, not inside this call.
         */
        fun create(): VimeoOttDatabase {
            // First try to open the same database which was previously used (if there is one)
            VHXApplication.preferences.databaseName?.run {
                // The return inside run exits create() itself, so the code below runs only when no
                // name is saved.
                Room.databaseBuilder(VHXApplication.context, VimeoOttDatabase::class.java, this)
                    .addMigrations(*migrations)
                    .build()
                    .run { return this }
            }

            // If there was no database, we need to open a new one.
            // Try looking for an existing database name matching the config app name, or the first found which is not "vhx.db"
            // and does not belong to google or evernote
            VHXApplication.preferences.databaseName = existingDatabaseName() ?: "vimeo-ott.db"
            // The name is stored before building, so every later create() takes the first branch,
            // which has no destructive fallback. Here, a missing migration path drops and
            // recreates all tables.
            return Room.databaseBuilder(VHXApplication.context, VimeoOttDatabase::class.java, VHXApplication.preferences.databaseName!!)
                .addMigrations(*migrations)
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * Prefers an exact match for the app name, for example "MyApp.db" from ["vhx.db",
         * "MyApp.db"]. Otherwise it takes the first entry that ends in ".db", is not "vhx.db" and
         * contains neither "google" nor "evernote". Journal files such as "x.db-journal" never
         * match, and null means no candidate was found.
         */
        private fun existingDatabaseName(): String? {
            val databaseList = VHXApplication.context.databaseList()
            return databaseList.find { path ->
                path == "${VHXApplication.getString(R.string.app_name)}.db"
            } ?: databaseList.find { path ->
                path.endsWith(".db") && path != "vhx.db" && !path.contains("google") && !path.contains("evernote")
            }
        }
    }
}
