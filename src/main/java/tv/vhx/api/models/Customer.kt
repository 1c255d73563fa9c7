package tv.vhx.api.models

/** A customer of the subscription backend; products holds the ids of the products it is subscribed to. */
data class Customer(val products: List<Long>? = null) {
    fun hasSubscriptionFor(productId: Long): Boolean = products?.contains(productId) == true
}
