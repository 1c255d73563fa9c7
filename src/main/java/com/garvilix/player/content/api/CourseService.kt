/*
 * Looks up courses and series by slug and pages through topics, all as entry queries on the active
 * content locale via ContentRepository. Both slug lookups go through bySlug, and fetchTopics emits
 * each topic of one page as its own item, mapped by LessonMapper.
 */
package com.garvilix.player.content.api

import com.garvilix.player.content.ContentType
import com.garvilix.player.content.LessonMapper
import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.legacy.ContentfulFields
import com.garvilix.player.legacy.Course
import com.garvilix.player.legacy.EntryConverter
import com.garvilix.player.legacy.Series
import com.garvilix.player.model.DetailItem
import io.reactivex.Observable

class CourseService {
    fun fetchBySlug(slug: String): Observable<Course> = bySlug(ContentType.course, slug)

    fun getBySlug(slug: String): Observable<Series> = bySlug(ContentType.series, slug)

    /** A page of the topics, sorted by [order]. */
    @JvmOverloads
    fun fetchTopics(limit: Int, skip: Int, order: String = "fields.${ContentfulFields.title}"): Observable<DetailItem> =
        ContentRepository.entries("content_type" to ContentType.topic, "order" to order,
            "limit" to limit.toString(), "skip" to skip.toString())
            .flatMapIterable { it }.map { LessonMapper.map(it) }

    /**
     * Filters by content type and the slug field, then converts only the first entry; an empty
     * result makes first() throw, so the Observable fails instead of emitting.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> bySlug(type: String, slug: String): Observable<T> =
        ContentRepository.entries("content_type" to type, "fields.${ContentfulFields.slug}" to slug)
            .map { EntryConverter.toContentItem(it.first()) as T }
}
