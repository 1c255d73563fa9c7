package com.garvilix.player.model

import com.garvilix.player.ads.AdManager
import io.reactivex.Observable

/** Gives the items of a full-screen list, a batch per call; each batch completes. The next ad unit comes after every few items ([AdManager.withAd]). */
open class ItemSource {
    private var given = 0

    fun nextItems(count: Int): Observable<DetailItem> = load(count).concatMap { AdManager.withAd(it, ++given) }

    /** The next [count] items of the list itself. */
    protected open fun load(count: Int): Observable<DetailItem> = Observable.empty()

    companion object {
        fun empty() = ItemSource()
    }
}
