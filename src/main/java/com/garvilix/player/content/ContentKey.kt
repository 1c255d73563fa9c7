package com.garvilix.player.content

/** Values of ContentKeys.source: where an item was opened from. */
object ContentKey {
    const val search = "search"
}
