/*
 * Builds both API proxies from the cached OkHttp client, one Retrofit instance per host.
 */
package com.garvilix.player.http

import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit 2 (RxJava 2, Gson) clients of the account and newsletter APIs over the shared RxHttp client. */
class TmApiClients {
    /**
     * The client Observable is read when this object is constructed, so a later RxHttp reset does
     * not affect it; each subscription builds a new Retrofit instance.
     */
    val api: Observable<TmApi> = RxHttp().client.map { retrofit(it, TmConfig.INSTANCE.tmHostUrl).create(TmApi::class.java) }
    val newsletter: Observable<TmApiForNewsletter> =
        RxHttp().client.map { retrofit(it, TmConfig.INSTANCE.tmHostForNewsletterUrl).create(TmApiForNewsletter::class.java) }

    private fun retrofit(client: OkHttpClient, host: String) = Retrofit.Builder().baseUrl(host).client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build()
}
