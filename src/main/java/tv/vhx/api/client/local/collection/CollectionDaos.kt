package tv.vhx.api.client.local.collection

import androidx.room.Dao

/** The collections table. */
@Dao
interface CollectionDao

/** The collections' trailers table. */
@Dao
interface CollectionEmbeddedDao
