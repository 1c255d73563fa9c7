package tv.vhx.api.client

import android.content.Context
import android.os.Build
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.vhx.api.CodeResponse
import tv.vhx.api.PublicApiService
import tv.vhx.api.RestClient
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.util.Branded

/** The public API calls with the brand's client credentials: activation codes and the tokens granted to them. */
class PublicApi {
    private val service: PublicApiService
        get() = Retrofit.Builder()
                .baseUrl(VimeoOTTApiClient.baseUrl)
                .addConverterFactory(GsonConverterFactory.create(RestClient.getBaseGsonBuilder().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(PublicApiService::class.java)

    /** A new activation code for this device. */
    fun getAuthenticationCode(context: Context): Single<CodeResponse> = service.authenticateByCode(mapOf(
            "client_id" to Branded.clientId, "client_secret" to Branded.clientSecret,
            "device" to "${Build.MANUFACTURER} ${Build.MODEL}", "package" to context.packageName))

    /** The token granted to the code; fails until someone has activated the code. */
    fun fetchOAuthToken(code: String): Single<OAuthToken> = service.fetchOAuthToken(code, Branded.clientId, Branded.clientSecret)
}
