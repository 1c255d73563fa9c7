/*
 * The constructor is private, so bodies come only from the three factories. A purchase sends the
 * user and billing, a free account sends the user with null billing, and a restore sends billing
 * alone with opt-in false.
 */
package tv.vhx.api.models.subscription

/** The body of a purchase, free-account or restore request. */
class SubscriptionPurchase private constructor(val email: String?, val name: String?, val password: String?, val marketingOptIn: Boolean, val billing: SubscriptionBilling?) {
    companion object {
        fun forPurchasing(user: SubscriptionUser, billing: SubscriptionBilling) = SubscriptionPurchase(user.email, user.userName, user.password, user.marketingOptIn, billing)

        fun forFreeAccount(user: SubscriptionUser) = SubscriptionPurchase(user.email, user.userName, user.password, user.marketingOptIn, null)

        fun forRestoring(billing: SubscriptionBilling) = SubscriptionPurchase(null, null, null, false, billing)
    }
}
