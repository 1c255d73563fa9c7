/*
 * Declares the account, subscription and saved-video endpoints for Retrofit. Each call returns an
 * Observable that performs the request when it is subscribed.
 */
package com.garvilix.player.http

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The account API on TmConfig.tmHostUrl. Saved videos need the signed-in token (RxHttp adds it). */
interface TmApi {
    @POST("/v1/users")
    fun register(@Body params: TmParams): Observable<User>

    @POST("/v1/users/login")
    fun login(@Body params: TmParams): Observable<User>

    @GET("/v1/users/{id}")
    fun getUser(@Path("id") id: String): Observable<User>

    /**
     * The subscription is looked up by a token carried in the path.
     */
    @GET("/v1/subscriptions/{token}")
    fun getSubscription(@Path("token") token: String): Observable<Subscription>

    @POST("/v1/subscriptions/verify")
    fun verify(@Body body: TmParams): Observable<Subscription>

    @GET("/v1/saved-videos")
    fun getSavedVideos(@Query("locale") locale: String): Observable<List<SavedVideo>>

    /**
     * Wrapped in Response, so a non-2xx status arrives as a value with its code rather than as an
     * error.
     */
    @POST("/v1/saved-videos/{id}")
    fun saveVideo(@Path("id") id: String, @Query("locale") locale: String): Observable<Response<SavedVideo>>

    /**
     * Only success or failure matters here; no body is read.
     */
    @DELETE("/v1/saved-videos/{id}")
    fun unsaveVideo(@Path("id") id: String, @Query("locale") locale: String): Observable<Unit>
}
