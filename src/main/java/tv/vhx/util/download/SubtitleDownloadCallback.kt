package tv.vhx.util.download

import java.io.File
import java.io.IOException
import okhttp3.Response
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.subtitle.OfflineSubtitle

/** Writes a fetched subtitle to its file and sets its status; a failed connection leaves it queued to retry. */
class SubtitleDownloadCallback(private val offlineSubtitle: OfflineSubtitle, private val retryConnection: Boolean) {

    fun onResponse(response: Response) = response.use {
        offlineSubtitle.status = if (it.isSuccessful) {
            File(offlineSubtitle.path!!).writeBytes(it.body!!.bytes())
            DownloadStatus.COMPLETED
        } else DownloadStatus.FAILED
    }

    fun onFailure(e: IOException) {
        offlineSubtitle.status = if (retryConnection) DownloadStatus.QUEUED else DownloadStatus.FAILED
    }
}
