package tv.vhx.branded

import tv.vhx.api.models.Product
import tv.vhx.util.Branded

/** The brand's product, whose collections the app shows. */
object BrandedManager {
    fun getBrandedProduct(): Product = Product(id = Branded.productId, name = Branded.name)
}
