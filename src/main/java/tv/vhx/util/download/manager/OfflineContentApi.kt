package tv.vhx.util.download.manager

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File
import tv.vhx.VHXApplication
import tv.vhx.api.client.local.VimeoOttDatabase
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.subtitle.OfflineSubtitle

private var api: Pair<Context, OfflineContentApi>? = null

/** The offline downloads' store of the app's database (opened on first use). */
val offlineContentApi: OfflineContentApi
    @Synchronized get() = api?.takeIf { it.first === VHXApplication.context }?.second
        ?: OfflineContentApi(VimeoOttDatabase.create()).also { api = VHXApplication.context to it }

/**
 * Offline videos and subtitles over the database's DAOs. The queue is the videos still to download
 * (queued, downloading or waiting for a connection), in the order they were added; the database is read
 * on the calling thread, so the Rx ones are subscribed on another.
 */
class OfflineContentApi(database: VimeoOttDatabase) {
    private val videos = database.offlineVideos()
    private val subtitles = database.offlineSubtitles()
    private val queue = listOf(DownloadStatus.QUEUED, DownloadStatus.DOWNLOADING, DownloadStatus.WAITING_CONNECTION)

    fun get(id: Long): Single<OfflineVideo> = Single.fromCallable { videos.get(id) ?: throw NoSuchElementException("No offline video $id") }

    /** Queues the video at the end. */
    fun add(id: Long): Single<OfflineVideo> = Single.fromCallable { OfflineVideo(id, videos.nextDownloadOrder()).also { videos.save(it) } }

    fun update(video: OfflineVideo): Completable = Completable.fromAction { videos.save(video) }

    fun updateStatus(id: Long, status: DownloadStatus) = videos.updateStatus(id, status)

    fun updateDownload(id: Long, statusCode: Int, downloadedBytes: Long, totalBytes: Long) =
        videos.updateDownload(id, statusCode, downloadedBytes, totalBytes)

    fun updateDownloadPath(id: Long, path: String?) = videos.updateDownloadPath(id, path)

    fun notCompletedDownloads(): Single<List<OfflineVideo>> = Single.fromCallable { videos.withStatus(queue) }

    fun completedDownloads(): Single<List<OfflineVideo>> = Single.fromCallable { videos.withStatus(listOf(DownloadStatus.COMPLETED)) }

    val allVideos: Single<List<OfflineVideo>> get() = Single.fromCallable { videos.all() }

    /** The download at the head of the queue (under way, or already marked as waiting for a connection). */
    fun getQueuedItem(): Maybe<OfflineVideo> = Maybe.fromCallable { videos.withStatus(queue).firstOrNull() }

    /** Forgets the video, and its subtitles with their files. */
    fun removeVideo(id: Long) {
        subtitles.forVideo(id).forEach { subtitle -> subtitle.path?.let { File(it).delete() } }
        subtitles.removeForVideo(id)
        videos.remove(id)
    }

    fun clearDownloadQueue() = videos.removeWithStatus(queue)

    fun saveSubtitle(subtitle: OfflineSubtitle) = subtitles.save(subtitle)

    fun getQueuedSubtitles(): Single<List<OfflineSubtitle>> = Single.fromCallable { subtitles.withStatus(DownloadStatus.QUEUED) }
}
