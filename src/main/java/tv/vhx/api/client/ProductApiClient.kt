package tv.vhx.api.client

import io.reactivex.Single
import tv.vhx.VHXApplication
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.Product
import tv.vhx.api.models.UserList
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.subtitle.Subtitle

/** The product API calls for one product. Pages are numbered from 1. */
class ProductApiClient(val product: Product) {
    private val api get() = VimeoOTTApiClient.productApi

    /** The product's collections (the browse rows), a page of the browse page size. */
    fun items(page: Int): Single<ItemListPage<Collection>> = api.collections(product.id, page, VimeoOTTApiClient.settings.browsePageSize)

    fun collection(id: Long): Single<Collection> = api.collection(id)

    fun collectionItems(id: Long, page: Int, perPage: Int): Single<ItemListPage<Item>> = api.collectionItems(id, page, perPage)

    fun searchVideos(query: String): Single<ItemListPage<Item>> = api.search(product.id, "video", query)

    fun searchCollections(query: String): Single<ItemListPage<Item>> = api.search(product.id, "collection", query)

    fun video(id: Long) = VideoRequest(id)

    /** The signed-in user's list of that name (continue-watching, my-list, purchases), asked with the user's token. */
    fun userList(name: String): Single<UserList> =
            api.userList(product.id, name, VHXApplication.preferences.privateOAuthToken?.accessToken?.let { "Bearer $it" })

    val resumeManager = ResumeManager()
    val myListManager = MyListManager()

    inner class ResumeManager {
        fun refreshContinueWatching() = userList("continue-watching")
    }

    inner class MyListManager {
        fun refreshMyList() = userList("my-list")
    }

    inner class VideoRequest(val id: Long) {
        /** The video from the server (no copy is kept on the device here, so forceRefresh changes nothing). */
        fun get(forceRefresh: Boolean = false): Single<Video> = api.video(id)

        /** The video's subtitles (those its JSON embeds). */
        fun subtitles(): Single<List<Subtitle>> = get().map { video -> video.embedded?.subtitles.orEmpty().onEach { it.videoId = id } }
    }
}
