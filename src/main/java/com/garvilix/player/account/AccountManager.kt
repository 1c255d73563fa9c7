package com.garvilix.player.account

import com.garvilix.player.http.User

/** The signed-in account. The API calls add its token (Http, Http2). */
object AccountManager {
    /** The user that signed in or registered; null while signed out. */
    var user: User? = null

    fun isLoggedIn(): Boolean = !user?.authToken.isNullOrEmpty()

    fun getToken(): String = user?.authToken ?: ""
}
