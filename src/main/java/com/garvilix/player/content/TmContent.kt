package com.garvilix.player.content

import com.garvilix.player.model.DetailItem
import io.reactivex.Observable

class TmContent {
    /** The item with this id; fails when there is none. */
    fun byId(id: String): Observable<DetailItem> = LessonsService().fetchItems(listOf(id)).singleOrError().toObservable()
}
