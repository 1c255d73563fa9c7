/*
 * Maps an offline video to the Single of subtitles that the product API returns for that video's
 * id.
 */
package tv.vhx.util.download.manager

import io.reactivex.Single
import io.reactivex.functions.Function
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.subtitle.Subtitle

internal object SubtitleLoader : Function<OfflineVideo, Single<List<Subtitle>>> {
    override fun apply(offlineVideo: OfflineVideo): Single<List<Subtitle>> {
        return productApiClient.video(offlineVideo.id).subtitles()
    }
}
