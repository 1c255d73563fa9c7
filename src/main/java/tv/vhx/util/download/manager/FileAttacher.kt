/*
 * Copies the DASH H.264 adaptive file's URL and MIME type from a fetched Video onto the offline
 * video and persists it through offlineContentApi.
 */
package tv.vhx.util.download.manager

import com.valrebex.player.vhx.model.VHXVideoInfo
import io.reactivex.functions.Function
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.Video

internal class FileAttacher(
    private val offlineVideo: OfflineVideo
) : Function<Video, Unit> {
    override fun apply(video: Video) {
        val adaptiveFile = video.getAdaptiveFile(VHXVideoInfo.AdaptiveType.DASH_H264)
        if (adaptiveFile != null) {
            offlineVideo.qualitySelfUrl = adaptiveFile.url
            offlineVideo.mimeType = adaptiveFile.mimeType
            offlineContentApi.update(offlineVideo)
        } else {
            // No DASH H.264 rendition: the throw fails the Rx stream, and the offline video is
            // left unchanged and unsaved.
            throw Exceptions.FileNotFoundException()
        }
    }
}
