package tv.vhx.api.models.subscription

/** A store purchase as the backend checks it. */
data class SubscriptionBilling(val packageName: String, val productId: String, val purchaseToken: String)
