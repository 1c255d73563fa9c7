/*
 * Handles search box submissions for a SearchFragment: a non-null query runs the search and shows
 * the tab bar, result tabs are revealed for non-package products when hidden, and the keyboard is
 * closed.
 */
package tv.vhx.search

import android.view.View

import androidx.appcompat.widget.SearchView

class SearchQueryListener(private val fragment: SearchFragment) : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String?): Boolean {
        query?.let {
            fragment.search(it)
            fragment.homeActivity?.showTabBar()
        }
        if (!fragment.product.isPackage()) {
            if (fragment.tabLayout?.visibility != View.VISIBLE) {
                // onTabsReady runs once the tabs are shown, selecting the tab that matches the
                // pager's current page.
                fragment.showTabs(this::onTabsReady)
            }
        }

        fragment.hideKeyboard()
        // True marks the submit as handled; text changes return false so the view's default
        // handling applies.
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        return false
    }

    private fun onTabsReady() {
        val layout = fragment.tabLayout
        val pager = fragment.searchViewPager
        if (layout != null && pager != null ) {
            layout.getTabAt(pager.currentItem)?.select()
        }
    }
}
