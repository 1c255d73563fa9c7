package com.garvilix.player.content

import android.os.Bundle
import com.contentful.java.cda.CDAEntry
import com.garvilix.player.legacy.Author
import com.garvilix.player.legacy.ContentItem
import com.garvilix.player.legacy.ContentfulFields
import com.garvilix.player.legacy.Course
import com.garvilix.player.legacy.EntryConverter
import com.garvilix.player.legacy.Series
import com.garvilix.player.model.DetailItem
import com.garvilix.player.utils.getInt
import com.garvilix.player.utils.getString

/** Maps content models and entries to the DetailItems the screens show. */
object LessonMapper {
    fun map(course: Course) = map(course, ContentType.course)

    fun toDetailItem(series: Series) = map(series, ContentType.series)

    /** An author as the header row of its page. */
    fun mapFrom(author: Author) = map(author, ContentType.header)

    fun map(topic: Bundle) = TopicVideos(DetailItem(topic))

    fun createVideoSource(key: String, id: String) = VideoSource(key, id)

    fun videoSourceFor(entryId: String) = VideoSource(ContentfulFields.author, entryId)

    /** Any entry, typed by its content type; a video also keeps its season and release (paywall) date. */
    fun map(entry: CDAEntry): DetailItem = map(EntryConverter.toContentItem(entry) ?: ContentItem(), entry.contentType().id())
        .also { it.data.putInt(ContentKeys.season(), entry.getInt(ContentfulFields.season)) }
        .also { it.data.putString(ContentKeys.releaseDate, entry.getString(ContentfulFields.paywallUntilDate)) }

    fun map(item: ContentItem, type: String): DetailItem {
        val image = item.imageAssets.firstOrNull { it.orientation == "landscape" } ?: item.imageAssets.firstOrNull()
        return DetailItem.of(ContentKeys.id to item.entryId, ContentKeys.type to type, ContentKeys.title to item.title,
            ContentKeys.subtitle to item.subtitle, ContentKeys.description to item.description, ContentKeys.image to (image?.url ?: ""),
            ContentKeys.premium to item.isFeatured.toString())
    }
}
