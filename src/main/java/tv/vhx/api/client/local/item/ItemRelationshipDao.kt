package tv.vhx.api.client.local.item

import androidx.room.Dao

/** The items-in-collections table. */
@Dao
interface ItemRelationshipDao
