/*
 * Ignores its Int and blocks to load the first download waiting for a connection; a failed lookup
 * throws from here.
 */
package tv.vhx.util.download.manager

import io.reactivex.functions.Function
import tv.vhx.api.models.video.OfflineVideo

internal object PrepareNextFirstWaitingMapper : Function<Int, OfflineVideo> {
    override fun apply(it: Int) = offlineContentApi
        .firstWaitingConnectionDownload()
        .blockingGet()
}
