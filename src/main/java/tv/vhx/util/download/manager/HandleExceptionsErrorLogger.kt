/*
 * Writes a failure to DLManager's debug log, with the throwable only as text inside the message.
 */
package tv.vhx.util.download.manager

import tv.vhx.extension.debugLog

internal object HandleExceptionsErrorLogger : ((Throwable) -> Unit) {
    override fun invoke(throwable: Throwable) {
        DLManager.debugLog("[ERROR] prepareNextVideoToDownload $throwable")
    }
}
