/*
 * Returns the absolute path of downloads.db under filesDir/dtg/clear, or null if the file isn't
 * there yet.
 */
package tv.vhx.util.download.manager

import java.io.File
import tv.vhx.VHXApplication

internal object DtgDatabasePathProvider : () -> String? {
    override fun invoke(): String? {
        val cleanDirectory = File(VHXApplication.context.filesDir, "dtg/clear")
        // Creates the directory tree if it is missing; an existing directory is left as is.
        cleanDirectory.mkdirs()

        return File(cleanDirectory, "downloads.db").takeIf { it.exists() }?.absolutePath
    }
}
