/*
 * Holds the search adapter for the branded product, and sends each typed query either to the
 * adapter or, when SwitchAPIEndpointEmailChecker returns an endpoint, to a base URL change
 * followed by signOutAction. retry() forces the last query again, and clearing the model resets
 * the adapter.
 */
package tv.vhx.tv.browse.search

import androidx.lifecycle.ViewModel
import tv.vhx.VHXApplication
import tv.vhx.branded.BrandedManager
import tv.vhx.util.SwitchAPIEndpointEmailChecker

class TvSearchViewModel : ViewModel() {

    var signOutAction: (() -> Unit) = {}

    var adapter = TvSearchAdapter(BrandedManager.getBrandedProduct())

    override fun onCleared() {
        super.onCleared()
        adapter.reset()
    }

    fun loadQuery(currentSearch: String){
        val newEndpoint = SwitchAPIEndpointEmailChecker.check(currentSearch)
        if (newEndpoint != null) {
            VHXApplication.preferences.baseUrl = newEndpoint
            signOutAction.invoke()
        } else {
            adapter.search(currentSearch)
        }
    }

    fun retry(){
        adapter.search(adapter.lastQuery ?: "", true)
    }
}
