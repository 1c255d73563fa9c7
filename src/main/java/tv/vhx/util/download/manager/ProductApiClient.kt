package tv.vhx.util.download.manager

import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.BrandedManager

/** The product API client of the app's branded product (the library tab and the downloads use it). */
val productApiClient get() = VimeoOTTApiClient.product(BrandedManager.getBrandedProduct())
