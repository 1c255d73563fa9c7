/*
 * Room entity and JSON model of a product. It has the Item fields, catalogue counts and purchase
 * details, and three embedded groups whose fields are flattened into columns of the products
 * table. Every Link column needs a type converter, because Link is a plain class and not embedded.
 */
package tv.vhx.api.models

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import tv.vhx.api.models.item.Item

/** A product (a site's offer) with its links and prices. */
@Entity(tableName = "products")
data class Product(
    @PrimaryKey override var id: Long = 0,
    override var name: String? = null,
    override var description: String? = null,
    override var createdAt: Date = Date(),
    override var updatedAt: Date = Date(),
    @Embedded override var thumbnail: Thumbnail? = null,
    var title: String? = null,
    var isActive: Boolean = false,
    var moviesCount: Int = 0,
    var seriesCount: Int = 0,
    var playlistsCount: Int = 0,
    var sectionsCount: Int = 0,
    var categoriesCount: Int = 0,
    var customEmailMessage: String? = null,
    var purchaseType: String? = null,
    @Embedded var embedded: ProductEmbedded? = null,
    @Embedded var links: ProductLinks? = null,
    @Embedded var price: ProductPrice? = null,
    var types: List<String>? = null
) : Item

data class ProductEmbedded(var color: String? = null)

/**
 * Embedded with no prefix, so these thirteen names become products columns directly. They must not
 * clash with Product's own columns or with those of the other embeds.
 */
data class ProductLinks(
    var homePage: Link? = null, var buyPage: Link? = null, var self: Link? = null, var site: Link? = null,
    var browsePage: Link? = null, var productPage: Link? = null, var customers: Link? = null,
    var collections: Link? = null, var series: Link? = null, var movies: Link? = null,
    var playlists: Link? = null, var sections: Link? = null, var categories: Link? = null
)

/**
 * The prefixes keep the two Price embeds apart: columns become monthlycents, monthlycurrency,
 * monthlyformatted, yearlycents and so on. Room adds no separator.
 */
data class ProductPrice(@Embedded(prefix = "monthly") var monthly: Price? = null, @Embedded(prefix = "yearly") var yearly: Price? = null)

data class Price(var cents: Int = 0, var currency: String? = null, var formatted: String? = null)
