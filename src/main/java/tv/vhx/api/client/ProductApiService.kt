package tv.vhx.api.client

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.UserList
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video

/** The product API's paths (Retrofit). Lists come back one page at a time. */
interface ProductApiService {
    @GET("products/{product}/collections")
    fun collections(@Path("product") product: Long, @Query("page") page: Int, @Query("per_page") perPage: Int): Single<ItemListPage<Collection>>

    @GET("collections/{collection}")
    fun collection(@Path("collection") id: Long): Single<Collection>

    @GET("collections/{collection}/items")
    fun collectionItems(@Path("collection") id: Long, @Query("page") page: Int, @Query("per_page") perPage: Int): Single<ItemListPage<Item>>

    @GET("videos/{video}")
    fun video(@Path("video") id: Long): Single<Video>

    @GET("products/{product}/search")
    fun search(@Path("product") product: Long, @Query("type") type: String, @Query("query") query: String): Single<ItemListPage<Item>>

    /** One of the signed-in user's lists: continue-watching, my-list or purchases (no Authorization header when [authorization] is null). */
    @GET("products/{product}/me/{list}")
    fun userList(@Path("product") product: Long, @Path("list") list: String, @Header("Authorization") authorization: String?): Single<UserList>
}
