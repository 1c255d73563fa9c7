/*
 * Owns one TvBrowseAdapter, forwards refresh calls to it and disposes it when cleared.
 */
package tv.vhx.tv.browse.explore

import androidx.lifecycle.ViewModel

class TvBrowseViewModel : ViewModel() {

    val adapter = TvBrowseAdapter()

    override fun onCleared() {
        super.onCleared()
        adapter.dispose()
    }

    fun refresh() {
        adapter.refresh()
    }
}
