/*
 * Ignores the error it is given and loads the first queued download instead. It blocks the calling
 * thread until the lookup ends, and a failed lookup throws from here.
 */
package tv.vhx.util.download.manager

import io.reactivex.functions.Function
import tv.vhx.api.models.video.OfflineVideo

internal object PrepareNextFirstQueuedFallback : Function<Throwable, OfflineVideo> {
    override fun apply(throwable: Throwable) = offlineContentApi
        .firstQueuedDownload()
        .blockingGet()
}
