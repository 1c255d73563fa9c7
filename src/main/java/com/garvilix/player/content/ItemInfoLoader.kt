package com.garvilix.player.content

import android.content.Context
import android.os.Bundle
import com.garvilix.player.model.DetailItem
import com.garvilix.player.utils.AssetDefaults

/** Resolves what an item shows: its values, with the fallback image when it has none. */
class ItemInfoLoader(val context: Context, private val source: DetailItem) {
    val item: DetailItem get() = load()

    fun load(): DetailItem =
        if (source[ContentKeys.image].isNotEmpty()) source
        else DetailItem(Bundle(source.data).apply { putString(ContentKeys.image, AssetDefaults.INSTANCE.fallbackImageUrl) })

    fun displayItem() = load()

    /** An item can be listed when it has a title to show. */
    fun isAvailable() = source[ContentKeys.title].isNotEmpty()
}
