/*
 * Error-recovery function that ignores the error, fetches the video by id from the product API,
 * and turns it into a newly saved offline video through OfflineVideoMapper.
 */
package tv.vhx.util.download.manager

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import tv.vhx.api.models.video.OfflineVideo

internal class OfflineVideoFallback(
    private val videoId: Long
) : Function<Throwable, SingleSource<out OfflineVideo>> {
    override fun apply(error: Throwable): Single<OfflineVideo> {
        return productApiClient.video(videoId)
            .get()
            .map(OfflineVideoMapper)
    }
}
