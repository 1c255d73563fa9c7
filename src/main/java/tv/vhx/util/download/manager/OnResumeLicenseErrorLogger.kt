/*
 * Logs, with its cause, a failure while updating licenses.
 */
package tv.vhx.util.download.manager

import tv.vhx.extension.debugLog

internal object OnResumeLicenseErrorLogger : ((Throwable) -> Unit) {

	override fun invoke(t: Throwable) {
		DLManager.debugLog("Failed while updating licenses", t)
	}
}
