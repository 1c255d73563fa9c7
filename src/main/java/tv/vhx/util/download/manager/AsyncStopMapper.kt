/*
 * Maps each offline video to a lazy Completable; the file removal in AsyncStopCallable runs only
 * on subscription, with this mapper passed along as outer.
 */
package tv.vhx.util.download.manager

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function
import tv.vhx.api.models.video.OfflineVideo

internal class AsyncStopMapper(
    val videoId: Long,
    val notifyStop: Boolean
) : Function<OfflineVideo, CompletableSource> {
    override fun apply(offlineVideo: OfflineVideo): Completable {
        return Completable.fromCallable(AsyncStopCallable(this, offlineVideo))
    }
}
