// Stand-in for the store: Google Play Billing behind the TV app's in-app classes (the plans with their
// store prices, the purchases the store holds, the purchase flow). It lists the plans and holds no
// purchase, so a purchase does not complete (unpaid). Only tests add a purchase to InAppManager.owned,
// as a user paying at the store would. Answers come later on the main thread, as the store's do.
package tv.vhx.inapp

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/** A plan the store sells: the backend's plan id, the store's product id and the price as the store shows it. */
class Subscription(val id: String, val googlePlayProductId: String?, val price: String?)

/** A purchase the store holds. */
class PurchaseData(val packageName: String, val productId: String, val purchaseToken: String)

/** Hears how a purchase ended. */
interface PaymentListener {
    fun onPurchaseCompleted(purchaseData: PurchaseData)

    fun onPurchaseFailed()
}

object InAppManager {
    sealed class RequestResult<T> {
        class Completed<T>(val value: T) : RequestResult<T>()
        class Failed<T>(val message: String?) : RequestResult<T>()
    }

    /** The plans the store lists. */
    val plans = listOf(Subscription("monthly", "tv.monthly", "$4.99"), Subscription("yearly", "tv.yearly", "$39.99"))

    /** The purchases the store holds: none (unpaid) unless a test adds one. */
    @JvmField
    val owned: MutableList<PurchaseData> = CopyOnWriteArrayList()
}

class GooglePlaySubscriptionHandler(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())

    fun getSubscriptions(callback: (InAppManager.RequestResult<List<Subscription>>) -> Unit) {
        handler.post { callback(InAppManager.RequestResult.Completed(InAppManager.plans)) }
    }

    fun getPurchases(callback: (InAppManager.RequestResult<List<PurchaseData>>) -> Unit) {
        handler.post { callback(InAppManager.RequestResult.Completed(InAppManager.owned.filter { it.packageName == context.packageName })) }
    }

    /** Completes only for a plan the store holds a purchase of; otherwise no payment is made. */
    fun buy(subscriptionId: String, listener: PaymentListener) {
        val product = InAppManager.plans.find { it.id == subscriptionId }?.googlePlayProductId
        handler.post {
            InAppManager.owned.find { it.productId == product }?.let { listener.onPurchaseCompleted(it) } ?: listener.onPurchaseFailed()
        }
    }

    fun onDestroy() = handler.removeCallbacksAndMessages(null)
}
