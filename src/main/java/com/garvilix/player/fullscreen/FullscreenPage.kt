package com.garvilix.player.fullscreen

import com.garvilix.player.video.VideoPlayer

/** A page of the full-screen pager. */
interface FullscreenPage {
    fun position(): Int
}

/** Told when a page of the full-screen pager is shown or hidden. */
interface PageListener {
    fun onPageHidden(position: Int)
    fun onPageShown(position: Int)
}

/** The screen that holds the pages. */
interface PageListenerHost {
    fun isCurrentPage(page: FullscreenPage): Boolean
    fun addPageListener(listener: PageListener)
    fun removePageListener(listener: PageListener)
}

/** The screen that holds the player the pages play on. */
interface PlayerHost {
    val videoPlayer: VideoPlayer
}
