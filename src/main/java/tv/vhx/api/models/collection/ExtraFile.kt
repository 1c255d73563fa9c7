/*
 * Models a downloadable extra as an Item, deserialized by Gson, with its links read from the
 * "_links" JSON key.
 */
package tv.vhx.api.models.collection

import com.google.gson.annotations.SerializedName

import java.util.Date

import tv.vhx.api.models.Link
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.item.Item

/**
 * Defaults: id -1 marks an unsaved file, and both dates fall back to the moment of construction if
 * JSON omits them.
 */
data class ExtraFile (
    override var id: Long = -1L,
    override var name: String? = null,
    override var description: String? = null,
    override var createdAt: Date = Date(),
    override var updatedAt: Date = Date(),
    override var thumbnail: Thumbnail? = null,
    @SerializedName("_links") var links: ExtraFileLinks? = null,

    var format: String = ""
): Item {

    /**
     * Holds the source Link from the "_links" object.
     */
    data class ExtraFileLinks (
        var source: Link? = null
    )
}
