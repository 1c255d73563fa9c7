package com.garvilix.player.ads

import android.net.Uri
import android.util.Log
import com.contentful.java.cda.CDAEntry
import com.garvilix.player.account.SettingsLoader
import com.garvilix.player.content.ContentType
import com.garvilix.player.content.LessonMapper
import com.garvilix.player.legacy.AdUnit
import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.legacy.EntryConverter
import com.garvilix.player.model.DetailItem
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap

/**
 * Ad items (entries of type adUnit, from the ad space the settings name) and their tracking: each event is
 * sent as a beacon, a GET of the ad unit's view tracking URL with the event's tag as the query parameter "event".
 */
class AdManager {

    /**
     * Makes the HTTP client that sends the beacons, and once the settings are loaded reads the ad units of
     * their ad space and how often an ad comes (Android ad space frequency: after every that many items).
     */
    fun initialize(): OkHttpClient {
        SettingsLoader.loaded.take(1).flatMap { settings ->
            val space = settings.adSpace
            frequency = settings.android.adSpace.frequency
            if (space.spaceId.isEmpty() || frequency <= 0) Observable.just(emptyList<CDAEntry>())
            else ContentRepository.entries(space.spaceId, space.contentfulAccessToken, "content_type" to ContentType.adUnit)
        }.subscribe({ entries ->
            entries.forEach { units[it.id()] = EntryConverter.toContentItem(it) as AdUnit }
            adItems = entries.map { LessonMapper.map(it) }
        }, { Log.e(tag(), "Error reading the ad units", it) })
        return OkHttpClient().also { client = it }
    }

    fun isAd(item: DetailItem) = item.isOfType(ContentType.adUnit)

    fun track(item: DetailItem, event: String) {
        unit(item.id()).map { TrackingEvent(event, Uri.parse(it.viewTrackingUrl).buildUpon().appendQueryParameter("event", event).build().toString()) }
            .observeOn(Schedulers.io())
            .subscribe({ send(it) }, { Log.e(tag(), "Error tracking $event of ${item.id()}", it) })
    }

    private fun send(event: TrackingEvent) {
        (client ?: OkHttpClient().also { client = it }).newCall(Request.Builder().url(event.url).build()).execute().close()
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
        /** The ad space's ad units, as list items. */
        @Volatile var adItems = emptyList<DetailItem>()
            private set
        @Volatile private var frequency = 0

        /** The ad unit with this id: one read from the ad space, else fetched by its id. */
        fun unit(id: String): Observable<AdUnit> =
            units[id]?.let { Observable.just(it) } ?: ContentRepository.byId<AdUnit>(id).doOnNext { units[id] = it }

        /** [item], the [given]th item of a list, followed by the next ad unit after every [frequency] items. */
        fun withAd(item: DetailItem, given: Int): Observable<DetailItem> {
            val ads = adItems
            return if (frequency > 0 && ads.isNotEmpty() && given % frequency == 0) Observable.just(item, ads[(given / frequency - 1) % ads.size])
            else Observable.just(item)
        }

        fun tag() = "AdManager"
        fun eventLoaded() = "loaded"
        fun eventShown() = "shown"
        fun eventStart() = "start"
        fun eventResume() = "resume"
        fun eventPause() = "pause"
        fun eventDetailsOpened() = "detailsOpened"
    }
}
