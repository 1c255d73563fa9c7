package com.garvilix.player.account

import com.garvilix.player.http.Http
import com.garvilix.player.http.Settings
import com.garvilix.player.http.TmConfig
import com.garvilix.player.preferences.Preferences
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import retrofit.RestAdapter
import retrofit.http.GET

/** Loads the app settings from the settings host (Retrofit 1: failures are RetrofitError) and keeps their content locales. */
class SettingsLoader {
    companion object {
        /** The settings last loaded (the ad space is read from them). */
        val loaded: BehaviorSubject<Settings> = BehaviorSubject.create()
    }

    interface SettingsApi {
        @GET("/settings.json")
        fun settings(): Settings
    }

    fun load(): Observable<Settings> = Observable.fromCallable {
        RestAdapter.Builder().setEndpoint(TmConfig.INSTANCE.settingsHostUrl).setClient(Http.INSTANCE.okClient).build()
            .create(SettingsApi::class.java).settings()
    }.doOnNext { Preferences.setLocales(it.locales); loaded.onNext(it) }.subscribeOn(Schedulers.io())
}
