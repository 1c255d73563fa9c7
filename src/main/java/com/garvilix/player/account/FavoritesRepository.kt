package com.garvilix.player.account

import io.reactivex.Observable

object FavoritesRepository {
    /** Whether the signed-in user saved any video; false while signed out. */
    fun observeHasFavorites(): Observable<Boolean> =
        if (AccountManager.isLoggedIn()) AccountManager.favoriteIds().map { it.isNotEmpty() }.onErrorReturnItem(false)
        else Observable.just(false)
}
