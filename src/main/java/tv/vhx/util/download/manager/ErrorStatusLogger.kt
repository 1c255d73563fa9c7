/*
 * Error consumer that writes a debug log entry with the throwable when a status update fails.
 */
package tv.vhx.util.download.manager

import tv.vhx.extension.debugLog

internal object ErrorStatusLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        DLManager.debugLog("[ERROR] - Error while updating status", throwable)
    }
}
