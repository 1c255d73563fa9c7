package tv.vhx.api.client.local.purchase

import androidx.room.Dao

/** The purchases table. */
@Dao
interface PurchaseDao

/** The purchased items table. */
@Dao
interface PurchaseItemDao
