package tv.vhx.api.models.purchase

/** A purchase (rental or buy) of a product's item. */
data class Purchase(var id: Long = 0)
