/*
 * Hands each video it receives to DLManager.fetchFileAndDownload.
 */
package tv.vhx.util.download.manager

import tv.vhx.api.models.video.OfflineVideo

internal object PrepareNextVideoFetcher : ((OfflineVideo) -> Unit) {
    override fun invoke(video: OfflineVideo) {
        DLManager.fetchFileAndDownload(video)
    }
}
