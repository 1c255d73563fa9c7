package tv.vhx.api.client.local.legacy

import java.io.File
import tv.vhx.util.download.manager.DLManager

/** Moves what the old downloader left behind to where downloads are kept now. */
object LegacyDatabaseMigration {
    /** The files of the old downloader's temporary folder (Movies) go to the downloads folder. */
    fun moveLegacyDownloadsToNewDir() {
        val target = DLManager.downloadDir ?: return
        DLManager.tempDownloadDir?.listFiles()?.forEach { it.renameTo(File(target, it.name)) }
    }
}
