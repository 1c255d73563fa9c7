/*
 * Retrofit interface that posts a TmParams object as the JSON request body to the sign-up path and
 * returns the reply untyped.
 */
package com.garvilix.player.http;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import io.reactivex.Observable;

public interface TmApiForNewsletter {
    @Headers({"Content-Type: application/json; charset=utf-8"})
    @POST("/editions/sign-up")
    Observable<Object> newsletterSignup(@Body TmParams tmParams);
}
