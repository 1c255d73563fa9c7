/*
 * Replaces a file's source link with the target of a player-host redirect. It sends a HEAD request
 * with redirects turned off, so the Location header of the first response can be read.
 */
package tv.vhx.api.models.video

import com.valrebex.player.vhx.tls.EnableTls12

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

private const val LOCATION_HEADER = "Location"
private const val REDIRECT_HOST_NAME = "player.valrebex.com"

/**
 * Resolves the redirect target of a player URL and stores it as the source link.
 *
 * */
@Throws(IOException::class)
fun VideoFile.handleRedirection() {
    if (fileUrl.contains(REDIRECT_HOST_NAME)) {
        val builder = OkHttpClient.Builder()

        builder.followRedirects(false)
        EnableTls12.onPreApi22(builder)

        // Runs synchronously on the calling thread, and network failures surface as IOException.
        val newFileUrl = builder
            .build()
            .newCall(Request.Builder().url(fileUrl).head().build())
            .execute()
            .header(LOCATION_HEADER)

        if (newFileUrl != null) {
            links?.source?.href = newFileUrl
        }
    }
}
