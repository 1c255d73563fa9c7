/*
 * Logs, with its cause, a failure to pause a download.
 */
package tv.vhx.util.download.manager

import tv.vhx.extension.debugLog

internal object PauseErrorLogger : ((Throwable) -> Unit) {
    override fun invoke(throwable: Throwable) {
        DLManager.debugLog("[ERROR] - Error while pausing download", throwable)
    }
}
