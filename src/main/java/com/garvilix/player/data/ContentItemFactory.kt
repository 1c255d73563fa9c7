package com.garvilix.player.data

import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.ContentType
import com.garvilix.player.model.DetailItem

object ContentItemFactory {
    /** A full-screen item that plays the items with these ids. */
    fun create(ids: List<String>) = DetailItem.of(ContentKeys.type to ContentType.fullscreen)
        .also { it.data.putStringArrayList(ContentKeys.ids, ArrayList(ids)) }
}
