package com.garvilix.player.content

import com.garvilix.player.legacy.ContentfulFields
import com.garvilix.player.model.DetailItem

/** A topic with its videos, page by page. */
class TopicVideos(val topic: DetailItem) : VideoSource(ContentfulFields.topics, topic.id) {
    fun nextPage(pageSize: Int) = loadPage(pageSize)
}
