package com.garvilix.player.legacy

import com.contentful.java.cda.CDAClient
import com.contentful.java.cda.CDAEntry
import com.garvilix.player.http.ContentLocale
import com.garvilix.player.locale.ContentLocales
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Reads content entries from the content delivery API: the space and token of the active content
 * locale (or of the ad space), at the host that the system property "app.host" names (else the API's own).
 */
object ContentRepository {
    private val clients = HashMap<String, CDAClient>()

    @Synchronized
    private fun client(spaceId: String, token: String): CDAClient = clients.getOrPut("$spaceId $token") {
        val builder = CDAClient.builder().setSpace(spaceId).setToken(token)
        System.getProperty("app.host")?.let { builder.setEndpoint("$it/") }
        builder.build()
    }

    private fun client(locale: ContentLocale) = client(locale.spaceId, locale.androidContentfulAccessToken)

    /** Entries matching the query parameters (e.g. "content_type" to "video"), with linked entries two levels deep. */
    fun entries(vararg params: Pair<String, String>): Observable<List<CDAEntry>> =
        ContentLocales.active.flatMap { entries(it.spaceId, it.androidContentfulAccessToken, *params) }

    /** The same from the space [spaceId] (e.g. the ad space). */
    fun entries(spaceId: String, token: String, vararg params: Pair<String, String>): Observable<List<CDAEntry>> =
        Observable.fromCallable {
            val query = client(spaceId, token).fetch(CDAEntry::class.java).include(2)
            params.forEach { query.where(it.first, it.second) }
            query.all().items().map { it as CDAEntry }
        }.subscribeOn(Schedulers.io())

    /** The model of the entry with this id; fails when there is none. */
    @Suppress("UNCHECKED_CAST")
    fun <T : ContentItem> byId(id: String): Observable<T> =
        entries("sys.id" to id).map { EntryConverter.toContentItem(it.first()) as T }

    fun getAuthor(id: String): Observable<Author> = byId(id)

    fun fetchVideo(id: String): Observable<Video> = VideoService.fetchVideo(id)

    object VideoService {
        @JvmStatic
        fun fetchVideo(id: String): Observable<Video> = byId(id)

        @JvmStatic
        fun fetchCourse(id: String): Observable<Course> = byId(id)

        @JvmStatic
        fun fetchSeries(id: String): Observable<Series> = byId(id)

        /** Points the repository at the newly chosen locale's space. */
        @JvmStatic
        fun setLocale(locale: ContentLocale) {
            client(locale)
        }
    }
}
