package com.garvilix.player.utils

import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {
    /** A content date ("2024-05-01T10:00", device time zone) in epoch milliseconds; 0 when empty or unreadable. */
    fun toMillis(date: String): Long =
        runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).parse(date)!!.time }.getOrDefault(0L)
}
