package com.garvilix.player.preferences

import android.content.Context
import com.garvilix.player.http.ContentLocale
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import tv.vhx.VHXApplication

/**
 * The phone app's stored preferences: the content locales that the settings offer and the one the
 * user chose (the first one until a choice is made).
 */
object Preferences {
    private const val LOCALES = "contentLocales"
    private const val CHOSEN_LOCALE = "contentLocaleCode"

    private val store by lazy { VHXApplication.context.getSharedPreferences("preferences", Context.MODE_PRIVATE) }
    private val gson = Gson()

    private val locales: BehaviorSubject<List<ContentLocale>> by lazy {
        val json = store.getString(LOCALES, null)
        val saved: List<ContentLocale> = if (json == null) emptyList()
            else gson.fromJson(json, object : TypeToken<List<ContentLocale>>() {}.type)
        BehaviorSubject.createDefault(saved)
    }
    private val chosenCode: BehaviorSubject<String> by lazy { BehaviorSubject.createDefault(store.getString(CHOSEN_LOCALE, "")!!) }

    /** Gives the locale in use to code that reads it directly (HTTP headers). */
    @JvmField
    val localeStore = LocaleStore()

    class LocaleStore {
        /** The chosen content locale, else the first one offered; null before any settings loaded. */
        val locale: ContentLocale?
            get() = pick(locales.value!!, chosenCode.value!!)
    }

    private fun pick(all: List<ContentLocale>, code: String) = all.firstOrNull { it.code == code } ?: all.firstOrNull()

    /** Keeps the locales that the settings offer. */
    fun setLocales(all: List<ContentLocale>) {
        store.edit().putString(LOCALES, gson.toJson(all)).apply()
        locales.onNext(all)
    }

    fun observeLocales(): Observable<List<ContentLocale>> = locales.filter { it.isNotEmpty() }.take(1)

    fun setContentLocale(locale: ContentLocale) {
        store.edit().putString(CHOSEN_LOCALE, locale.code).apply()
        chosenCode.onNext(locale.code)
    }

    /** The content locale in use, again on every change. */
    fun observeContentLocale(): Observable<ContentLocale> =
        Observable.combineLatest(locales, chosenCode, { all: List<ContentLocale>, code: String -> listOfNotNull(pick(all, code)) })
            .filter { it.isNotEmpty() }.map { it[0] }.distinctUntilChanged()

    fun contentLocale(): Observable<ContentLocale> = observeContentLocale()
}
