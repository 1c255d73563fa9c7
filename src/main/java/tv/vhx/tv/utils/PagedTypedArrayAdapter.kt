package tv.vhx.tv.utils

import androidx.leanback.widget.Presenter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tv.vhx.api.models.ItemListPage
import tv.vhx.util.NetworkState

/**
 * Items loaded page by page (pages from 1) from the data source; call from the main thread. The first
 * page loads when the network state is first observed, or on fetchNextPage. With autoPaginate, a
 * placeholder follows the loaded items while more remain, and showing it loads the next page.
 */
abstract class PagedTypedArrayAdapter<T>(
        private val autoPaginate: Boolean,
        val pageSize: Int,
        presenter: Presenter
) : TypedArrayAdapter<T>(presenter) {

    private var dataSource: ((Int) -> Single<ItemListPage<T>>)? = null
    private var disposable: Disposable? = null

    private val state = object : MutableLiveData<NetworkState>() {
        override fun onActive() {
            if (currentPage == 0) fetchNextPage()
        }
    }
    val networkState: LiveData<NetworkState> get() = state

    /** The list's total, as the last page told. */
    var totalItems = 0
    var currentPage = 0
        private set
    var isFetching = false
        private set

    abstract val placeHolder: T

    fun setDataSource(source: (page: Int) -> Single<ItemListPage<T>>) {
        dataSource = source
    }

    open fun hasNextPage(): Boolean = currentPage == 0 || loadedCount() < totalItems

    fun fetchNextPage() {
        val source = dataSource ?: return
        if (isFetching || !hasNextPage()) return
        isFetching = true
        state.value = NetworkState.LOADING
        disposable = source(currentPage + 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ page ->
                    isFetching = false
                    currentPage++
                    totalItems = page.total
                    if (size() > loadedCount()) removeItems(size() - 1, 1)
                    addAll(size(), page.items)
                    if (autoPaginate && hasNextPage()) add(placeHolder)
                    state.value = NetworkState.LOADED
                }, {
                    isFetching = false
                    state.value = NetworkState.error(it.message)
                })
    }

    /** Drops the loaded items and loads the first page again. */
    open fun refresh() {
        dispose()
        isFetching = false
        currentPage = 0
        clear()
        fetchNextPage()
    }

    fun dispose() {
        disposable?.dispose()
    }

    override fun get(index: Int): T = super.get(index).also {
        if (autoPaginate && it === placeHolder) fetchNextPage()
    }

    private fun loadedCount() = if (autoPaginate && size() > 0 && super.get(size() - 1) === placeHolder) size() - 1 else size()
}
