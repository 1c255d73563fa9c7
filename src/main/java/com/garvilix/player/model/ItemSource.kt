package com.garvilix.player.model

import io.reactivex.Observable

/** Gives the items of a full-screen list, a batch per call; each batch completes. */
open class ItemSource {
    open fun nextItems(count: Int): Observable<DetailItem> = Observable.empty()

    companion object {
        fun empty() = ItemSource()
    }
}
