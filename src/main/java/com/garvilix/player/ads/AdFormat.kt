/*
 * A single ad format, video, which is also the default.
 */
package com.garvilix.player.ads

enum class AdFormat {
    video;

    companion object {
        val default = video
    }
}
