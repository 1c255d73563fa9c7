package com.garvilix.player.video

import com.garvilix.player.model.DetailItem

/** What a VideoPlayer tells about its playback. Reasons for a stop: "paused", "endOfContent". */
interface PlayerListener {
    fun onReady()
    fun onPlaybackStarted(position: Long)
    fun onPlaybackStopped(position: Long, reason: String)
    fun onItemLoaded(video: DetailItem, asset: DetailItem)
    fun onPlayerChanged(player: VideoPlayer)
    fun onStateChanged(player: VideoPlayer, newState: Int, oldState: Int)
    fun onBufferStarted()
    fun onBufferStopped()
}
