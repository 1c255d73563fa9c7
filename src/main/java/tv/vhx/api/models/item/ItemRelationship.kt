package tv.vhx.api.models.item

import androidx.room.Entity

/** An item's place in a parent collection. */
@Entity(tableName = "item_relationships", primaryKeys = ["parentId", "itemId"])
data class ItemRelationship(var parentId: Long = 0, var itemId: Long = 0, var position: Int = 0)
