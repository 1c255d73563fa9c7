/*
 * Reacts to a chosen suggestion: picking a recent search puts its text in the search view and
 * submits it, while clearing one removes it from stored recent searches and from the adapter;
 * other result types do nothing.
 */
package tv.vhx.search

import android.content.Context
import android.view.View

internal class SuggestionResultHandler(
    private val adapter: SearchSuggestionAdapter,
    private val fragment: SearchFragment,
    private val context: Context
    ) : Function1<SearchSuggestionAdapter.SuggestionSelectedResult, Unit> {
    override fun invoke(result: SearchSuggestionAdapter.SuggestionSelectedResult) {
        if (result is SearchSuggestionAdapter.SuggestionSelectedResult.OnRecentSelected) {
            fragment.searchView?.setQuery(result.text, true)
        } else if (result is SearchSuggestionAdapter.SuggestionSelectedResult.OnRecentCleared) {
            RecentSearch.clearRecentSearch(context, result.text)
            adapter.remove(result.position)
            // Once the last suggestion is removed, the message layout is shown in place of the
            // empty list.
            if (adapter.itemCount == 0) {
                fragment.messageLayout?.visibility = View.VISIBLE
            }
        }
    }
}
