package tv.vhx.permission

import tv.vhx.VHXApplication
import tv.vhx.api.models.item.Item

/** Whether the user may watch an item: the product's items are for signed-in subscribers. */
object PermissionManager {
    fun hasPermission(item: Item): Boolean = VHXApplication.preferences.isLoggedIn
}
