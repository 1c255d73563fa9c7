/*
 * Error consumer that sends every throwable to the analytics exception log.
 */
package tv.vhx.util.download.manager

import tv.vhx.api.analytics.AnalyticsClient

internal object CancelSyncErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = AnalyticsClient.logException(throwable)
}
