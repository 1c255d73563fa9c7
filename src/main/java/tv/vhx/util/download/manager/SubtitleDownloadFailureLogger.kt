/*
 * Error consumer that logs a fixed subtitle-failure debug message; the throwable itself is not
 * logged.
 */
package tv.vhx.util.download.manager

import tv.vhx.extension.debugLog

internal object SubtitleDownloadFailureLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        DLManager.debugLog("[SUBTITLE] - Download FAILED")
    }
}
