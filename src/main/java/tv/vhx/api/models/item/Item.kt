package tv.vhx.api.models.item

import java.util.Date
import tv.vhx.api.models.Thumbnail

/** What every listed thing (video, collection, file, product) has. */
interface Item {
    var id: Long
    var name: String?
    var description: String?
    var createdAt: Date
    var updatedAt: Date
    var thumbnail: Thumbnail?
}
