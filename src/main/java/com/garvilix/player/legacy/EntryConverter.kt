/*
 * Picks a model class from an entry's content type id and fills it from the entry.
 */
package com.garvilix.player.legacy

import com.contentful.java.cda.CDAEntry
import com.contentful.java.cda.CDAResource

/** Turns a content entry into the model of its content type. */
class EntryConverter {
    companion object {
        fun toContentItem(resource: CDAResource): ContentItem? {
            // Any resource that is not an entry gives null.
            val entry = resource as? CDAEntry ?: return null
            // A missing or unknown content type id also gives null.
            val item = when (entry.contentType()?.id()) {
                "video" -> Video()
                "lesson" -> Lesson()
                "course" -> Course()
                "series" -> Series()
                "author" -> Author()
                "topic" -> Topic()
                "adUnit" -> AdUnit()
                "collection" -> ContentItemSetFamily()
                else -> return null
            }
            // The model reads its own fields from the entry.
            item.populate(entry)
            return item
        }
    }
}
