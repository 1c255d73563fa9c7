package com.garvilix.player.content

import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.legacy.ContentfulFields
import com.garvilix.player.model.DetailItem
import io.reactivex.Observable

class LessonsService {
    /** The lessons of a course in their order; [max] 0 means all. */
    fun fetchLessons(entryId: String, max: Int): Observable<DetailItem> =
        ContentRepository.entries("content_type" to ContentType.lesson, "fields.class.sys.id" to entryId,
            "order" to "fields.${ContentfulFields.order}", "limit" to (if (max > 0) max else 1000).toString())
            .flatMapIterable { it }.map { LessonMapper.map(it) }

    /** The items with these ids, in the order of the ids (unknown ids are left out). */
    fun fetchItems(ids: List<String>): Observable<DetailItem> =
        if (ids.isEmpty()) Observable.empty()
        else ContentRepository.entries("sys.id[in]" to ids.joinToString(","), "limit" to ids.size.toString())
            .flatMapIterable { entries -> entries.sortedBy { ids.indexOf(it.id()) } }.map { LessonMapper.map(it) }
}
