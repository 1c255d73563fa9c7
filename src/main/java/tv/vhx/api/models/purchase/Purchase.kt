package tv.vhx.api.models.purchase

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import tv.vhx.api.models.Thumbnail

/** A purchase (rental or buy) of a product's item. */
@Entity(tableName = "purchases")
data class Purchase(@PrimaryKey var id: Long = 0, @Embedded var thumbnail: Thumbnail? = null)
