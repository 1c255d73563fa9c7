package com.garvilix.player.account

import android.content.Context
import android.widget.Toast
import com.garvilix.player.R
import com.garvilix.player.http.TmApiHelper
import com.garvilix.player.preferences.Preferences
import io.reactivex.Observable

/** The signed-in user's saved videos in the content locale in use (the account API's saves). */
object SavedItems {
    /** Saves the video; signed out, tells the user to sign in and saves nothing. */
    fun save(context: Context, id: String): Observable<*> {
        if (!AccountManager.isSignedIn()) {
            Toast.makeText(context, R.string.player_sign_in_to_save, Toast.LENGTH_LONG).show()
            return Observable.empty<Any>()
        }
        return locale().flatMap { TmApiHelper().save(id, it) }
    }

    fun unsave(id: String): Observable<Unit> = locale().flatMap { TmApiHelper().unsave(id, it) }

    fun isSaved(id: String): Observable<Boolean> =
        locale().flatMap { TmApiHelper().getSaves(it) }.map { saves -> saves.any { it.videoId == id } }

    private fun locale() = Preferences.contentLocale().take(1).map { it.code }
}
