/*
 * Loads the TV library's continue-watching, my-list and purchases lists and reports when all three
 * have arrived. refresh starts three Rx requests that run on the io scheduler and deliver on the
 * main thread into three MutableLiveData. A MediatorLiveData ORs in one bit per list as each one
 * emits, and listsFetched turns the combined value into true once every bit is set. Errors from
 * any request go to networkState.
 */
package tv.vhx.tv.browse.library

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import tv.vhx.VHXApplication
import tv.vhx.api.models.item.Item
import tv.vhx.tvod.PurchaseManager
import tv.vhx.util.NetworkState
import tv.vhx.util.download.manager.productApiClient

class TvLibraryViewModel : ViewModel() {

    companion object {
        /**
         * The three masks are distinct bits, so all three together make 7.
         */
        const val CONTINUE_FETCH_MASK = 1 // (1 << 0)
        const val MY_LIST_FETCH_MASK = 2 // (1 << 1)
        const val PURCHASES_FETCH_MASK = 4 // (1 << 2)
    }

    private val disposables = CompositeDisposable()

    private val fetchListener = MediatorLiveData<Int>()

    val networkState = MutableLiveData<NetworkState>()
    val continueWatching = MutableLiveData<List<Item>>()
    val myList = MutableLiveData<List<Item>>()
    val purchases = MutableLiveData<List<Item>>()

    val listsFetched: LiveData<Boolean>

    init {
        // Starting at 0 rather than null matters, because the let blocks below skip the OR when
        // the value is null.
        fetchListener.value = 0

        // Each list sets its own bit once it has been delivered
        fetchListener.addSource(continueWatching) {
            // Any emission sets the bit, including an empty list, so clear() also drives the value
            // to 7.
            fetchListener.value?.let {
                fetchListener.value = it or CONTINUE_FETCH_MASK
            }
        }
        fetchListener.addSource(myList) {
            fetchListener.value?.let {
                fetchListener.value = it or MY_LIST_FETCH_MASK
            }
        }
        fetchListener.addSource(purchases) {
            fetchListener.value?.let {
                fetchListener.value = it or PURCHASES_FETCH_MASK
            }
        }

        // Each new mask value yields a fresh LiveData: 0 gives false, 7 gives true and sets
        // networkState to LOADED, and partial values return a LiveData that never emits. For
        // example, arrivals 1, then 3, then 7 emit true only at the last step.
        listsFetched = Transformations.switchMap(fetchListener) {
            val data = MutableLiveData<Boolean>()

            when (it) {
                CONTINUE_FETCH_MASK or MY_LIST_FETCH_MASK or PURCHASES_FETCH_MASK -> {
                    data.postValue(true)
                    networkState.postValue(NetworkState.LOADED)
                }
                0 -> data.postValue(false)
                else -> { /* IGNORE */
                }
            }
            data
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels any in-flight requests, so their callbacks no longer write to the
        // LiveData.
        disposables.dispose()
    }

    /**
     * On error the list is never set, so its bit stays clear and listsFetched does not turn true
     * for this refresh.
     */
    private fun loadContinueWatching() {
        productApiClient.resumeManager
            .refreshContinueWatching()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.items.items }
            .subscribeBy(
                onError = {
                    networkState.value = NetworkState.error(it.message)
                },
                onSuccess = {
                    continueWatching.value = it
                }
            )
            .addTo(disposables)
    }

    private fun loadMyList() {
        productApiClient.myListManager
            .refreshMyList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.items.items }
            .subscribeBy(
                onError = {
                    networkState.value = NetworkState.error(it.message)
                },
                onSuccess = {
                    myList.value = it
                }
            )
            .addTo(disposables)
    }

    private fun loadPurchases() {
        PurchaseManager.purchasesCollection
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.items.items }
            .subscribeBy(
                onError = {
                    networkState.value = NetworkState.error(it.message)
                },
                onSuccess = {
                    purchases.value = it
                }
            )
            .addTo(disposables)
    }

    /**
     * A list that was never delivered (null) counts as empty.
     */
    fun isEmpty(): Boolean {
        return (continueWatching.value?.isEmpty() ?: true)
                && (myList.value?.isEmpty() ?: true)
                && (purchases.value?.isEmpty() ?: true)
    }

    fun clear() {
        continueWatching.value = emptyList()
        myList.value = emptyList()
        purchases.value = emptyList()
    }

    fun refresh() {
        // Nothing happens when logged out; resetting the mask to 0 first makes listsFetched emit
        // false before the new requests start.
        if (VHXApplication.preferences.isLoggedIn()) {
            fetchListener.value = 0
            networkState.value = NetworkState.LOADING
            loadContinueWatching()
            loadMyList()
            loadPurchases()
        }
    }
}
