/*
 * Checks that RestClient.gson reads a page of mixed items into ItemListPage<Item>, covering the
 * count, the total and the next link. It also checks that each entry becomes a Video or a
 * Collection, and that nested fields such as duration and items_count come through.
 */
package tv.vhx.api

import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Test
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video

class CustomJsonDeserializersTest {

    @Test fun readsAPageOfMixedItemsTakingMissingCollectionIdsFromTheirLinks() {
        val json = """{"count": 3, "total": 30, "_links": {"next": {"href": "https://api/x?page=2"}}, "_embedded": {"items": [
            {"type": "video", "id": 5, "name": "Bread", "duration": {"seconds": 90}},
            {"type": "collection", "name": "Cakes", "_links": {"items": {"href": "https://api/collections/42/items"}}},
            {"name": "Soups", "items_count": 2, "_links": {"self": {"href": "https://api/collections/7/"}}}]}}"""

        val page: ItemListPage<Item> = RestClient.gson.fromJson(json, object : TypeToken<ItemListPage<Item>>() {}.type)

        assertEquals(listOf(3, 30, "https://api/x?page=2"), listOf(page.count, page.total, page.links?.next?.href))
        // Ids 42 and 7 are not in the JSON as ids: they come from the numbers in each collection's
        // items or self link.
        assertEquals(listOf(5L, 42L, 7L), page.items.map { it.id })
        assertEquals(90L, (page.items[0] as Video).duration.seconds)
        assertEquals(listOf("Cakes", "Soups"), page.items.drop(1).map { (it as Collection).name })
        assertEquals(2, (page.items[2] as Collection).itemsCount)
    }
}
