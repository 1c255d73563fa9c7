/*
 * Names the fields of content entries that queries and mappers use. Queries prefix them with
 * "fields.", e.g. slug becomes "fields.slug", and linked entries add ".sys.id".
 */
package com.garvilix.player.legacy

/** Keys of the content entries' fields (the stand-in's content data uses the same keys). */
class ContentfulFields {
    /**
     * Each key is a plain property, so Java callers reach it through the Companion getter.
     */
    companion object {
        val title = "title"
        val subtitle = "subtitle"
        val description = "description"
        val summary = "summary"
        val collectionDescription = "collectionDescription"
        val name = "name"
        val slug = "slug"
        val duration = "duration"
        val order = "order"
        val season = "season"
        val paywallUntilDate = "paywallUntilDate"
        val author = "author"
        /**
         * The author's name is stored under the same key as name.
         */
        val authorName = "name"
        /**
         * Author descriptions are stored under "bio".
         */
        val authorDescription = "bio"
        val authorPortraitImage = "authorPortrait"
        val authorLandscapeImage = "authorLandscape"
        val authorSquareImage = "authorSquare"
        val series = "series"
        val topics = "topics"
        val sets = "sets"
        val portraitVideo = "portraitVideo"
        val portraitVideoFallback = "portraitVideoFallback"
        val landscapeVideo = "landscapeVideo"
        val squareVideo = "squareVideo"
        val portraitPromo = "portraitPromo"
        val landscapePromo = "landscapePromo"
        /**
         * The promo video keys alias the promo keys, so both names read the same field.
         */
        val portraitPromoVideo = portraitPromo
        val landscapePromoVideo = landscapePromo
        val portraitImage = "portraitImage"
        val landscapeImage = "landscapeImage"
        /**
         * The fallback keys name separate fields from the main ones.
         */
        val landscapeImageFallback = "landscapeImageFallback"
        val squareImage = "squareImage"
        val landscapeArt = "landscapeArt"
        val landscapeArtFallback = "landscapeArtFallback"
        val squareArt = "squareArt"
    }
}
