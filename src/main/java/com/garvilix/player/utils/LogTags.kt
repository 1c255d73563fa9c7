package com.garvilix.player.utils

class LogTags {
    companion object {
        val tag = "Garvilix"
    }
}
