/*
 * Wraps one SimpleExoPlayer and reports its events to PlayerListeners. initialize must come first:
 * until then, and after release, calls on the null player do nothing. load picks the ad-unit or
 * content source, chooses an asset, then sets, prepares and plays it on the main thread before
 * sending onItemLoaded. The events object maps ExoPlayer callbacks to listener calls. Listeners
 * sit in a copy-on-write list, so one may add or remove listeners during a dispatch.
 */
package com.garvilix.player.video

import android.app.Activity
import android.content.res.Configuration
import android.util.Log
import android.view.TextureView
import com.garvilix.player.ads.AdManager
import com.garvilix.player.content.ContentType
import com.garvilix.player.legacy.ContentItem
import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.model.DetailItem
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Plays one item at a time on ExoPlayer: the item's video asset named after the screen's
 * orientation (else its first one). Positions and durations are milliseconds.
 */
class VideoPlayer(private val activity: Activity) {
    private var player: SimpleExoPlayer? = null
    private val listeners = CopyOnWriteArrayList<PlayerListener>()
    private var item = DetailItem.empty()
    /**
     * The last playback state seen, kept so onStateChanged can report the old one; it starts as
     * IDLE.
     */
    private var state = Player.STATE_IDLE
    private var loading: Disposable? = null

    private val events = object : Player.Listener {
        override fun onPlaybackStateChanged(newState: Int) {
            val oldState = state
            state = newState
            listeners.forEach { it.onStateChanged(this@VideoPlayer, newState, oldState) }
            if (newState == Player.STATE_BUFFERING) listeners.forEach { it.onBufferStarted() }
            // Going from BUFFERING to READY gives onStateChanged, then onBufferStopped, then
            // onReady, in that order.
            if (oldState == Player.STATE_BUFFERING) listeners.forEach { it.onBufferStopped() }
            if (newState == Player.STATE_READY) listeners.forEach { it.onReady() }
            if (newState == Player.STATE_ENDED) listeners.forEach { it.onPlaybackStopped(position(), "endOfContent") }
        }

        // A stop is reported as "paused" only while READY, so a stop caused by ENDED or buffering
        // sends no second report.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) listeners.forEach { it.onPlaybackStarted(position()) }
            else if (player?.playbackState == Player.STATE_READY) listeners.forEach { it.onPlaybackStopped(position(), "paused") }
        }
    }

    fun initialize() {
        player = SimpleExoPlayer.Builder(activity).build().also { it.addListener(events) }
        listeners.forEach { it.onPlayerChanged(this) }
    }

    fun addListener(listener: PlayerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    /** Fetches the item's video assets and plays the chosen one, shown on [view]. */
    fun load(item: DetailItem, view: TextureView) {
        this.item = item
        // Dropping the earlier fetch keeps a slow earlier item from starting after this one.
        loading?.dispose()
        player?.setVideoTextureView(view)
        // An asset named after the orientation wins. With no assets at all, first() throws, the
        // error is logged, and nothing plays.
        val orientation = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
        // An ad's videos are those of the ad unit from the ad space.
        loading = (if (item.isOfType(ContentType.adUnit)) AdManager.unit(item.id()) else ContentRepository.byId<ContentItem>(item.id()))
            .map { video -> video.videoAssets.firstOrNull { it.name == orientation } ?: video.videoAssets.first() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ asset ->
                player?.run {
                    setMediaItem(MediaItem.fromUri(asset.url))
                    prepare()
                    play()
                }
                // Listeners receive the chosen asset as a DetailItem with "url" and "name" keys.
                val loaded = DetailItem.of("url" to asset.url, "name" to asset.name)
                listeners.forEach { it.onItemLoaded(item, loaded) }
            }, { Log.e("VideoPlayer", "Error loading the video of ${item.id()}", it) })
    }

    fun play() {
        player?.play()
    }

    fun pause() {
        player?.pause()
    }

    fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    /**
     * The position is 0 while there is no player.
     */
    fun position(): Long = player?.currentPosition ?: 0

    /** The duration of the playing media; 0 while unknown. */
    fun duration(): Long = player?.duration?.takeIf { it != C.TIME_UNSET } ?: 0

    /** The position, four times a second, on the main thread. */
    fun progressUpdates(): Observable<Long> =
        Observable.interval(250, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).map { position() }

    /**
     * This is set as soon as load starts, before its asset arrives.
     */
    fun currentItem() = item

    fun release() {
        loading?.dispose()
        player?.release()
        // Setting the player to null makes later play, pause and seek do nothing until initialize
        // runs again.
        player = null
    }
}
