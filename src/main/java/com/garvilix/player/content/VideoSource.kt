package com.garvilix.player.content

import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.legacy.ContentfulFields
import com.garvilix.player.model.DetailItem
import io.reactivex.Observable

/**
 * Pages through a set's videos: those whose field [key] links the entry [id] (a series, an author,
 * a topic), by season and order. Each call gives the next page; an empty page means the end.
 */
open class VideoSource(private val key: String, private val id: String) {
    private var loaded = 0

    fun loadPage(pageSize: Int): Observable<List<DetailItem>> = Observable.defer {
        ContentRepository.entries("content_type" to ContentType.video, "fields.$key.sys.id" to id,
            "order" to "fields.${ContentfulFields.season},fields.${ContentfulFields.order}",
            "skip" to loaded.toString(), "limit" to pageSize.toString())
    }.map { entries ->
        loaded += entries.size
        entries.map { LessonMapper.map(it) }
    }

    fun getItems(pageSize: Int) = loadPage(pageSize)
}
