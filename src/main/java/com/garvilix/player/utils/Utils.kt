package com.garvilix.player.utils

object Utils {
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}

fun hasText(text: String?) = HttpUtils.hasText(text)
