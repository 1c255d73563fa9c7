/*
 * Wraps calls on a TmApi, which it gets through an Observable, into Observables that run on the
 * RxJava io scheduler. Each method flatMaps the shared api stream onto one endpoint call, so a
 * request is made only when the returned Observable is subscribed. The saves, subscription and
 * verify calls replace any error with an empty list or Subscription.empty. The register and
 * sign-in calls retry through TmDefaultRetry, then turn the user or the error into a Result, so
 * they emit no errors. getUser, save, unsave and newsletterSignup pass errors to the subscriber
 * unchanged.
 */
package com.garvilix.player.http

import com.garvilix.player.http.TmApiResults.resultFromError
import com.garvilix.player.http.TmApiResults.resultFromUser
import com.garvilix.player.locale.ContentLocales
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Convenience class for performing common API operations.
 */
class TmApiHelper {

    // ======================================================================
    // PROPERTIES
    // ======================================================================

    val api: Observable<TmApi> = TmApiClients().api

    // ======================================================================
    // PUBLIC METHODS
    // ======================================================================

    fun getSaves (locale: String): Observable<List<SavedVideo>> {
        // A failed fetch becomes an empty list, so callers cannot tell a failure from having no
        // saved videos.
        return api.flatMap { it.getSavedVideos(locale) }
            .subscribeOn(Schedulers.io())
            .onErrorReturn { listOf() }
    }

    /**
     * On any failure this emits Subscription.empty instead of an error.
     */
    fun getSubscription (token: String): Observable<Subscription> {
        return api.flatMap { it.getSubscription(token) }
            .subscribeOn(Schedulers.io())
            .onErrorReturn { Subscription.empty }
    }

    /**
     * There is no fallback or retry here, so errors reach the subscriber.
     */
    fun getUser (id: String): Observable<User> {
        return api.flatMap { it.getUser(id) }
            .subscribeOn(Schedulers.io())
    }

    fun newsletterSignup (email: String, locale: String): Observable<Any> {
        // Reads the newsletter member of a new TmApiClients built on every call instead of the shared api
        // property, so each signup creates its own TmApiClients.
        return TmApiClients().newsletter
            .flatMap { it.newsletterSignup(TmParams(email = email, locale = locale)) }
            .subscribeOn(Schedulers.io())
    }

    fun register (email: String, password: String): Observable<Result<User>> {
        // Builds the params from the code of each locale that ContentLocales.active emits, and
        // each emission starts its own register request. Because retryWhen comes after flatMap, a
        // retry subscribes to the locale source again as well as the request.
        return ContentLocales.active
            .map { locale -> TmParams(locale = locale.code, email = email, password = password) }
            .flatMap { params -> api.flatMap { it.register(params) } }
            .retryWhen(TmDefaultRetry())
            .map { user -> resultFromUser(user) }
            .onErrorReturn { error -> resultFromError(error) }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
    }

    /**
     * Works the same way as register, with the Facebook id and token in place of a password.
     */
    fun registerFacebook (email: String, id: String, token: String): Observable<Result<User>> {
        return ContentLocales.active
            .map { locale -> TmParams(locale = locale.code, email = email, facebookId = id, facebookToken = token) }
            .flatMap { params -> api.flatMap { it.register(params) } }
            .retryWhen(TmDefaultRetry())
            .map { user -> resultFromUser(user) }
            .onErrorReturn { error -> resultFromError(error) }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
    }

    /**
     * Returns the raw Retrofit Response, so the caller must check the HTTP status, and errors are
     * not caught here.
     */
    fun save (id: String, locale: String): Observable<Response<SavedVideo>> {
        return api.flatMap { it.saveVideo(id, locale) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Unlike register, this sends no locale. resultFromError only sees an error once
     * TmDefaultRetry stops retrying.
     */
    fun signIn (email: String, password: String): Observable<Result<User>> {
        return api.flatMap { it.login(TmParams(email = email, password = password)) }
            .retryWhen(TmDefaultRetry())
            .map { user -> resultFromUser(user) }
            .onErrorReturn { error -> resultFromError(error) }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
    }

    fun signInFacebook (id: String, token: String): Observable<Result<User>> {
        return api.flatMap { it.login(TmParams(facebookId = id, facebookToken = token)) }
            .retryWhen(TmDefaultRetry())
            .map { user -> resultFromUser(user) }
            .onErrorReturn { error -> resultFromError(error) }
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
    }

    /**
     * Errors are passed through to the subscriber.
     */
    fun unsave (id: String, locale: String): Observable<Unit> {
        return api.flatMap { it.unsaveVideo(id, locale) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Like getSubscription, any failure becomes Subscription.empty.
     */
    fun verify (body: TmParams): Observable<Subscription> {
        return api.flatMap { it.verify(body) }
            .subscribeOn(Schedulers.io())
            .onErrorReturn { Subscription.empty }
    }
}
