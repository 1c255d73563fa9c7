package tv.vhx.api

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type
import java.util.regex.Pattern
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.ListLinks
import tv.vhx.api.models.Product
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.ExtraFile
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video

abstract class CustomJsonDeserializers {

    /**
     * Json can come back as either an `ItemListPage<Item>` or an `ItemListPage<Collection>` or an `ItemListPage<Video>`
     *
     * This Deserializer reads the first array found in `_embedded`. When the requested item type is one of the
     * supported classes, each entry is deserialized according to its `type` field (file, video, or collection
     * as fallback); otherwise each entry is deserialized as the class named in the requested type.
     */
    class ItemListPageDeserializer : JsonDeserializer<ItemListPage<out Item>> {

        @Throws(JsonParseException::class)
        override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): ItemListPage<out Item> {

            val normalJsonObject = jsonElement.asJsonObject
            val unmappedPage = ItemListPage<Item>()

            // Populate the standard page parts: count, total, links (but not items)
            normalJsonObject.run {
                // Count
                if (this.has("count")) {
                    unmappedPage.count = this["count"].asInt
                }
                // Total
                if (this.has("total")) {
                    unmappedPage.total = this["total"].asInt
                }
                // Links
                if (this.has("_links")) {
                    unmappedPage.links = gson.fromJson(this["_links"], ListLinks::class.java)
                }
            }

            // The count is only a capacity hint. The list still grows if the array holds more
            // entries than "count".
            val deserializedList = ArrayList<Item>(unmappedPage.count)
            // Pulls the numeric id out of a collection link, so ".../collections/42" yields "42".
            val pattern = Pattern.compile("collections/([0-9]+)")

            // String.hashCode is fixed by the JVM spec, so the same link gives the same fallback
            // id on every run.
            val stableHash: (String) -> (Int) = { Math.abs(it.hashCode()) }

            // Get the items out of the first array in `_embedded`
            normalJsonObject.getOrNull("_embedded")?.asJsonObject?.run {

                // Only the first array value in `_embedded` is read, whatever its key. Any further
                // arrays are ignored.
                entrySet().firstOrNull { entry -> entry.value.isJsonArray }?.let { entry ->
                    val jsonArrayOfItems = entry.value.asJsonArray
                    // check what the return type is
                    val classNameOfItem = type.toString().replace("[^<]*<([^>]+)>".toRegex(), "$1")
                    val isStronglyTyped = supportedClasses.map { it.name }.contains(classNameOfItem)

                    // for each item in the array
                    for (i in 0 until jsonArrayOfItems.size()) {
                        val jsonItem = jsonArrayOfItems[i]
                        // A non-object entry makes Gson throw here, outside the try below, and
                        // aborts the whole page.
                        val jsonObject = jsonItem.asJsonObject
                        // convert to the type that comes back
                        if (isStronglyTyped) {

                            // A missing or unrecognised "type" falls through to the Collection
                            // branch.
                            val typeOfResult = jsonObject.getOrNull("type")?.asString
                            when (typeOfResult) {
                                "file" -> deserializedList.add(gson.fromJson(jsonObject, ExtraFile::class.java))
                                "video" -> deserializedList.add(gson.fromJson(jsonObject, Video::class.java))
                                else -> {
                                    // Fallback
                                    val collection = gson.fromJson(jsonObject, Collection::class.java)
                                    // An id of 0 is treated as absent and derived from the self
                                    // link, or else the items link. Empty hrefs are skipped.
                                    if (collection.id == 0L) {
                                        val self = collection.links?.self?.run { if (href?.isNotEmpty() == true) href else null }
                                                ?: collection.links?.items?.run { if (href?.isNotEmpty() == true) href else null }
                                        val matcher = self?.let { pattern.matcher(it) }
                                        // The hash fallback is zero or negative, so it stays apart
                                        // from the positive ids parsed from links.
                                        collection.id = if (matcher != null && matcher.find()) {
                                            matcher.group(1).toLong()
                                        } else {
                                            (-Math.abs(if (self != null) stableHash(self) else collection.hashCode())).toLong()
                                        }
                                    }
                                    deserializedList.add(collection)
                                }
                            }
                        } else {
                            // A class that cannot be loaded or parsed is logged and the entry
                            // dropped, so items may number fewer than "count".
                            try {
                                deserializedList.add(gson.fromJson(jsonObject, Class.forName(classNameOfItem)) as Item)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }

            // Always set, so a response without `_embedded` yields an empty list rather than
            // leaving items untouched.
            unmappedPage.items = deserializedList

            return unmappedPage
        }

        companion object {
            private val supportedClasses = setOf(
                    Collection::class.java,
                    Video::class.java,
                    Product::class.java,
                    Item::class.java
            )
        }
    }

    companion object {
        private val gson = RestClient.getBaseGsonBuilder().create()

        // returns the element for the key, or null when the key is absent
        private fun JsonObject.getOrNull(key: String): JsonElement? = if (this.has(key)) this[key] else null
    }
}
