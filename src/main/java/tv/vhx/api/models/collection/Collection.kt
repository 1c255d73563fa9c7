/*
 * Room entity and JSON model of a collection. Thumbnail and banner share the Thumbnail type, so
 * their prefixes keep their columns apart. The JSON `_links` object maps to links, whose fields
 * are stored unprefixed.
 */
package tv.vhx.api.models.collection

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Date
import tv.vhx.api.models.Link
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.item.Item

/** A collection of videos and collections (series, season, category, playlist...). */
@Entity(tableName = "collections")
data class Collection(
    @PrimaryKey override var id: Long = 0,
    override var name: String? = null,
    override var description: String? = null,
    override var createdAt: Date = Date(),
    override var updatedAt: Date = Date(),
    @Embedded(prefix = "thumbnail") override var thumbnail: Thumbnail? = null,
    @Embedded(prefix = "banner") var banner: Thumbnail? = null,
    var slug: String? = null,
    var isFeatured: Boolean = false,
    var itemsCount: Int = 0,
    @SerializedName("_links") @Embedded var links: CollectionLinks? = null
) : Item {

    /**
     * Embedded without a prefix, so self and items become columns of collections and need a Link
     * type converter.
     */
    data class CollectionLinks(var self: Link? = null, var items: Link? = null)
}
