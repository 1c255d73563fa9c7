/*
 * Calls the customers endpoints through a Retrofit interface on the API base URL. Callback methods
 * enqueue their Call and turn the answer into a RequestResult, delivered on the main looper.
 * Single methods run their request on the io scheduler. The constructor's productId is added to
 * every product-scoped request. A successful authenticate stores the OAuth token in preferences,
 * and the no-argument checkSubscriptionStatus later reads it for its Bearer header.
 */
package tv.vhx.api.subscription

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.Headers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.Customer
import tv.vhx.api.models.User
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.subscription.CustomerWithOAuth
import tv.vhx.api.models.subscription.SubscriptionAuthentication
import tv.vhx.api.models.subscription.SubscriptionPurchase

/** The customers / subscription backend of the brand's product: sign-in, account and subscriber checks, purchases. */
class SubscriptionClient(context: Context, private val productId: Long) {

    /**
     * The three outcomes of a callback request: a 2xx answer, a non-2xx answer, or no usable
     * answer.
     */
    sealed class RequestResult<T> {
        /**
         * value may be null even on success, for example with the Void account check or an empty
         * body.
         */
        class Success<T>(val value: T?, val headers: Headers?) : RequestResult<T>()
        /**
         * Keeps the whole response, so callers can read its status code and error body.
         */
        class Failed<T>(val error: RequestError) : RequestResult<T>()
        /**
         * Whatever Retrofit passed to onFailure, such as a connection or timeout error or a body
         * Gson could not convert.
         */
        class NetworkError<T>(val throwable: Throwable) : RequestResult<T>()
    }

    /** An answer other than 2xx. */
    class RequestError(val response: Response<*>?)

    /**
     * Paths resolve against VimeoOTTApiClient.baseUrl. Call-returning methods are answered through
     * answer(), and Single-returning ones through the Rx adapter.
     */
    private interface Api {
        @POST("customers/authenticate")
        fun authenticate(@Query("product_id") productId: Long, @Body authentication: SubscriptionAuthentication): Call<OAuthToken>

        /**
         * The body is Void, so only the status code carries the answer.
         */
        @GET("customers/account")
        fun account(@Query("email") email: String): Call<Void>

        @GET("customers/subscription")
        fun customer(@Query("product_id") productId: Long, @Query("email") email: String): Call<Customer>

        /**
         * The same endpoint as customer, as a Single. A non-2xx answer ends it in an HttpException
         * rather than a RequestResult.
         */
        @GET("customers/subscription")
        fun customerSingle(@Query("product_id") productId: Long, @Query("email") email: String): Single<Customer>

        /**
         * The header is sent as given, so the caller adds the "Bearer " prefix.
         */
        @GET("me")
        fun user(@Header("Authorization") authorization: String): Single<User>

        @POST("customers/purchase")
        fun purchase(@Query("product_id") productId: Long, @Body purchase: SubscriptionPurchase): Call<CustomerWithOAuth>

        @POST("customers/restore")
        fun restore(@Query("product_id") productId: Long, @Body purchase: SubscriptionPurchase): Call<CustomerWithOAuth>

        @GET
        fun status(@Url url: String, @Query("email") email: String): Call<OAuthToken>
    }

    /**
     * callbackExecutor posts every Callback to the main looper, so answer() callbacks may touch
     * views. createWithScheduler subscribes Single requests on Schedulers.io().
     */
    private val api: Api = Retrofit.Builder()
            .baseUrl(VimeoOTTApiClient.baseUrl)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create(RestClient.getBaseGsonBuilder().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(Api::class.java)

    /** Signs in with the password (the granted token is stored: signed in), or without one asks for a magic link. */
    fun authenticate(authentication: SubscriptionAuthentication, callback: (RequestResult<*>) -> Unit) = api.authenticate(productId, authentication).answer {
        (it as? RequestResult.Success)?.value?.let { token -> VHXApplication.preferences.privateOAuthToken = token }
        // The token is stored before the callback runs, so the callback already sees the signed-in
        // state. A success with an empty body stores nothing.
        callback(it)
    }

    /**
     * Any RequestResult type: the answer is only Success, Failed or NetworkError, with a null
     * value.
     */
    fun checkAccountStatus(email: String, callback: (RequestResult<*>) -> Unit) = api.account(email).answer(callback)

    fun checkSubscriptionStatus(email: String, callback: (RequestResult<Customer>) -> Unit) = api.customer(productId, email).answer(callback)

    /**
     * The Single twin of the callback overload above, for Rx chains.
     */
    fun checkSubscriptionStatus(email: String): Single<Customer> = api.customerSingle(productId, email)

    /** The signed-in user (by the stored token). */
    fun checkSubscriptionStatus(): Single<User> = api.user("Bearer " + VHXApplication.preferences.privateOAuthToken?.accessToken)

    /**
     * Uses a forPurchasing or forFreeAccount body. The customer's token comes back in the result
     * but is not stored here.
     */
    fun purchase(purchase: SubscriptionPurchase, callback: (RequestResult<CustomerWithOAuth>) -> Unit) = api.purchase(productId, purchase).answer(callback)

    /**
     * Posts to the restore endpoint, meant for a forRestoring body that carries billing only.
     */
    fun findCustomerByBilling(purchase: SubscriptionPurchase, callback: (RequestResult<CustomerWithOAuth>) -> Unit) = api.restore(productId, purchase).answer(callback)

    /** Asks the status URL whether the magic link sent to the user was opened: a token once it was. */
    fun checkAuthenticationStatus(authentication: SubscriptionAuthentication, statusURI: String, callback: (RequestResult<OAuthToken>) -> Unit) =
            api.status(statusURI, authentication.email).answer(callback)

    /**
     * Bridges a Retrofit Call to a RequestResult. enqueue runs the request asynchronously, and a
     * Call can be enqueued only once, so each call here builds a new one.
     */
    private fun <T> Call<T>.answer(callback: (RequestResult<T>) -> Unit) = enqueue(object : Callback<T> {
        // isSuccessful means a 2xx code. For example, 200 gives Success with the parsed body and
        // headers, and 404 gives Failed holding the response.
        override fun onResponse(call: Call<T>, response: Response<T>) = callback(
                if (response.isSuccessful) RequestResult.Success(response.body(), response.headers()) else RequestResult.Failed(RequestError(response)))

        // No HTTP answer was converted, so only the throwable is passed on.
        override fun onFailure(call: Call<T>, t: Throwable) = callback(RequestResult.NetworkError(t))
    })
}
