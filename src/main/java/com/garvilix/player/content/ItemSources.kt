package com.garvilix.player.content

import com.garvilix.player.model.DetailItem
import com.garvilix.player.model.ItemSource
import io.reactivex.Observable

/** The source of a full-screen list: the ids an item holds, else the set's videos it names. */
object ItemSources {
    fun forItem(item: DetailItem): ItemSource {
        val ids = item.data.getStringArrayList(ContentKeys.ids)
        return when {
            ids != null -> ByIds(ids)
            item[ContentKeys.sourceKey].isNotEmpty() -> BySource(VideoSource(item[ContentKeys.sourceKey], item[ContentKeys.sourceId]))
            else -> ItemSource.empty()
        }
    }

    class ByIds(private val ids: List<String>) : ItemSource() {
        private var next = 0

        override fun load(count: Int): Observable<DetailItem> = Observable.defer {
            val batch = ids.drop(next).take(count)
            next += batch.size
            LessonsService().fetchItems(batch)
        }
    }

    /** The videos of a set (a series, an author, a topic). */
    class BySource(private val source: VideoSource) : ItemSource() {
        override fun load(count: Int): Observable<DetailItem> = source.loadPage(count).flatMapIterable { it }
    }
}
