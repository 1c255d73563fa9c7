/*
 * Builds an offline video from a Video and saves it.
 */
package tv.vhx.util.download.manager

import io.reactivex.functions.Function
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.Video

internal object OfflineVideoMapper : Function<Video, OfflineVideo> {
    override fun apply(video: Video): OfflineVideo {
        val offlineVideo = OfflineVideo(video)
        // Takes the next download order before saving, so the stored record already carries its
        // position.
        offlineVideo.downloadOrder = offlineContentApi.blockingGetNextDownloadOrder()
        offlineContentApi.save(offlineVideo)
        return offlineVideo
    }
}
