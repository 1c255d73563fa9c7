/*
 * Logs, with its cause, a failure to stop a single download during migration.
 */
package tv.vhx.util.download.manager

import tv.vhx.extension.debugLog

internal object MigrationStopDownloadErrorLogger : ((Throwable) -> Unit) {
    override fun invoke(throwable: Throwable) {
        DLManager.debugLog("[ERROR] - Error while stopping a download", throwable)
    }
}
