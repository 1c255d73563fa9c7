package tv.vhx.api.models.video

import android.content.Context
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import io.reactivex.Single
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.HttpException
import retrofit2.Response

/** A video queued or kept for offline viewing, in download order, with where its files come from and go. */
@Entity(tableName = "offline_videos")
data class OfflineVideo(
    @PrimaryKey var id: Long = 0,
    var downloadOrder: Long = 0,
    var videoTitle: String? = null,
    var downloadStatus: DownloadStatus = DownloadStatus.QUEUED,
    @Embedded var serverPaths: ServerPaths? = null,
    var path: String? = null,
    var downloadId: Long = 0,
    var downloadedBytes: Long = 0,
    var totalBytes: Long = 0
) {
    /** The manifest to download and the playback licence's URL. */
    data class ServerPaths(var manifest: String? = null, var license: String? = null)

    /** Takes the title and the server paths of the fetched [video] (its first file, its DRM licence); returns itself. */
    fun withServerPaths(video: Video): OfflineVideo = apply {
        videoTitle = video.name
        serverPaths = ServerPaths(video.embedded?.files?.firstOrNull()?.let { it.links?.source?.href ?: it.fileUrl }, video.drm?.license)
    }
}

/** Fetches the video's playback licence again and keeps it on the device (filesDir/licenses/<id>). */
fun OfflineVideo.updateLicense(context: Context): Single<OfflineVideo> = Single.fromCallable {
    serverPaths?.license?.takeIf { it.isNotEmpty() }?.let { url ->
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw HttpException(Response.error<Any>(response.code, response.body!!))
            File(context.filesDir, "licenses").apply { mkdirs() }.resolve("$id").writeBytes(response.body!!.bytes())
        }
    }
    this
}
