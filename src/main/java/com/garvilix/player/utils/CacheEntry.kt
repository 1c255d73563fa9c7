package com.garvilix.player.utils

/** A value kept under a name (a screen's cached source). */
class CacheEntry<T>(val key: String, val value: T?) {
    fun get(): T? = value
}

object CacheUtils {
    /** No entry, or an entry without a value, must be loaded (again). */
    fun isExpired(entry: CacheEntry<*>?) = entry?.value == null
}

object ObjectUtils {
    fun isNull(value: Any?) = value == null
}
