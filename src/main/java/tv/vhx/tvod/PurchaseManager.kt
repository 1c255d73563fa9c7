package tv.vhx.tvod

import tv.vhx.util.download.manager.productApiClient

/** The signed-in user's purchases (rentals and buys) of the branded product. */
object PurchaseManager {
    val purchasesCollection get() = productApiClient.userList("purchases")
}
