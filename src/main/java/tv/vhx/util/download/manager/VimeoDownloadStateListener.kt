/*
 * Adapts the downloader's state callbacks to the Provider. Start passes on the item's playback
 * URL, while progress, pause and completion each become the same update call. onTracksAvailable
 * hands the track list to getDownloadTrack.
 */
package tv.vhx.util.download.manager

import com.kaltura.dtg.ContentManager
import com.kaltura.dtg.DownloadItem
import com.kaltura.dtg.DownloadStateListener
import tv.vhx.VHXApplication

/** Passes the downloader's news about an item (its id is the video's) on to the [Provider]. */
class VimeoDownloadStateListener(private val provider: Provider) : DownloadStateListener {

    interface Provider {
        fun onDownloadStarted(videoId: Long, path: String)
        fun onDownloadUpdated(videoId: Long)
        fun onDownloadError(videoId: Long?, throwable: Throwable?)
        fun getDownloadTrack(trackList: List<DownloadItem.Track>): DownloadItem.Track?
    }

    override fun onDownloadStart(item: DownloadItem) =
        provider.onDownloadStarted(item.itemId.toLong(), ContentManager.getInstance(VHXApplication.context).getPlaybackURL(item.itemId) ?: "")

    override fun onProgressChange(item: DownloadItem, downloadedBytes: Long) = provider.onDownloadUpdated(item.itemId.toLong())

    override fun onDownloadPause(item: DownloadItem) = provider.onDownloadUpdated(item.itemId.toLong())

    override fun onDownloadComplete(item: DownloadItem) = provider.onDownloadUpdated(item.itemId.toLong())

    /**
     * Only failure parses the id with toLongOrNull, so a non-numeric id arrives here as null. The
     * other callbacks use toLong, which throws NumberFormatException for such an id.
     */
    override fun onDownloadFailure(item: DownloadItem, error: Exception) = provider.onDownloadError(item.itemId.toLongOrNull(), error)

    override fun onTracksAvailable(item: DownloadItem, tracks: List<DownloadItem.Track>) = provider.getDownloadTrack(tracks)
}
