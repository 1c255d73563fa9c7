package tv.vhx.api.models.video.subtitle

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.File
import okhttp3.OkHttpClient
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.util.download.manager.SubtitleFileDownloader

/** A subtitle kept on the device for offline playback: its remote URL, its local file and whether it is there. */
@Entity(tableName = "offline_subtitles")
data class OfflineSubtitle(
    @PrimaryKey var id: Long = 0,
    var videoId: Long = 0,
    var label: String? = null,
    var language: String? = null,
    var url: String? = null,
    var path: String? = null,
    var status: DownloadStatus = DownloadStatus.QUEUED
) {
    /** Fetches the file into [dir] (blocking); the status tells the outcome (QUEUED again to be retried). */
    fun download(dir: File): OfflineSubtitle = apply {
        path = File(dir, "subtitles").apply { mkdirs() }.resolve("${videoId}_$id.vtt").absolutePath
        url?.let { SubtitleFileDownloader(OkHttpClient())(this, it, true) } ?: run { status = DownloadStatus.FAILED }
    }

    companion object {
        fun fromSubtitle(subtitle: Subtitle) = OfflineSubtitle(subtitle.id, subtitle.videoId, subtitle.label, subtitle.language,
            subtitle.links?.vtt?.href ?: subtitle.links?.srt?.href)
    }
}
