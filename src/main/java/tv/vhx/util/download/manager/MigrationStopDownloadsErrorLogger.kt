/*
 * Logs, with its cause, a failure to stop downloads as a group during migration.
 */
package tv.vhx.util.download.manager

import tv.vhx.extension.debugLog

internal object MigrationStopDownloadsErrorLogger : ((Throwable) -> Unit) {

    override fun invoke(throwable: Throwable) {
        DLManager.debugLog("[ERROR] - Error while stopping downloads", throwable)
    }
}
