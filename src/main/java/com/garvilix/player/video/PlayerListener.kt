package com.garvilix.player.video

import com.garvilix.player.model.DetailItem

/** What a VideoPlayer2 tells about its playback. Reasons for a stop: "paused", "endOfContent". */
interface PlayerListener {
    fun onReady()
    fun onPlaybackStarted(position: Long)
    fun onPlaybackStopped(position: Long, reason: String)
    fun onItemLoaded(video: DetailItem, asset: DetailItem)
    fun onPlayerChanged(player: VideoPlayer2)
    fun onStateChanged(player: VideoPlayer2, newState: Int, oldState: Int)
    fun onBufferStarted()
    fun onBufferStopped()
}
