package com.garvilix.player.model

import android.os.Bundle
import com.garvilix.player.content.ContentKeys

/** An item the screens show, its values kept in a Bundle (so it travels in Intents). */
class DetailItem(val data: Bundle) {
    val id: String get() = getString(ContentKeys.id)
    val type: String get() = getString(ContentKeys.type)
    val isValid: Boolean get() = id.isNotEmpty()

    fun id() = id
    fun itemId() = id
    fun type() = type
    fun itemType() = type
    fun isOfType(type: String) = this.type == type
    fun hasType(type: String) = isOfType(type)
    fun isEmpty() = !isValid
    fun isNotEmpty() = isValid

    /** The value under the key, "" when absent. */
    fun getString(key: String): String = data.getString(key) ?: ""
    operator fun get(key: String) = getString(key)
    fun getField(key: String) = getString(key)
    fun getInt(key: String) = data.getInt(key)
    fun toBundle() = data

    companion object {
        fun empty() = DetailItem(Bundle())
        fun create() = empty()
        fun of(vararg values: Pair<String, String>) = DetailItem(Bundle().apply { values.forEach { putString(it.first, it.second) } })
    }
}
