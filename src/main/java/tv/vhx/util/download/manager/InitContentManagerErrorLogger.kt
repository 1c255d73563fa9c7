/*
 * Sends a content manager setup failure to analytics as a logged exception.
 */
package tv.vhx.util.download.manager

import tv.vhx.api.analytics.AnalyticsClient

internal object InitContentManagerErrorLogger : ((Throwable) -> Unit) {

    override fun invoke(throwable: Throwable) {
        AnalyticsClient.logException(throwable)
    }
}
