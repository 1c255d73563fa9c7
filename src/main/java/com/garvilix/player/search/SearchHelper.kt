package com.garvilix.player.search

import android.content.Context
import com.garvilix.player.content.LessonsService
import com.garvilix.player.http.SearchResults
import com.garvilix.player.locale.ContentLocales
import com.garvilix.player.model.DetailItem
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Searches the content at the active locale's search URL (pages of [pageSize] hits, read as the
 * items they name) and keeps the queries the user ran.
 */
class SearchHelper(context: Context) {
    private val store = context.getSharedPreferences("search", Context.MODE_PRIVATE)

    fun search(query: String) = search(query, 0)

    /** The items of one page of results; a blank query finds nothing. */
    fun search(query: String, page: Int): Observable<List<DetailItem>> =
        if (query.isBlank()) Observable.just(emptyList())
        else ContentLocales.active.map { locale ->
            val url = locale.cloudSearchUrl.toHttpUrl().newBuilder().addQueryParameter("q", query)
                .addQueryParameter("start", (page * pageSize).toString()).addQueryParameter("size", pageSize.toString()).build()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("Search failed: HTTP ${response.code}")
                Gson().fromJson(response.body!!.charStream(), SearchResults::class.java)
            }
        }.flatMap { results -> LessonsService().fetchItems(results.hits.items.map { it.id }).toList().toObservable() }
            .subscribeOn(Schedulers.io())

    /** Keeps the query first among the saved ones (each once, at most [maxSaved]). */
    fun saveQuery(query: String) {
        val queries = (listOf(query) + savedQueries().filter { it != query }).take(maxSaved)
        store.edit().putString(savedKey, queries.joinToString("\n")).apply()
    }

    /** The saved queries, newest first. */
    fun savedQueries(): List<String> = store.getString(savedKey, "")!!.split("\n").filter { it.isNotEmpty() }

    companion object {
        const val pageSize = 8
        private const val maxSaved = 10
        private const val savedKey = "queries"
        private val client = OkHttpClient()
    }
}
