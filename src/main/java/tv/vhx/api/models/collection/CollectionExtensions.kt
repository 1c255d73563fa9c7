package tv.vhx.api.models.collection

import tv.vhx.R
import tv.vhx.VHXApplication

/** For example "12 items". */
val Collection.formattedCount: String?
    get() = VHXApplication.res.getQuantityString(R.plurals.collection_items_count, itemsCount, itemsCount)
