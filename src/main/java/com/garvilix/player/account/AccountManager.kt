package com.garvilix.player.account

import android.content.Context
import com.garvilix.player.R
import com.garvilix.player.billing.Purchase
import com.garvilix.player.http.Subscription
import com.garvilix.player.http.TmApiHelper
import com.garvilix.player.http.TmParams
import com.garvilix.player.http.User
import com.garvilix.player.preferences.Preferences
import com.google.gson.Gson
import io.reactivex.Observable
import tv.vhx.VHXApplication

/** The signed-in account, kept in the app's preferences. The API calls add its token (Http, RxHttp). */
object AccountManager {
    private const val USER = "user"

    @JvmField
    val instance = this

    private val store get() = VHXApplication.context.getSharedPreferences("account", Context.MODE_PRIVATE)

    /** The user that signed in or registered; null while signed out. */
    var user: User? = null
        set(value) {
            field = value
            store.edit().putString(USER, value?.let { Gson().toJson(it) }).apply()
        }

    /** Reads the user kept from an earlier run. */
    fun restore() {
        user = store.getString(USER, null)?.let { Gson().fromJson(it, User::class.java) }
    }

    fun isLoggedIn(): Boolean = !user?.authToken.isNullOrEmpty()

    fun isSignedIn(): Boolean = isLoggedIn()

    fun isAuthorized(): Boolean = isLoggedIn()

    val loggedIn: Boolean get() = isLoggedIn()

    fun getToken(): String = user?.authToken ?: ""

    /** The signed-in user's subscription, fetched again (Subscription.empty when there is none or on errors). */
    fun subscription(): Observable<Subscription> {
        val current = user ?: return Observable.just(Subscription.empty)
        return TmApiHelper().getUser(current.id)
            .map { fetched -> fetched.also { it.authToken = current.authToken; user = it }.subscription ?: Subscription.empty }
            .onErrorReturn { Subscription.empty }
    }

    /** Ids of the videos the user saved in the content locale in use; completes. */
    fun favoriteIds(): Observable<List<String>> = Preferences.contentLocale().take(1)
        .flatMap { locale -> TmApiHelper().getSaves(locale.code) }
        .map { saves -> saves.map { it.videoId } }

    // Account screens (settings, plans): e-mail, subscription state, log out, purchases verified with the account API.

    fun email(): CharSequence = user?.email ?: ""

    fun isSubscribed(): Boolean = user?.subscription?.id != null

    /** The plan and its renewal date; empty without a subscription. */
    fun subscriptionSummary(): CharSequence = user?.subscription?.takeIf { isSubscribed() }
        ?.let { VHXApplication.context.getString(R.string.subscription_summary, it.planId, it.currentPeriodEnd?.take(10)) } ?: ""

    fun logout() {
        user = null
    }

    /** Verifies a purchase the store holds; Subscription.empty when the account API refuses it. */
    fun restorePurchase(purchase: Purchase): Observable<Subscription> =
        verify(TmParams(productId = purchase.sku, purchaseToken = purchase.token))

    /** Verifies the token of a purchase just made; Subscription.empty when the account API refuses it. */
    fun verifyPurchase(token: String): Observable<Subscription> = verify(TmParams(purchaseToken = token))

    /** A verified subscription is kept with the signed-in user. */
    private fun verify(params: TmParams): Observable<Subscription> = TmApiHelper().verify(params)
        .doOnNext { subscription -> if (subscription !== Subscription.empty) user = user?.also { it.subscription = subscription } }
}
