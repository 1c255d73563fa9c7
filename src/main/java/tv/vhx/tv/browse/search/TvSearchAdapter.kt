/*
 * Runs one product-scoped search against the API for videos and for collections at once, and shows
 * the two result lists as the videos and collections rows of a Leanback list. search() skips a
 * blank or repeated query unless forced, and disposes any request still pending. When the new
 * request subscribes, search() clears the rows and sets SEARCHING. The zipped pair of pages then
 * fills both rows and sets searchState to RESULTS or NO_RESULTS, or to ERROR if the zip fails.
 * reset() forgets the last query, so the same text can be searched again.
 */
package tv.vhx.tv.browse.search

import androidx.lifecycle.MutableLiveData
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.Product
import tv.vhx.api.models.item.Item
import tv.vhx.tv.presenter.BigDescriptionListRowPresenter
import tv.vhx.tv.presenter.CardPresenter
import tv.vhx.tv.utils.TypedArrayAdapter

class TvSearchAdapter(val product: Product) : TypedArrayAdapter<ListRow>(BigDescriptionListRowPresenter()) {

    private val videoTitle: String by lazy { VHXApplication.getString(R.string.video_title) }
    private val collectionTitle: String by lazy { VHXApplication.getString(R.string.collection_title) }

    private var loadItemsDisposable: Disposable? = null
    /**
     * The pair's first page holds videos and its second holds collections, following the zip
     * order. Rows cleared by search() are recreated here through getVideoRow and getCollectionRow,
     * videos first. Each header shows its title with the count in parentheses, and it gets a
     * description only when its list is empty.
     */
    private val onNextConsumer: Consumer<Pair<ItemListPage<Item>, ItemListPage<Item>>> = Consumer {
        val videoItems = it.first.items
        val collectionItems = it.second.items
        (getVideoRow().adapter as? TypedArrayAdapter<Item>)?.setItems(videoItems, null)
        getVideoRow().headerItem = HeaderItem(VIDEOS_ROW_ID, getVideoRowHeaderItemTitle(videoItems.size)).apply {
            description = if (videoItems.isEmpty()) VHXApplication.getString(R.string.tv_v5_no_video_search) else ""
        }
        (getCollectionRow().adapter as? TypedArrayAdapter<Item>)?.setItems(collectionItems, null)
        getCollectionRow().headerItem = HeaderItem(COLLECTIONS_ROW_ID, getCollectionRowHeaderItemTitle(collectionItems.size)).apply {
            description = if (collectionItems.isEmpty()) VHXApplication.getString(R.string.tv_v5_no_collection_search) else ""
        }
        // Replacing a headerItem does not notify this adapter, so every row is marked changed in
        // order to rebind the new titles.
        VHXApplication.uiHandler.post {
            notifyArrayItemRangeChanged(0, size())
        }
        if (it.first.items.isEmpty() && it.second.items.isEmpty()) {
            searchState.value = SearchState.NO_RESULTS
        } else {
            searchState.value = SearchState.RESULTS
        }
    }
    private val onErrorConsumer: Consumer<Throwable> = Consumer {
        searchState.value = SearchState.ERROR
    }

    enum class SearchState {
        NO_RESULTS,
        SEARCHING,
        RESULTS,
        ERROR
    }
    val searchState = MutableLiveData<SearchState>()

    var lastQuery: String? = null
        private set

    init {
        searchState.value = SearchState.NO_RESULTS
    }

    fun getVideoRow(): ListRow {
        // On creation, the header counts size() of this row adapter rather than videos;
        // onNextConsumer then replaces that header with the real count.
        return items.find { it.id == VIDEOS_ROW_ID } ?: ListRow(
                VIDEOS_ROW_ID,
                HeaderItem(VIDEOS_ROW_ID, getVideoRowHeaderItemTitle(size())),
                TypedArrayAdapter<Item>(CardPresenter())
        ).also {
            add(it)
        }
    }

    fun getCollectionRow(): ListRow {
        // Example: right after clear(), getVideoRow runs first, so size() is 1 here and the
        // temporary header reads the title with (1).
        return items.find { it.id == COLLECTIONS_ROW_ID } ?: ListRow(
                COLLECTIONS_ROW_ID,
                HeaderItem(COLLECTIONS_ROW_ID, getCollectionRowHeaderItemTitle(size())),
                TypedArrayAdapter<Item>(CardPresenter())
        ).also {
            add(it)
        }
    }

    /**
     * lastQuery is set before the request runs, so a repeat of the same text is skipped even while
     * this search is still pending. zip emits only when both requests succeed. A failed video
     * search becomes a default ItemListPage, but a failed collection search fails the whole
     * Single.
     */
    private fun zippedSearchObservable(query: String): Single<Pair<ItemListPage<Item>, ItemListPage<Item>>> {
        lastQuery = query
        val vimeoApi = VimeoOTTApiClient.product(product)
        val zipFunction = BiFunction<ItemListPage<Item>, ItemListPage<Item>, Pair<ItemListPage<Item>, ItemListPage<Item>>> { t1, t2 -> Pair(t1, t2) }
        return Single.zip(
                vimeoApi.searchVideos(query).onErrorReturn { ItemListPage() },
                vimeoApi.searchCollections(query),
                zipFunction
        ).subscribeOn(Schedulers.io())
    }

    fun getVideoRowHeaderItemTitle(videosCount: Int = 0): String {
        return "$videoTitle ($videosCount)"
    }

    fun getCollectionRowHeaderItemTitle(collectionsCount: Int = 0): String {
        return "$collectionTitle ($collectionsCount)"
    }

    fun search(query: String, forceSearch: Boolean = false) {
        // Searching the same text twice makes one request. retry() forces a new one, and if
        // lastQuery is null it sends a blank query.
        if ((query.isBlank() || query == lastQuery) && !forceSearch) return

        // An earlier search still running is dropped, so its result cannot overwrite this one's.
        loadItemsDisposable?.dispose()
        loadItemsDisposable = zippedSearchObservable(query)
                .doOnSubscribe {
                    // These steps run once per subscription, before any result can arrive.
                    VHXApplication.uiHandler.post {
                        clear()
                        notifyChanged()
                        searchState.value = SearchState.SEARCHING
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNextConsumer, onErrorConsumer)
    }

    /**
     * The rows themselves are left unchanged.
     */
    fun reset() {
        lastQuery = null
        searchState.postValue(SearchState.NO_RESULTS)
        loadItemsDisposable?.dispose()
    }

    companion object {
        /**
         * These ids let the row getters find their rows with items.find.
         */
        private const val VIDEOS_ROW_ID = 1L
        private const val COLLECTIONS_ROW_ID = 2L
    }
}
