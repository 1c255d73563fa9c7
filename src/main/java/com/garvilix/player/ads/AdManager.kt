package com.garvilix.player.ads

import android.net.Uri
import android.util.Log
import com.garvilix.player.content.ContentType
import com.garvilix.player.legacy.AdUnit
import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.model.DetailItem
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap

/**
 * Ad items (entries of type adUnit) and their tracking: each event is sent as a beacon, a GET of the
 * ad unit's view tracking URL with the event's tag as the query parameter "event".
 */
class AdManager {

    /** Makes the HTTP client that sends the beacons. */
    fun initialize(): OkHttpClient = OkHttpClient().also { client = it }

    fun isAd(item: DetailItem) = item.isOfType(ContentType.adUnit)

    fun track(item: DetailItem, event: String) {
        val unit = units[item.id()]?.let { Observable.just(it) }
            ?: ContentRepository.byId<AdUnit>(item.id()).doOnNext { units[item.id()] = it }
        unit.map { TrackingEvent(event, Uri.parse(it.viewTrackingUrl).buildUpon().appendQueryParameter("event", event).build().toString()) }
            .observeOn(Schedulers.io())
            .subscribe({ send(it) }, { Log.e(tag(), "Error tracking $event of ${item.id()}", it) })
    }

    private fun send(event: TrackingEvent) {
        (client ?: initialize()).newCall(Request.Builder().url(event.url).build()).execute().close()
    }

    /** The presenter of an ad item (null for other items). */
    fun presenterFor(item: DetailItem): AdPresenter? = if (isAd(item)) AdPresenter(item) else null

    /** Tracks the quartiles of an ad's playback as its progress comes in. */
    inner class AdPresenter(private val item: DetailItem) {
        private var reached = 0

        fun onProgress(positionMs: Long, durationMs: Long) {
            if (durationMs <= 0) return
            val quartile = Math.min(4L, 4 * positionMs / durationMs).toInt()
            while (reached < quartile) track(item, quartiles[reached++])
        }
    }

    companion object {
        private val quartiles = listOf("firstQuartile", "midpoint", "thirdQuartile", "complete")
        private val units = ConcurrentHashMap<String, AdUnit>()
        private var client: OkHttpClient? = null

        fun tag() = "AdManager"
        fun eventLoaded() = "loaded"
        fun eventShown() = "shown"
        fun eventStart() = "start"
        fun eventResume() = "resume"
        fun eventPause() = "pause"
        fun eventDetailsOpened() = "detailsOpened"
    }
}
