package com.garvilix.player.content

/** Keys of the values a DetailItem holds (each read under several names by the screens). */
class ContentKeys {
    companion object {
        const val id = "id"
        const val type = "type"
        const val source = "source"
        const val title = "title"
        const val subtitle = "subtitle"
        const val description = "description"
        const val image = "image"
        const val releaseDate = "releaseDate"
        /** "true" for an item only subscribers may play. */
        const val premium = "premium"
        const val sponsoredTitle = "sponsoredTitle"
        /** The ids an item made of several items holds (a full-screen list). */
        const val ids = "ids"
        /** A set's video source an item names: the video field that links the set, and the set's id. */
        const val sourceKey = "sourceKey"
        const val sourceId = "sourceId"
        val imageUrl = image
        val imageKey = image
        val titleKey = title
        val subtitleKey = subtitle
        val descriptionKey = description
        val subscribeKey = title

        fun imageKey() = image
        fun image() = image
        fun thumbnail() = image
        fun title() = title
        fun titleKey() = title
        fun subtitle() = subtitle
        fun description() = description
        fun descriptionKey() = description
        fun analyticsKey() = title
        fun trackingName() = title
        fun season() = "season"
    }
}
