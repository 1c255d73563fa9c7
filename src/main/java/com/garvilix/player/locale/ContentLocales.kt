package com.garvilix.player.locale

import com.garvilix.player.http.ContentLocale
import com.garvilix.player.preferences.Preferences
import com.garvilix.player.utils.DefaultLocaleException
import io.reactivex.Observable

object ContentLocales {
    /** The content locale in use; fails with DefaultLocaleException while no settings have given one. */
    val active: Observable<ContentLocale>
        get() = Observable.defer {
            Preferences.localeStore.locale?.let { Observable.just(it) } ?: Observable.error(DefaultLocaleException())
        }
}
