/*
 * Logs a failed subtitle download. The throwable is ignored, so no cause is recorded.
 */
package tv.vhx.util.download.manager

import tv.vhx.extension.debugLog

internal object RetrySubtitlesErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        DLManager.debugLog("[SUBTITLE] - Download FAILED")
    }
}
