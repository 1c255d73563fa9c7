package tv.vhx.video.playback

import tv.vhx.api.models.item.Item

/** Ids of items to play in order, and the one to start with. */
class Playlist(val itemIds: List<Long>, var currentId: Long = itemIds.firstOrNull() ?: 0L) {

    constructor(items: List<Item>) : this(items.map { it.id })

    companion object {
        fun forItem(id: Long) = Playlist(listOf(id))
    }
}
