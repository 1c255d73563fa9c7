/*
 * Declares Retrofit endpoints for exchanging an authentication code for an OAuth token, looking up
 * a customer's subscription by email, and posting a map of options to the codes endpoint. Each
 * returns an RxJava Single, which sends its request only when subscribed and emits one result or
 * an error.
 */
package tv.vhx.api

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import tv.vhx.api.models.Customer
import tv.vhx.api.models.authentication.OAuthToken

interface PublicApiService {

    /**
     * Exchanges an authentication code for an OAuth token.
     */
    @GET("/oauth/codes/{code}")
    fun fetchOAuthToken(
        @Path("code") code: String,
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String
    ): Single<OAuthToken>

    /**
     * With encoded = true, Retrofit sends the email exactly as passed, so the caller must already
     * have URL-encoded characters such as '+'.
     */
    @GET("/customers/subscription")
    fun checkCustomerStatus(
        @Query("email", encoded = true) email: String): Single<Customer>

    @POST("/oauth/codes/")
    fun authenticateByCode(@Body options: Map<String, String>): Single<CodeResponse>

}
