/*
 * Fetches one subtitle URL synchronously with the given OkHttp client and routes the outcome to a
 * SubtitleDownloadCallback built for that subtitle and its retry flag.
 */
package tv.vhx.util.download.manager

import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import tv.vhx.api.models.video.subtitle.OfflineSubtitle
import tv.vhx.extension.debugLog
import tv.vhx.util.download.SubtitleDownloadCallback

internal class SubtitleFileDownloader(
    private val client: OkHttpClient
) : (OfflineSubtitle, String, Boolean) -> Unit {
    override fun invoke(offlineSubtitle: OfflineSubtitle, url: String, retryConnection: Boolean) {
        val downloadCallback = SubtitleDownloadCallback(offlineSubtitle, retryConnection)

        try {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()
            // execute() blocks the calling thread until the response arrives; HTTP error statuses
            // such as 404 still return a response and go to onResponse.
            val response = client.newCall(request).execute()

            downloadCallback.onResponse(response)
        } catch (ioe: IOException) {
            DLManager.debugLog("[SUBTITLE] - Error", ioe)
            // Only IOException reaches onFailure; any other exception propagates to the caller.
            downloadCallback.onFailure(ioe)
        }
    }
}
