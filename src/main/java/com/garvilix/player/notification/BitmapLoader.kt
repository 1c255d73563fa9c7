package com.garvilix.player.notification

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

/** Loads a notification picture: a blocking HTTP GET, decoded; null when it cannot be fetched or read. */
object BitmapLoader {
    fun load(url: String): Bitmap? =
        try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
}
