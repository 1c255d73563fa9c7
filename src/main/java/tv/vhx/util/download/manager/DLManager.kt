/*
 * Runs a queue of offline video and subtitle downloads on top of the com.kaltura.dtg
 * ContentManager: videos stored through offlineContentApi are picked in list order when the
 * connection allows, their server paths are fetched, and their manifest is handed to the
 * ContentManager as an item whose id is the video id as a decimal string. Listener callbacks come
 * back through DLManagerProvider, which updates stored status, starts subtitle downloads once a
 * video completes, and routes failures to handleExceptions, which maps them to statuses, toasts
 * and analytics. Fetch and send steps run one at a time on downloadScheduler, and every
 * subscription is kept in compositeDisposable until onTerminate clears it. onCreate may run once
 * per onTerminate; onResume starts the ContentManager, which getContentManager waits for.
 */
package tv.vhx.util.download.manager

import android.app.DownloadManager
import android.app.Notification
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import androidx.annotation.StringRes
import com.kaltura.dtg.ContentManager
import com.kaltura.dtg.DownloadItem
import com.kaltura.dtg.DownloadState
import com.kaltura.dtg.Utils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.SSLException
import retrofit2.HttpException
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.subtitle.OfflineSubtitle
import tv.vhx.api.models.video.subtitle.Subtitle
import tv.vhx.extension.debugLog
import tv.vhx.extension.score
import tv.vhx.util.download.ConnectionType
import tv.vhx.util.download.ConnectivityHelper

/**
 * This class is intended to manage a queue of video and subtitles downloads
 */
object DLManager {
    /**
     * A single thread, so work subscribed on downloadScheduler, and clearDownloads' task, runs one
     * job at a time in submission order and fetch or send steps for different videos never
     * interleave.
     */
    private val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    internal val downloadScheduler: Scheduler = Schedulers.from(ioExecutor)
    /**
     * Holds every subscription started here; clear() in onTerminate disposes them all, but the
     * container stays usable for later additions.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    internal val downloadNotificationManager: DownloadNotificationManager = DownloadNotificationManager()

    /**
     * Cached handle reused across segmentProgress calls; getDtgDatabase reopens it when it is null
     * or was closed.
     */
    private var dtgDatabase: SQLiteDatabase? = null
    /**
     * The downloader's own database (its Files table lists each item's files); null until it exists.
     */
    private val dtgDatabasePath: String? get() = DtgDatabasePathProvider()

    /**
     * Checks if we have an allowed connection (Wifi or cellular if there is no Wifi-only setting)
     */
    internal val hasAllowedConnection: Boolean
        get() {
            val connectionType = ConnectivityHelper.connectionType
            val wifiOnly = VHXApplication.preferences.isToSyncOverWifiOnly
            // && binds tighter than ||, so WIFI is always allowed, CELLULAR only when the
            // Wi-Fi-only preference is off, and any other type is refused.
            return connectionType == ConnectionType.WIFI || connectionType == ConnectionType.CELLULAR && !wifiOnly
        }

    /**
     * A PublishSubject only reaches subscribers present when it emits, which is why
     * getContentManager also checks isStarted directly.
     */
    internal val contentManagerStartedPublisher = PublishSubject.create<ContentManager>()
    @get:JvmName("contentManager")
    internal val contentManager: ContentManager get() = getContentManager()

    internal fun getContentManager(): ContentManager {
        // If the manager is not started, this blocks the calling thread until initContentManager
        // publishes it. PublishSubject does not replay, so the isStarted check is what covers a
        // manager that started earlier; it is made again once subscribed, so a start published in
        // between is not missed.
        return ContentManager.getInstance(VHXApplication.context).takeIf { it.isStarted }
            ?: contentManagerStartedPublisher.mergeWith(Observable.fromCallable { ContentManager.getInstance(VHXApplication.context) }.filter { it.isStarted }).blockingFirst()
    }

    /**
     * Opens read-write on first use; while the database path is null it stays null, and
     * segmentProgress then returns null.
     */
    private fun getDtgDatabase(): SQLiteDatabase? {
        if(dtgDatabase == null || dtgDatabase?.isOpen == false){
            dtgDatabase = dtgDatabasePath?.let { SQLiteDatabase.openDatabase(it, null, SQLiteDatabase.OPEN_READWRITE) }
        }
        return dtgDatabase
    }

    val DOWNLOAD_DIRECTORY: String
        get() = Environment.DIRECTORY_DOWNLOADS

    val TEMP_DOWNLOAD_DIRECTORY: String
        get() = Environment.DIRECTORY_MOVIES

    /**
     * getExternalFilesDir may return null when external storage is unavailable; the null
     * propagates to callers, otherwise mkdirs makes sure the directory exists.
     */
    internal val tempDownloadDir: File?
        get() = VHXApplication.context.getExternalFilesDir(TEMP_DOWNLOAD_DIRECTORY)?.also {
            it.mkdirs() }

    val downloadDir: File?
        get() = VHXApplication.context.getExternalFilesDir(DOWNLOAD_DIRECTORY)?.also { it.mkdirs() }

    /**
     * Guards onCreate; only onTerminate resets it.
     */
    private var started = false
    /**
     * Gate for toast(): when false, error toasts are dropped while statuses and logging still
     * happen.
     */
    var isToastAllowed = false


    /**
     * Runs on first access of DLManager, so the connectivity callback is registered before any
     * public method does its work.
     */
    init {
        ConnectivityHelper.init(VHXApplication.context)
        // Example: switching to cellular with the Wi-Fi-only preference on makes
        // hasAllowedConnection false, so the queued item is paused and its notification kept;
        // types other than WIFI or CELLULAR return early and trigger neither pausing nor queuing.
        ConnectivityHelper.onConnectionTypeChanged = onTypeChanged@{ _, type ->
            if (type != ConnectionType.WIFI && type != ConnectionType.CELLULAR) return@onTypeChanged
            // Disposes all downloads if we don't have allowed connection to download
            if (!DLManager.hasAllowedConnection) {
                // Cancel current download without notifying stop
                offlineContentApi.getQueuedItem()
                    .flatMapCompletable { DLManager.asyncStop(it.id, false) }
                    .subscribeOnIo()
                    .subscribeBy(
                        onComplete = {
                            "DLManager".debugLog("Connection status changed. Paused all downloads.")
                        }
                    )
                    .addTo(compositeDisposable)
            } else {
                // When connection changes, try to queue another download
                prepareNextVideoToDownload()
            }
        }
    }

    /**
     * Initialize the thread to manage the downloads
     */
    @Synchronized
    fun onCreate() {
        // A second call without onTerminate in between throws; the check and the flag sit under
        // the object's lock.
        if (started) throw Exceptions.InvalidStateException("The DLManager is already started")
        prepareNextVideoToDownload()
        started = true
    }

    /**
     * Dispose all pending downloads
     */
    @Synchronized
    fun onTerminate() {
        // Only disposes the Rx chains; nothing here pauses items already running inside the
        // ContentManager.
        compositeDisposable.clear()
        started = false
    }

    /**
     * Check for any start, pause and stops of downloads
     */
    @Synchronized
    fun onResume() {
        // The ContentManager start is asynchronous, so prepareNextVideoToDownload may run first;
        // any getContentManager call on the download thread then waits for the start.
        initContentManager()
        prepareNextVideoToDownload()
        // Refreshes the licenses of completed downloads; errors go to OnResumeLicenseErrorLogger
        // and do not affect the queue.
        updateLicenses(VHXApplication.context)
            .subscribeBy(
                onError = OnResumeLicenseErrorLogger,
                onComplete = {
                    "DLManager".debugLog("Updated Downloads' PlayersToken")
                }
            )
            .addTo(compositeDisposable)
    }

    private fun initContentManager(){
        // Returns early when the manager is already started, so repeated onResume calls do not
        // configure or start it twice.
        val contentManager = ContentManager.getInstance(VHXApplication.context).takeIf { !it.isStarted } ?: return
        Single.fromCallable {
            // One download at a time, the state listener registered, then started: the configurer
            // publishes the manager, so callers blocked in getContentManager resume with it.
            InitContentManagerConfigurer(contentManager).invoke(contentManager)
            // Started in foreground mode with a new, empty Notification, on the io thread.
            contentManager.startForegroundDownload(VHXApplication.context, Notification())
            "DownloadManager".debugLog("Foreground DLTManager started")
        }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = InitContentManagerErrorLogger
            )
            .addTo(compositeDisposable)
    }

    /**
     * Fails with an [AssertionError] when the stored video doesn't have the expected status
     */
    internal fun assertVideoStatus(videoId: Long, status: DownloadStatus): Completable =
        offlineContentApi.get(videoId)
            .flatMapCompletable { offlineVideo ->
                Completable.fromAction {
                    // handleExceptions returns on AssertionError before any toast or analytics, so
                    // a status mismatch only ends the chain quietly.
                    if (offlineVideo.downloadStatus != status) {
                        throw AssertionError("Video $videoId is not ${status.name}")
                    }
                }
            }

    /**
     * Any error from get, not only a missing row, falls back to add; on success the queue is
     * re-checked even when the video was already stored.
     */
    internal fun enqueueInternal(videoId: Long): Single<OfflineVideo> =
        offlineContentApi.get(videoId)
            .onErrorResumeNext { _: Throwable -> offlineContentApi.add(videoId) }
            .doOnSuccess { prepareNextVideoToDownload() }
            .subscribeOn(Schedulers.io())

    /**
     * Resumes the download if it is already known, otherwise fetches its files and sends it to download
     */
    internal fun fetchFileAndDownload(offlineVideo: OfflineVideo) {
        // Looked up on the calling thread, which blocks there until the ContentManager is started.
        val item = getContentManager().findItem(offlineVideo.id.toString())
        if (item == null) {
            fetchFile(offlineVideo)
                .andThen(sendToDownload(offlineVideo))
                .subscribeBy(onError = DownloadErrorHandler(offlineVideo))
                .addTo(compositeDisposable)
        } else {
            // A known item is resumed directly, without fetching server paths again.
            item.startDownload()
        }
    }

    /**
     * Fetches the video from the server, copies its server paths onto the stored offline video and
     * saves it, so sendToDownloadToGo later reads paths from this updated copy.
     */
    private fun fetchFile(offlineVideo: OfflineVideo): Completable =
        productApiClient.video(offlineVideo.id).get(true)
            .map { video -> offlineVideo.withServerPaths(video) }
            .flatMapCompletable { updatedVideo -> offlineContentApi.update(updatedVideo) }
            .doOnError { "DLManager".debugLog("[ERROR] Could not fetch files for video ${offlineVideo.id}") }
            .subscribeOn(downloadScheduler)

    /**
     * Order matters: the connection is checked first, then the stored status must still be QUEUED,
     * so a video stopped or removed while its files were fetched is not sent.
     */
    private fun sendToDownload(offlineVideo: OfflineVideo): Completable =
        checkIfCanSendDownload()
            .andThen(assertVideoStatus(offlineVideo.id, DownloadStatus.QUEUED))
            .andThen(sendToDownloadToGo(offlineVideo))
            .subscribeOn(downloadScheduler)

    private fun checkIfCanSendDownload(): Completable = Completable.fromAction {
        if (!hasAllowedConnection) {
            throw AssertionError("No allowed connection to start the download")
        }
    }

    private fun sendToDownloadToGo(offlineVideo: OfflineVideo): Completable = Completable.fromAction {
        try {
            // With no server paths nothing is added and the Completable completes; missing
            // manifest or license URLs become empty strings.
            offlineVideo.serverPaths?.let { paths ->
                val manifest =
                    ManifestUrls(manifest = paths.manifest ?: "", license = paths.license ?: "")
                // Same call as in newDownloaderMigration, where the third argument is whether the
                // video is already completed.
                getContentManager().addDownload(offlineVideo.id.toString(), manifest, false)
            }
        } catch (ex: Exception) {
            // Exceptions are handled here with the video id and swallowed, so DownloadErrorHandler
            // in fetchFileAndDownload only sees errors from the earlier steps.
            handleExceptions(offlineVideo.id, ex)
        }
    }

    /**
     * Loads the stored video, lets SubtitleLoader produce its subtitles, and downloads them one by
     * one; the first failure ends the whole chain and goes to SubtitleDownloadFailureLogger.
     */
    private fun downloadSubtitles(videoId: Long) {
        offlineContentApi.get(videoId)
            .subscribeOn(Schedulers.io())
            .flatMap(SubtitleLoader)
            .toObservable()
            .flatMapIterable(SubtitleListPassThrough)
            .flatMapCompletable(SubtitleDownloader)
            .subscribeBy(
                onError = SubtitleDownloadFailureLogger,
                onComplete = { "DLManager".debugLog("Subtitles downloaded") }
            )
            .addTo(compositeDisposable)
    }

    internal fun downloadSubtitles(subtitle: Subtitle): Completable =
        downloadSubtitles(OfflineSubtitle.fromSubtitle(subtitle))
            .subscribeOn(Schedulers.io())

    /**
     * Deferred until subscription; with no download directory nothing is downloaded or saved and
     * the Completable still completes.
     */
    internal fun downloadSubtitles(offlineSubtitle: OfflineSubtitle): Completable = Completable.fromAction {
        downloadDir?.let { dir ->
            offlineContentApi.saveSubtitle(offlineSubtitle.download(dir))
        }
    }

    private fun toast(@StringRes messageRes: Int) {
        // Errors arrive on download threads; toasts are shown from the main thread.
        if (isToastAllowed) {
            // Errors arrive on background threads, so the toast is posted to the UI handler.
            VHXApplication.uiHandler.post { VHXApplication.showToast(messageRes) }
        }
    }

    /**
     * Removes the downloaded item and, for files outside the DTG storage, the file and its system download
     */
    fun removeDownloadFiles(offlineVideo: OfflineVideo) {
        // The ContentManager item, if any, is removed before the local path is considered.
        getContentManager().findItem(offlineVideo.id.toString())?.let { item ->
            getContentManager().removeItem(item.itemId)
        }
        // Paths containing "dtg" belong to the ContentManager's storage; any other path is treated
        // as a file from the system DownloadManager, so the file is deleted and its downloadId
        // removed there.
        offlineVideo.path?.takeIf { !it.contains("dtg") }?.let { path ->
            File(path).delete()
            (VHXApplication.context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager)
                ?.remove(offlineVideo.downloadId)
        }
    }

    /**
     * Same shape as the per-video subtitle chain, over every queued subtitle; one failure ends the
     * remaining downloads.
     */
    internal fun retrySubtitlesDownload() {
        offlineContentApi.getQueuedSubtitles()
            .subscribeOn(Schedulers.io())
            .flatMap(RetrySubtitlesLogger)
            .toObservable()
            .flatMapIterable(RetrySubtitlesIdentity)
            .flatMapCompletable(RetrySubtitlesDownloadMapper)
            .subscribeBy(
                onError = RetrySubtitlesErrorLogger,
                onComplete = { "DLManager".debugLog("Queued subtitles downloaded") }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Runs on downloadScheduler, so a stop waits behind pending fetch or send steps; if the video
     * is not stored, get fails and nothing is paused.
     */
    internal fun asyncStop(videoId: Long, notifyStop: Boolean = true): Completable =
        offlineContentApi.get(videoId)
            .subscribeOn(downloadScheduler)
            .flatMapCompletable { _ ->
                Completable.fromAction {
                    // Pausing an unknown item is a no-op; notifyStop false keeps the notification,
                    // as used by the connectivity pause and reDownload.
                    getContentManager().findItem(videoId.toString())?.pauseDownload()
                    if (notifyStop) {
                        downloadNotificationManager.cancelNotification(videoId.toString())
                    }
                }
            }

    /**
     * For errors with no video; status updates inside handleExceptions are then skipped.
     */
    private fun handleExceptions(throwable: Throwable) {
        handleExceptions(null, throwable)
    }

    /**
     * Example: an HttpException with code 403 stops the download, shows the expired-subscription
     * toast and falls through to the analytics call at the end; codes other than 403 and 404 are
     * only logged.
     */
    internal fun handleExceptions(videoId: Long?, throwable: Throwable) {
        "DLManager".debugLog("[ERROR] ${(throwable as? CompositeException)?.exceptions?.toString() ?: throwable.toString()}")

        // Status changes need a video id; with a null id they are skipped.
        fun updateStatus(videoId: Long?, status: DownloadStatus) {
            videoId?.let { offlineContentApi.updateStatus(it, status) }
        }

        when (throwable) {
            // Expected state mismatches are ignored
            is AssertionError -> return
            is Exceptions.FileNotFoundException -> toast(R.string.video_download_unavailable)
            is HttpException -> when (throwable.code()) {
                403 -> {
                    videoId?.let { stop(it) }
                    toast(R.string.tv_error_expired_subscription)
                }
                404 -> {
                    // A 404 cancels fully, deleting local files and the stored video row.
                    videoId?.let { cancelSync(it) }
                    toast(R.string.removed_from_backend)
                }
            }
            is UnknownHostException -> updateStatus(videoId, DownloadStatus.WAITING_CONNECTION)
            is SSLException -> if (throwable.message?.contains("connection abort") == true) {
                updateStatus(videoId, DownloadStatus.WAITING_CONNECTION)
            } else {
                updateStatus(videoId, DownloadStatus.FAILED)
                AnalyticsClient.logException(throwable)
            }
            is Utils.LowDiskSpaceException -> {
                // Low disk space: the video's notification is dropped, the user is warned, and
                // every not-completed item is paused.
                videoId?.let { downloadNotificationManager.cancelNotification(it.toString()) }
                toast(R.string.download_low_storage_description)
                downloadNotificationManager.lowStorageNotification()
                offlineContentApi.notCompletedDownloads()
                    .subscribeOn(downloadScheduler)
                    .subscribeBy(
                        onError = { AnalyticsClient.logException(it) },
                        onSuccess = { videos ->
                            videos.forEach { getContentManager().findItem(it.id.toString())?.pauseDownload() }
                        }
                    )
                    .addTo(compositeDisposable)
            }
            else -> if (videoId != null) {
                // Checks whether the content is reachable to tell a connection problem from a failed download
                val contentUrl = getContentManager().findItem(videoId.toString())?.contentURL
                // Any error in the URL check, including one from HandleExceptionsUrlConnector,
                // marks the video WAITING_CONNECTION; reaching the URL marks it FAILED and logs
                // the original error.
                Single.fromCallable { URL(contentUrl) }
                    .subscribeOn(Schedulers.io())
                    .map(HandleExceptionsUrlConnector)
                    .subscribeBy(
                        onError = { updateStatus(videoId, DownloadStatus.WAITING_CONNECTION) },
                        onSuccess = {
                            updateStatus(videoId, DownloadStatus.FAILED)
                            AnalyticsClient.logException(throwable)
                        }
                    )
                // Returns so the final analytics call is skipped; logging happens only in the
                // success branch above.
                return
            }
        }
        // Reached by every branch except AssertionError and the reachability check; unmatched
        // errors with a null id are only logged.
        AnalyticsClient.logException(throwable)
    }

    /**
     * Loads the stored video, lets UpdateDownloadStateHandler apply the ContentManager state, and
     * starts subtitle downloads when needed.
     */
    private fun updateDownloadState(itemId: Long): Disposable =
        offlineContentApi.get(itemId)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { throwable -> "DLManager".debugLog("[ERROR] $throwable") },
                onSuccess = { video ->
                    UpdateDownloadStateHandler(itemId).invoke(video)
                    // Subtitles follow the video once, when it is first found completed.
                    if (video.downloadStatus != DownloadStatus.COMPLETED &&
                        getContentManager().findItem(itemId.toString())?.state == DownloadState.COMPLETED) {
                        // The check uses the stored status read before the handler ran, so
                        // subtitles start when the store did not yet say COMPLETED but the
                        // ContentManager does.
                        downloadSubtitles(itemId)
                    }
                }
            )
            .addTo(compositeDisposable)

    /**
     * Picks the next queued video and starts its download
     */
    internal fun prepareNextVideoToDownload() {
        // The list is read with blockingGet on the download thread; an empty list or no allowed
        // connection makes the filter complete with nothing, so no video is started.
        Single.fromCallable { offlineContentApi.notCompletedDownloads().blockingGet() }
            .filter { videos -> videos.isNotEmpty() && hasAllowedConnection }
            .map { videos -> videos.first() }
            .onErrorReturn { throwable -> throw throwable }
            .subscribeOn(downloadScheduler)
            .subscribeBy(
                onError = { handleExceptions(it) },
                onSuccess = PrepareNextVideoFetcher
            )
            .addTo(compositeDisposable)
    }

    /**
     * Adds the video to the download queue.
     *
     * @param videoId Long video id to add to the queue
     */
    fun enqueue(videoId: Long) {
        // Check if user is logged in
        if (!VHXApplication.preferences.isLoggedIn) {
            // Thrown synchronously to the caller, before anything is stored or queued.
            throw Exceptions.AuthenticationException()
        }

        // The stored video is reused or created, and the queue is re-checked once that succeeds.
        enqueueInternal(videoId)
            .subscribeBy(
                onError = ::handleExceptions
            )
            .addTo(compositeDisposable)
    }

    /**
     * Enqueue the subtitles that are not downloaded yet
     *
     * @param subtitles Subtitles list to download
     */
    fun enqueue(subtitles: List<Subtitle>?) = subtitles?.forEach {
        // Each subtitle gets its own subscription, so one failure does not stop the others.
        downloadSubtitles(it).subscribeBy(onError = ::handleExceptions).addTo(compositeDisposable)
    }
    /**
     * Stops the download
     *
     * @param videoId Video id to be stopped
     */
    fun stop(videoId: Long) {
        asyncStop(videoId)
            .subscribeBy(
                onError = ::handleExceptions
            )
            .addTo(compositeDisposable)
    }

    /**
     * Pause the download
     *
     * @param videoId Video id to be paused
     */
    fun pause(videoId: Long) {

        // An item the ContentManager does not know is simply stopped.
        val item = getContentManager().findItem(videoId.toString())
        val state = item?.state
            ?: run{ stop(videoId); return}

        // Pause works as a toggle: paused or failed items are restarted, a running item is paused,
        // and items not started yet are stopped.
        when(state) {
            DownloadState.INFO_LOADED,
            DownloadState.NEW ->
                // Not downloading yet, so it is stopped
                stop(videoId)
            DownloadState.PAUSED,
            DownloadState.FAILED ->
                // If we are in a failed or already paused State we try to restart the download
                Completable.fromAction(
                    {
                    // The item is looked up again on the download thread, so it is resumed only if
                    // it still exists then.
                    DLManager.getContentManager().findItem(videoId.toString())?.startDownload()
                }).subscribeOn(downloadScheduler).subscribeBy(onError = ::handleExceptions).addTo(
                    compositeDisposable
                )

            DownloadState.IN_PROGRESS ->
                item?.pauseDownload()
            // A completed item cannot be paused, so the stored state is refreshed from the
            // ContentManager and the call is reported.
            DownloadState.COMPLETED -> {
                // This is an invalid state, the video is already downloaded and cannot be PAUSED.
                updateDownloadState(videoId)
                AnalyticsClient.logException(IllegalStateException("App is trying to pause a complete video"))
            }

            else ->  {}
        }
    }
    /**
     * Returns the progress percentage of video download
     *
     */
    fun segmentProgress(videoId: Long): Int? {
        // Counts rows of the downloader's Files table for this item, as an integer percentage
        // rounded down; e.g. 37 of 120 files complete gives 3700 / 120 = 30.
        return try {
            val dtgDatabase = getDtgDatabase()
            if (dtgDatabase != null) {
                val segmentTotal = DatabaseUtils.queryNumEntries(dtgDatabase, "Files",
                    "ItemID==$videoId"
                )

                val segmentCompleted = DatabaseUtils.queryNumEntries(dtgDatabase, "Files",
                    "ItemID==$videoId AND FileComplete==1"
                )

                // No files yet gives null instead of dividing by zero; any query error also yields
                // null.
                segmentTotal.takeIf { it > 0 }?.let{ ((segmentCompleted * 100) / it).toInt() }
            } else null
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * Stops the download and enqueues it again
     * @param videoId Video id to re-download
     */
    fun reDownload(videoId: Long) {
        // Pauses without cancelling the notification, then enqueues again; since the video is
        // still stored, get succeeds, nothing is added, and the queue is re-checked.
        val reDownloadCompletable = asyncStop(videoId, false).andThen(enqueueInternal(videoId))
        reDownloadCompletable.subscribeBy(onError = ::handleExceptions).addTo(compositeDisposable)
    }

    /**
     * Cancels the download.
     *
     * @param videoId Video id to cancel
     * @param startAction The action it will do when subscribe
     * @param endAction Action it will do before it terminates
     * @param errorAction Error handling actions
     */
    fun cancelSync(videoId: Long, startAction: (() -> Unit)? = null, endAction: (() -> Unit)? = null, errorAction: (() -> Unit)? = null) {
        // The hooks run around the cancel: startAction on subscribe, endAction on completion or
        // error, errorAction only on error, before handleExceptions.
        cancel(videoId)
                .doOnSubscribe { startAction?.invoke() }
                .doOnTerminate { endAction?.invoke() }
                .doOnError { errorAction?.invoke() }
                .subscribeBy(onError = ::handleExceptions)
                .addTo(compositeDisposable)
    }

    /**
     * Stops the download and removes the local files.
     *
     * @param videoId Video id to cancel
     */
    fun cancel(videoId: Long): Completable = asyncStop(videoId)
        .andThen(Completable.fromCallable {
            "DownloadManager".debugLog("Sending cancel for downloadId -> $videoId")
            // Remove the local files
            removeDownloadFiles(offlineContentApi.get(videoId).blockingGet())
            // Remove from DB
            offlineContentApi.removeVideo(videoId)
        })
        .subscribeOn(Schedulers.io())

    /**
     * The executor thread only subscribes; the query and removals run on Schedulers.io, after any
     * download steps already queued on that executor.
     */
    fun clearDownloads() {
        ioExecutor.execute {
            offlineContentApi.notCompletedDownloads()
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onSuccess = { videos ->
                        videos.forEach { removeDownloadFiles(it) }
                        offlineContentApi.clearDownloadQueue()
                        downloadNotificationManager.clearDownloadNotifications()
                    },
                    onError = { throwable ->
                        "removeStartedDownloads".debugLog("[ERROR] $throwable")
                        AnalyticsClient.logException(throwable)
                    }
                )
                .addTo(compositeDisposable)
        }
    }

    /**
     * Called first so the following work waits until the ContentManager is started; the later
     * getInstance call then returns that started instance.
     */
    fun newDownloaderMigration() {
        getContentManager()

        offlineContentApi.allVideos
            .flatMapCompletable { videos ->
                Completable.fromAction {
                    // Every stored video with server paths is added again, with completed videos
                    // flagged as completed, and then all downloads are started.
                    videos.forEach { video ->
                        video.serverPaths?.let { paths ->
                            val manifest =
                                ManifestUrls(manifest = paths.manifest ?: "", license = paths.license ?: "")
                            ContentManager.getInstance(VHXApplication.context)
                                .addDownload(video.id.toString(), manifest, video.downloadStatus == DownloadStatus.COMPLETED)
                        }
                    }

                    getContentManager().startDownloads()
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { "DLTManager".debugLog("Error: ${it.localizedMessage}") },
                onComplete = { "DLTManager".debugLog("Downloads moved to the new downloader") }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Updates the license of all the completed downloads
     */
    fun updateLicenses(context: Context): Observable<OfflineVideo> {
    // Each completed video gets a new playback license; the first failure ends the Observable.
    return offlineContentApi.completedDownloads()
            .toObservable()
            .flatMapIterable { it }
            .flatMapSingle { updatePlaybackLicense(context, it) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Only re-checks the queue; downloads are not paused here when the connection is no longer
     * allowed.
     */
    fun notifyConnectionOrSettingsChanged() {
        if (hasAllowedConnection) {
            prepareNextVideoToDownload()
        }
    }

    /**
     * Receives the download listener callbacks and forwards them into the DLManager flows above.
     */
    internal class DLManagerProvider: VimeoDownloadStateListener.Provider {
        override fun onDownloadStarted(videoId: Long, path: String) {
            offlineContentApi.get(videoId)
                .subscribeOn(Schedulers.io())
                .flatMap(DownloadStartedLicenseUpdater)
                .subscribeBy (
                    onError = DownloadStartedErrorLogger
                )
                .addTo(compositeDisposable)
            // The download path is stored right away, without waiting for the license update
            // subscribed above.
            offlineContentApi.updateDownloadPath(videoId, path)
        }

        override fun onDownloadUpdated(videoId: Long) {
            updateDownloadState(videoId)
        }

        override fun onDownloadError(videoId: Long?, throwable: Throwable?) {
            // Callbacks with no throwable are ignored.
            throwable?.let { handleExceptions(videoId,it) }
        }

        override fun getDownloadTrack(trackList: List<DownloadItem.Track>): DownloadItem.Track? {
                val hdDownloadsEnabled = VHXApplication.preferences.isHdDownloadsEnabled
                // Picks the highest-scoring track; a later track must score strictly higher, so
                // ties keep the earlier one, e.g. scores 5, 9, 9 select the second track; an empty
                // list returns null.
                var bestTrack = trackList.firstOrNull()
                var bestScore: Long = trackList.firstOrNull()?.score(
                    hdEnabled = hdDownloadsEnabled,
                    maxBitrate = Video.StreamQuality.LOW.maxBitrate
                ) ?: 0L
                trackList.forEach { track ->
                    val score = track.score(hdDownloadsEnabled, Video.StreamQuality.LOW.maxBitrate)
                    if (bestScore < score) {
                        bestTrack = track
                        bestScore = score
                    }
                }
                return bestTrack
            }


    }

}
