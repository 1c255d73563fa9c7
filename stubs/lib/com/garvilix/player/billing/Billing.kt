// Stand-in for the store: Google Play in-app billing and the app's IabHelper-style wrapper over it
// (inventory query, purchase flow, response codes; -1005 = user cancelled). It lists the plans with
// their prices and holds no purchase, so a purchase does not complete (unpaid). Only tests add a
// purchase to Billing.owned, as a user paying at the store would.
package com.garvilix.player.billing

import android.app.Activity
import android.content.Intent
import io.reactivex.Observable
import java.util.concurrent.ConcurrentHashMap

class Billing(activity: Activity) {

    class PurchaseResult(val details: PurchaseDetails, val purchaseToken: String?)

    companion object {
        /** The products the store lists, with their prices. */
        private val prices = mapOf("monthly" to "$4.99", "yearly" to "$39.99")

        /** The purchases the store holds, by product id: none (unpaid) unless a test adds one. */
        @JvmField
        val owned: MutableMap<String, Purchase> = ConcurrentHashMap()
    }

    fun queryInventory(): Observable<Inventory> =
        Observable.fromCallable { Inventory(prices.mapValues { SkuDetails(it.key, it.value) }, HashMap(owned)) }

    /** Completes only for a product the store holds a purchase of; otherwise no payment is made. */
    fun purchase(sku: String): Observable<PurchaseResult> = Observable.fromCallable {
        owned[sku]?.let { PurchaseResult(PurchaseDetails(0, "OK"), it.token) }
            ?: PurchaseResult(PurchaseDetails(6, "The payment was not completed."), null)
    }

    /** The store opens no screen, so no activity result is its own. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    /** Nothing is bound to the store. */
    fun dispose() {
    }
}

class Inventory(private val details: Map<String, SkuDetails>, private val purchases: Map<String, Purchase>) {
    fun getSkuDetails(sku: String): SkuDetails? = details[sku]

    fun hasPurchase(sku: String): Boolean = sku in purchases

    fun getPurchase(sku: String): Purchase? = purchases[sku]
}

class SkuDetails(val sku: String, val price: String)

class Purchase(val sku: String, val token: String)

/** The store's answer to a purchase: response code 0 is success. */
class PurchaseDetails(val responseCode: Int, val message: String?) {
    val isSuccessful: Boolean get() = responseCode == 0
}
