/*
 * End-to-end tests of the TV home on TvHome against the server behind StandIn.url. They cover the
 * browse rows and their paging, the featured card, the error screen with retry, search with its
 * debounce and result states, ignoring a slower earlier search, the search state's observers and
 * collection details. Each test builds its own TvHome and waits on shared view models
 * (TvBrowseViewModel, TvSearchViewModel) or on the fragment on top. Some tests swap the "app.host"
 * property before the home loads and restore it in finally.
 */
package tv.vhx.tv

import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.SearchEditText
import androidx.lifecycle.ViewModelProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.vhx.R
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import standin.StandIn
import tv.vhx.tv.browse.explore.TvBrowseFragment
import tv.vhx.tv.browse.explore.TvBrowseViewModel
import tv.vhx.tv.browse.explore.featured.FeaturedCardPresenter
import tv.vhx.tv.browse.search.TvSearchAdapter
import tv.vhx.tv.browse.search.TvSearchAdapter.SearchState
import tv.vhx.tv.browse.search.TvSearchFragment
import tv.vhx.tv.browse.search.TvSearchViewModel
import tv.vhx.tv.browse.search.ui.TvSearchBar
import tv.vhx.tv.details.TvItemDetailsFragment
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.tv.utils.ItemArrayAdapter
import tv.vhx.tv.utils.TypedArrayAdapter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvHomeActivityTest {

    /**
     * The featured row has no header name, so its title falls back to the name of the item held by
     * its adapter.
     */
    private fun ListRow.title() = headerItem.name ?: (adapter as ItemArrayAdapter).item.name

    @Test fun browseShowsCollectionRowsFeaturedFirstLoadsTheirItemsAndPagesOnDown() {
        val home = TvHome()
        // The activity-scoped view model holds the same row adapter the screen shows.
        val rows = ViewModelProviders.of(home.activity).get(TvBrowseViewModel::class.java).adapter
        home.waitFor("first rows") { rows.size() > 0 }

        assertEquals(listOf("Featured", "Baking basics", "Quick dinners", "Desserts", "Kitchen stories", "Soups", "Salads", "Breakfast"),
                rows.items.map { it.title() })
        assertEquals(null, rows[0].headerItem.name)
        val baking = rows[1].adapter as ItemArrayAdapter
        // The row holds ten cards: nine items, with a ViewAllCard last.
        home.waitFor("row items") { baking.size() == 10 }
        assertEquals("Country bread", baking[0].name)
        assertTrue(baking[9] is ItemArrayAdapter.ViewAllCard)

        (home.browse.mainFragment.childFragmentManager.fragments.single() as RowsSupportFragment).setSelectedPosition(7)
        // Selecting position 7, the last of the first eight rows, loads the next page, which
        // brings the total to 11.
        home.waitFor("next rows") { rows.size() == 11 }
        assertEquals(listOf("Grilling", "Bread", "Live kitchen"), rows.items.drop(8).map { it.title() })
    }

    @Test fun aFeaturedCardThatShowedAVideoShowsNoDescriptionForACollection() {
        val home = TvHome()
        val presenter = FeaturedCardPresenter()
        val card = presenter.onCreateViewHolder(FrameLayout(home.activity))
        presenter.onBindViewHolder(card, Video(name = "Pancakes", shortDescription = "Fluffy and quick"))
        presenter.onBindViewHolder(card, Collection(name = "Soups"))
        // Binding a collection after a video must clear the description left by the video.
        assertEquals("", card.view.findViewById<TextView>(R.id.description).text.toString())
    }

    @Test fun browseShowsTheErrorScreenWhenTheServerFailsAndRetryLoadsTheRows() {
        val standIn = StandIn.url
        // The home is built while app.host points at a local address that does not serve the app's
        // API, so its first load fails.
        System.setProperty("app.host", "http://127.0.0.1:9")
        // TvHome is created inside the try, so its first request sees the failing host; the
        // finally block restores the host before the retry.
        val home = try { TvHome().also { it.waitFor("error") { it.top.childFragmentManager.findFragmentById(R.id.browse_content) is TvErrorFragment } } }
                finally { System.setProperty("app.host", standIn) }
        val error = home.top.childFragmentManager.findFragmentById(R.id.browse_content) as TvErrorFragment

        error.requireView().findViewById<Button>(R.id.retryButton).performClick()
        home.waitFor("rows after retry") { home.top.childFragmentManager.findFragmentById(R.id.browse_content) is TvBrowseFragment.ContentFragment }
        // After the retry, the same eight rows as the first browse test are loaded.
        assertEquals(8, ViewModelProviders.of(home.activity).get(TvBrowseViewModel::class.java).adapter.size())
    }

    /** Opens the search tab; gives its text field and the search results. */
    private fun TvHome.openSearch(): Pair<SearchEditText, TvSearchAdapter> {
        // Switches to the search tab and waits until its fragment is on top and has a view.
        activity.navigateToTab(TvHomeActivity.SEARCH_TAB)
        waitFor("search tab") { top is TvSearchFragment && top.view != null }
        return top.requireView().findViewById<TvSearchBar>(R.id.searchBar).searchField to
            ViewModelProviders.of(activity).get(TvSearchViewModel::class.java).adapter
    }

    @Test fun searchShowsVideoAndCollectionRowsWithCountsOrNoResults() {
        val home = TvHome()
        val (field, results) = home.openSearch()

        // Typed text (an edit of the field's text) is submitted once typing stops for 2 s.
        fun search(text: String, state: SearchState) {
            // Replacing the Editable's contents fires the field's text watcher, as typing would.
            field.text.replace(0, field.text.length, text)
            // Waiting on both lastQuery and the state keeps an earlier query's results from
            // satisfying the check.
            home.waitFor(text) { results.lastQuery == text && results.searchState.value == state }
        }
        // Each row reads as its header name, its header description, then its item names.
        fun rows() = results.items.map { row -> listOf(row.headerItem.name, row.headerItem.description) + (row.adapter as TypedArrayAdapter<*>).items.map { (it as Item).name } }

        search("soup", SearchState.RESULTS)
        // With results, each header description is empty.
        assertEquals(listOf(listOf("Videos (2)", "", "Onion soup", "Lentil soup"), listOf("Collections (1)", "", "Soups")), rows())

        search("zzz", SearchState.NO_RESULTS)
        assertEquals(listOf(listOf("Videos (0)", "No videos match your search."), listOf("Collections (0)", "No collections match your search.")), rows())
    }

    @Test fun aSearchStillRunningWhenANewerOneIsTypedDoesNotOverwriteItsResults() {
        val home = TvHome()
        val (field, results) = home.openSearch()
        fun rows() = results.items.map { row -> listOf(row.headerItem.name) + (row.adapter as TypedArrayAdapter<*>).items.map { (it as Item).name } }

        // A slow server holds the first search's request unanswered until the newer search has its results.
        val slow = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // Synchronized because the accept thread adds sockets while the test thread reads the
        // list.
        val held = Collections.synchronizedList(mutableListOf<Socket>())
        // The daemon thread accepts connections and keeps them open without replying, so the first
        // search's request stays pending.
        thread(isDaemon = true) { runCatching { while (true) held += slow.accept() } }
        val standIn = StandIn.url
        System.setProperty("app.host", "http://127.0.0.1:${slow.localPort}")
        try {
            field.text.replace(0, field.text.length, "soup")
            // Waits until the request for "soup" has actually reached the slow server before the
            // host is restored.
            home.waitFor("first search sent") { results.lastQuery == "soup" && held.isNotEmpty() }
        } finally { System.setProperty("app.host", standIn) }
        // The newer search goes to the restored host and gets answered.
        field.text.replace(0, field.text.length, "cake")
        home.waitFor("newer results") { results.lastQuery == "cake" && results.searchState.value == SearchState.RESULTS }
        val cakes = rows()

        // Closing the server and the held sockets makes the older request fail late.
        slow.close()
        held.forEach { it.close() }
        val end = System.currentTimeMillis() + 1500
        // Gives the late failure 1.5 s to arrive and be handled.
        home.waitFor("the slow server gone a while") { System.currentTimeMillis() > end }
        assertEquals(SearchState.RESULTS, results.searchState.value)
        // Neither the state nor the rows change: the older search's failure is ignored.
        assertEquals(cakes, rows())
    }

    @Test fun theSearchStateIsObservedOnlyWhileTheSearchViewExists() {
        val home = TvHome()
        val state = home.openSearch().second.searchState
        val search = home.top

        // Detaching the search fragment destroys its view and removes the LiveData observer;
        // attaching it again adds the observer back.
        home.browse.childFragmentManager.beginTransaction().detach(search).commitNow()
        assertFalse(state.hasObservers())
        home.browse.childFragmentManager.beginTransaction().attach(search).commitNow()
        assertTrue(state.hasObservers())
    }

    @Test fun collectionDetailsListItsItemsPageByPageAndOpenAnItemsDetails() {
        val home = TvHome()
        home.activity.navigateToFragment(TvItemDetailsFragment.forCollection(12))
        home.waitFor("details") { home.top.view?.findViewById<TextView>(R.id.title)?.text == "Baking basics" }
        val details = home.top
        val rows = details.childFragmentManager.fragments.filterIsInstance<RowsSupportFragment>().single()
        val row = rows.adapter.get(0) as ListRow
        val items = row.adapter as ItemArrayAdapter
        // currentPage is 1 once the first page has loaded.
        home.waitFor("first page") { items.currentPage == 1 }
        // The first page gives 11 entries.
        assertEquals(11, items.size())
        // Reading position 10, the last entry, loads the next page, which adds one item.
        items.get(10)
        home.waitFor("second page") { items.size() == 12 }
        assertEquals(listOf("Croissants"), items.items.drop(11).map { it.name })

        // Clicking the entry at position 1 opens that item's details on top.
        rows.onItemViewClickedListener.onItemClicked(null, items[1], null, row)
        home.waitFor("video details") { home.top.view?.findViewById<TextView>(R.id.title)?.text == "Pancakes" }
        // The subtitle shows the video's duration in the short format tested in VideoHelpersTest.
        assertEquals("7 min", home.top.requireView().findViewById<TextView>(R.id.subtitle).text)
        home.activity.onBackPressed()
        // Back returns to the same collection details fragment instance.
        home.waitFor("back") { home.top === details }
    }
}
