package tv.vhx.api.client

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.models.Product
import tv.vhx.util.SwitchAPIEndpointEmailChecker

/** Entry to the product API. The system property "app.host", when set, replaces the API's base URL. */
object VimeoOTTApiClient {

    class Settings(val browsePageSize: Int = 10)

    val settings = Settings()

    private var service: Pair<String, ProductApiService>? = null

    /** The API's base URL: "app.host", else the one chosen on this device, else the production server. */
    val baseUrl: String
        get() = (System.getProperty("app.host") ?: VHXApplication.preferences.baseUrl ?: SwitchAPIEndpointEmailChecker.PRODUCTION_URL)
                .let { if (it.endsWith("/")) it else "$it/" }

    @get:Synchronized
    internal val productApi: ProductApiService
        get() = service?.takeIf { it.first == baseUrl }?.second ?: Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(RestClient.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ProductApiService::class.java)
                .also { service = baseUrl to it }

    fun product(product: Product) = ProductApiClient(product)

    val publicApi = PublicApi()
}
