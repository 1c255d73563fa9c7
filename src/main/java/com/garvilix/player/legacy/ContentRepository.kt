package com.garvilix.player.legacy

import com.contentful.java.cda.CDAClient
import com.contentful.java.cda.CDAEntry
import com.garvilix.player.http.ContentLocale
import com.garvilix.player.locale.ContentLocales
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Reads content entries from the content delivery API: the space and token of the active content
 * locale, at the host that the system property "app.host" names (else the API's own).
 */
object ContentRepository {
    private var current: CDAClient? = null
    private var clientKey = ""

    @Synchronized
    private fun client(locale: ContentLocale): CDAClient {
        val key = locale.spaceId + " " + locale.androidContentfulAccessToken
        if (current == null || key != clientKey) {
            val builder = CDAClient.builder().setSpace(locale.spaceId).setToken(locale.androidContentfulAccessToken)
            System.getProperty("app.host")?.let { builder.setEndpoint("$it/") }
            current = builder.build()
            clientKey = key
        }
        return current!!
    }

    /** Entries matching the query parameters (e.g. "content_type" to "video"), with linked entries two levels deep. */
    fun entries(vararg params: Pair<String, String>): Observable<List<CDAEntry>> =
        ContentLocales.active.map { locale ->
            val query = client(locale).fetch(CDAEntry::class.java).include(2)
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
        fun getById(id: String): Observable<Series> = byId(id)

        /** Points the repository at the newly chosen locale's space. */
        @JvmStatic
        fun setLocale(locale: ContentLocale) {
            client(locale)
        }
    }
}
