package tv.vhx.util.download.manager

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.updateLicense

/** What the downloader needs for a video: its manifest and its playback licence's URL. */
data class ManifestUrls(val manifest: String, val license: String)

fun Completable.subscribeOnIo(): Completable = subscribeOn(Schedulers.io())

fun updatePlaybackLicense(context: Context, video: OfflineVideo): Single<OfflineVideo> = video.updateLicense(context)
