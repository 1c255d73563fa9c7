package com.garvilix.player.http

import com.garvilix.player.locale.ContentLocales
import e.m
import io.a.g_2
import io.reactivex.schedulers.Schedulers

/**
 * Convenience class for performing common API operations.
 */
class TmApiHelper {

    // ======================================================================
    // PROPERTIES
    // ======================================================================

    val api: g_2<TmApi> = Tm2().api

    // ======================================================================
    // PUBLIC METHODS
    // ======================================================================

    fun getSaves (locale: String): g_2<List<SavedVideo>> {
        return api.c { it.getSavedVideos(locale) }
            .b(Schedulers.io())
            .g { listOf() }
    }

    fun getSubscription (token: String): g_2<Subscription> {
        return api.c { it.getSubscription(token) }
            .b(Schedulers.io())
            .g { Subscription.empty }
    }

    fun getUser (id: String): g_2<User> {
        return api.c { it.getUser(id) }
            .b(Schedulers.io())
    }

    fun newsletterSignup (email: String, locale: String): g_2<Any> {
        // Reads the newsletter member of a new Tm2 built on every call instead of the shared api
        // property, so each signup creates its own Tm2.
        return Tm2().newsletter
            .c { it.newsletterSignup(TmParams(email = email, locale = locale)) }
            .b(Schedulers.io())
    }

    fun register (email: String, password: String): g_2<Result<User>> {
        // The request's locale comes from ContentLocales.active, not from a caller argument;
        // signIn and signInFacebook send no locale at all.
        return ContentLocales.active
            .e { locale -> TmParams(locale = locale.code, email = email, password = password) }
            .c { params -> api.c { it.register(params) } }
            .h(TmDefaultRetry())
            .e { user -> resultFromUser(user) }
            .g { error -> resultFromError(error) }
            .b(Schedulers.io())
            .c(Schedulers.io())
    }

    /**
     * Mirrors register step for step, with facebookId and facebookToken in place of password, so
     * keep the two chains in step when either changes.
     */
    fun registerFacebook (email: String, id: String, token: String): g_2<Result<User>> {
        return ContentLocales.active
            .e { locale -> TmParams(locale = locale.code, email = email, facebookId = id, facebookToken = token) }
            .c { params -> api.c { it.register(params) } }
            .h(TmDefaultRetry())
            .e { user -> resultFromUser(user) }
            .g { error -> resultFromError(error) }
            .b(Schedulers.io())
            .c(Schedulers.io())
    }

    fun save (id: String, locale: String): g_2<m<SavedVideo>> {
        return api.c { it.saveVideo(id, locale) }
            .b(Schedulers.io())
    }

    fun signIn (email: String, password: String): g_2<Result<User>> {
        // TmParams here carries only email and password, with no locale, unlike register.
        return api.c { it.login(TmParams(email = email, password = password)) }
            .h(TmDefaultRetry())
            .e { user -> resultFromUser(user) }
            .g { error -> resultFromError(error) }
            .b(Schedulers.io())
            .c(Schedulers.io())
    }

    fun signInFacebook (id: String, token: String): g_2<Result<User>> {
        return api.c { it.login(TmParams(facebookId = id, facebookToken = token)) }
            .h(TmDefaultRetry())
            .e { user -> resultFromUser(user) }
            .g { error -> resultFromError(error) }
            .b(Schedulers.io())
            .c(Schedulers.io())
    }

    fun unsave (id: String, locale: String): g_2<Unit> {
        return api.c { it.unsaveVideo(id, locale) }
            .b(Schedulers.io())
    }

    fun verify (body: TmParams): g_2<Subscription> {
        // The caller's TmParams is passed through unchanged; nothing is added to it here.
        return api.c { it.verify(body) }
            .b(Schedulers.io())
            .g { Subscription.empty }
    }
}
