package com.garvilix.player.content

import android.app.Activity
import android.content.Intent
import com.garvilix.player.data.ContentItemFactory
import com.garvilix.player.fullscreen.FullscreenActivity
import com.garvilix.player.legacy.ContentfulFields
import com.garvilix.player.model.DetailItem

/**
 * Opens the full-screen player at an item: a full-screen item as it is; an item seen on a set's
 * screen ([context]: a series, an author, a topic) among the set's videos; any other item alone.
 */
class PlaybackLauncher {
    fun play(activity: Activity, item: DetailItem, context: DetailItem) {
        if (item.isOfType(ContentType.fullscreen)) return FullscreenActivity.launch(activity, item)
        val key = when (context.type) {
            ContentType.series -> ContentfulFields.series
            ContentType.author, ContentType.header -> ContentfulFields.author
            ContentType.topic -> ContentfulFields.topics
            else -> null
        }
        val source = if (key == null) ContentItemFactory.create(listOf(item.id))
        else DetailItem.of(ContentKeys.type to ContentType.fullscreen, ContentKeys.sourceKey to key, ContentKeys.sourceId to context.id)
        activity.startActivity(Intent(activity, FullscreenActivity::class.java)
            .putExtra(FullscreenActivity.modelSourceKey, source.toBundle())
            .putExtra(FullscreenActivity.startingContentPageIdKey, item.id))
    }

    fun launch(activity: Activity, item: DetailItem, context: DetailItem) = play(activity, item, context)

    fun playVideo(activity: Activity, item: DetailItem) = play(activity, item, DetailItem.empty())
}
