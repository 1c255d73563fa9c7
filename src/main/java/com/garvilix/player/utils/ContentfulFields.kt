package com.garvilix.player.utils

import com.contentful.java.cda.LocalizedResource

/** The field's text, "" when absent or not text. */
fun LocalizedResource.getString(key: String): String = getField<Any?>(key) as? String ?: ""

/** The linked entry or asset the field holds, null when absent. */
fun LocalizedResource.getResource(key: String): LocalizedResource? = getField<Any?>(key) as? LocalizedResource

/** The field's number as an Int (JSON numbers arrive as Double), 0 when absent. */
fun LocalizedResource.getInt(key: String): Int = (getField<Any?>(key) as? Number)?.toInt() ?: 0

/** Image URLs of content assets at a requested width (the image API's "w" parameter). */
object ContentfulFields {
    fun resize(url: String, px: Int) = if (url.isEmpty()) url else url + (if ('?' in url) "&" else "?") + "w=" + px

    fun imageUrl(url: String, px: Int) = resize(url, px)
}

fun getThumbnail(url: String, px: Int) = ContentfulFields.resize(url, px)
