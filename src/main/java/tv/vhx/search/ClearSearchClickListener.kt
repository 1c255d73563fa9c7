/*
 * Click handler that resets the search screen: it clears the stored and displayed query without
 * submitting, drops focus, shows the tab bar and returns to the suggestions layout.
 */
package tv.vhx.search

import android.view.View

import androidx.appcompat.widget.SearchView

import java.util.concurrent.TimeUnit

class ClearSearchClickListener(private val clickedView: View, private val searchView: SearchView, private val fragment: SearchFragment) : View.OnClickListener {
    override fun onClick(view: View) {

        // Disabling the clicked view blocks repeated clicks until the posted runnable enables it
        // again one second later.
        clickedView.isEnabled = false
        clickedView.postDelayed({ clickedView.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))

        view.apply {
            fragment.homeActivity?.showTabBar()
            fragment.lastQuery = ""
            searchView.setQuery(fragment.lastQuery, false)
            searchView.clearFocus()
            fragment.showSuggestionLayout()
        }
    }
}
