/*
 * For a known id, saves a new download status in the background and removes that download's
 * notification; a null id does nothing and yields null.
 */
package tv.vhx.util.download.manager

import io.reactivex.Completable
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.api.models.video.DownloadStatus

internal object HandleExceptionsStatusHandler : ((Long?, DownloadStatus) -> Unit?) {

    override fun invoke(id: Long?, status: DownloadStatus) = id?.let { safeId ->
        Completable
            .fromAction(UpdateStatusAction(safeId, status))
            .subscribeOn(DLManager.downloadScheduler)
            .subscribeBy(onError = HandleExceptionsSubscribeErrorHandler)

        DLManager.downloadNotificationManager.cancelNotification(safeId.toString())
    }
}
