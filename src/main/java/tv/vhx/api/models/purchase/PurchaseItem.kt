package tv.vhx.api.models.purchase

import androidx.room.Entity

/** An item a purchase gives access to. */
@Entity(tableName = "purchase_items", primaryKeys = ["purchaseId", "itemId"])
data class PurchaseItem(var purchaseId: Long = 0, var itemId: Long = 0)
