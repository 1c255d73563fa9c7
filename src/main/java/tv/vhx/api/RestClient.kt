package tv.vhx.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import tv.vhx.api.models.ItemListPage

/** The JSON setup of the product API: snake_case names, ISO dates, pages read by CustomJsonDeserializers. */
object RestClient {
    @JvmStatic
    fun getBaseGsonBuilder(): GsonBuilder = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssX")

    val gson = getBaseGsonBuilder()
            .registerTypeHierarchyAdapter(ItemListPage::class.java, CustomJsonDeserializers.ItemListPageDeserializer())
            .create()
}
