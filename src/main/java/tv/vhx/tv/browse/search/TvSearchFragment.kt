/*
 * Shows search results as Leanback rows under a search bar. The rows, the last query and the
 * search state live in a view model scoped to the activity, so they outlive this fragment's view.
 * A submitted query goes to that model, and the fragment observes the adapter's published state to
 * switch between the spinner, the search bar and an error screen with retry. The search bar moves
 * up with the results as they scroll, and its offset is saved so it can be reapplied when the view
 * is built again. The host activity is expected to pass D-pad presses to onKeyDown, which moves
 * focus between the speech orb, the text field and the results grid, while a speech recognizer is
 * created in onResume and released in onPause.
 */
package tv.vhx.tv.browse.search

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.SearchBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.Video
import tv.vhx.extension.inflate
import tv.vhx.extension.removeErrorFragment
import tv.vhx.extension.setMargins
import tv.vhx.extension.showErrorFragment
import tv.vhx.tv.browse.search.TvSearchAdapter.SearchState
import tv.vhx.tv.browse.search.ui.SearchFrameLayout
import tv.vhx.tv.browse.search.ui.TvSearchBar
import tv.vhx.tv.details.TvItemDetailsFragment
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.video.playback.Playlist

/**
 * [RowsSupportFragment] loading search results for a user query.
 */
class TvSearchFragment : RowsSupportFragment(),
        SearchBar.SearchBarPermissionListener,
        SearchBar.SearchBarListener {
    /**
     * Fetched in onCreate from the activity's ViewModelProviders scope, so the same instance, with
     * its adapter, last query and search state, is returned each time this fragment is recreated
     * within that activity.
     */
    private lateinit var model: TvSearchViewModel

    /** Current translation of the [SearchBar], kept in step with the scrolling of the results. */
    private var searchBarTranslationY = 0f
    /**
     * Non-null only between onResume and onPause; releaseRecognizer destroys it and resets it to
     * null so the next onResume builds a fresh one.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * Loading overlay inflated into the results container in onCreateView; it stays null if the
     * layout has no resultsContainer.
     */
    private var spinner: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activity
        if (activity != null) {
            model = ViewModelProviders.of(activity).get(TvSearchViewModel::class.java)
            // The cast assumes the host activity is a TvHomeActivity; the model calls this lambda
            // when it needs to sign the user out.
            model.signOutAction = { (activity as TvHomeActivity).signOut() }
        }

        // The rows come straight from the model's adapter, so results from an earlier visit appear
        // at once without running the query again.
        adapter = model.adapter
        onItemViewClickedListener = ItemViewClickedListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The custom layout wraps the standard rows view: super.onCreateView builds the usual
        // grid, which goes into resultsContainer, and the spinner is added after it in the same
        // container so it draws on top.
        val view = inflater.inflate(R.layout.tv_search_fragment, container, false)
        (view.findViewById<ViewGroup>(R.id.resultsContainer))?.let {
            it.addView(super.onCreateView(inflater, container, savedInstanceState))

            spinner = it.inflate(R.layout.loading_overlay)
            // The bottom margin is four times the margin_32dp dimension, which shifts the overlay
            // up within the container.
            spinner?.setMargins(
                    bottom = spinner!!.resources.getDimensionPixelSize(R.dimen.margin_32dp) * 4
            )
            // The starting visibility follows the current state, so a search still running when
            // the view is rebuilt shows the spinner without waiting for the first observer
            // callback.
            spinner?.visibility = when (model.adapter.searchState.value) {
                SearchState.SEARCHING -> View.VISIBLE
                else -> View.INVISIBLE
            }
            it.addView(spinner)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner so the observer is dropped when the view is destroyed and a
        // rebuilt view never gets a second copy.
        model.adapter.searchState.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                SearchState.ERROR -> {
                    // Hide the search UI and show the error in its place, with a retry action.
                    spinner?.visibility = View.INVISIBLE
                    val searchBar = requireView().findViewById<TvSearchBar>(R.id.searchBar)
                    searchBar.visibility = View.INVISIBLE
                    // The error screen goes into errorContainer, and its retry action hands
                    // control back to the model.
                    showErrorFragment(R.id.errorContainer) {
                        model.retry()
                    }
                }
                SearchState.SEARCHING -> {
                    // While a search is running show the spinner
                    val searchBar = requireView().findViewById<TvSearchBar>(R.id.searchBar)
                    searchBar.visibility = View.VISIBLE
                    spinner?.visibility = View.VISIBLE
                }
                SearchState.RESULTS, SearchState.NO_RESULTS -> {
                    val searchBar = requireView().findViewById<TvSearchBar>(R.id.searchBar)
                    searchBar.visibility = View.VISIBLE
                    spinner?.visibility = View.INVISIBLE
                    // Clears an error fragment left by an earlier ERROR state once a search
                    // finishes, with or without results.
                    removeErrorFragment(null)
                }
            }
        })

        // Configure scroll translation for the search bar
        searchBarTranslationY = if (adapter.size() == 0) 0f else searchBarTranslationY
        // An empty adapter resets the offset to 0 so the bar sits at the top; otherwise the offset
        // saved by the scroll listener is reapplied so the bar lines up with the restored, already
        // scrolled results.
        val searchBar = requireView().findViewById<TvSearchBar>(R.id.searchBar)
        searchBar.translationY = searchBarTranslationY

        // Runs here because it looks up the search bar and the results grid, which exist only once
        // the view is created.
        setupSearchUi()

        // Send a search view event to analytics unless the home view is already active.
        if (AnalyticsClient.currentView != AnalyticsClient.View.HOME) {
            AnalyticsClient.sendViewEvent(AnalyticsClient.View.SEARCH)
        }

        // Tells the hosting browse fragment, through the Leanback fragment host, that this view is
        // created and its data is ready.
        mainFragmentAdapter.fragmentHost.notifyViewCreated(mainFragmentAdapter)
        mainFragmentAdapter.fragmentHost.notifyDataReady(mainFragmentAdapter)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Give focus to the SearchBar to start
        val lastQuery = model.adapter.lastQuery
        // A null or empty last query means a fresh search: any text restored into the field is
        // cleared and the frame is told to focus the search bar. With an earlier query, focus
        // stays where state restoration put it.
        if (lastQuery.isNullOrEmpty()) {
            (requireView().findViewById<TvSearchBar>(R.id.searchBar))?.searchField?.text?.clear()
            val searchFrame = requireView().findViewById<SearchFrameLayout>(R.id.searchFrame)
            searchFrame?.focusSearchBar = true
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsClient.onView(AnalyticsClient.View.SEARCH)

        // Attempt to initialize the speech recognizer again. This may already have been set by a
        // previous call to this method.
        if (speechRecognizer == null && (requireView().findViewById<TvSearchBar>(R.id.searchBar)).allowVoiceSearch) {
            // Created only when the bar allows voice search, then handed to the bar so it can
            // drive the speech orb.
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
            (requireView().findViewById<TvSearchBar>(R.id.searchBar)).setSpeechRecognizer(speechRecognizer)
        }
    }

    override fun onPause() {
        // Released before super.onPause while the view still exists, because releaseRecognizer
        // looks up the search bar through requireView.
        releaseRecognizer()
        super.onPause()
    }

    override fun requestAudioPermission() {
        // Called by the search bar when voice input needs the record-audio permission; the request
        // code is the companion constant.
        requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO),
                AUDIO_PERMISSION_REQUEST_CODE)
    }

    override fun onSearchQuerySubmit(query: String?) {
        // A null query is ignored; any other query, including an empty one, is passed to the model
        // to load.
        if (query != null) {
            model.loadQuery(query)
        }
    }

    override fun onKeyboardDismiss(query: String?) {
    }

    /**
     * Typing does not start a search; results load only when a query is submitted.
     */
    override fun onSearchQueryChange(query: String?) {
    }

    override fun getMainFragmentRowsAdapter(): BrowseSupportFragment.MainFragmentRowsAdapter<*>? {
        // No rows adapter is exposed to the hosting browse fragment
        return null
    }

    /**
     * Detaches the recognizer from the search bar before destroying it, so the bar never holds a
     * destroyed recognizer.
     */
    private fun releaseRecognizer() {
        if (speechRecognizer != null) {
            (requireView().findViewById<TvSearchBar>(R.id.searchBar)).setSpeechRecognizer(null)
            speechRecognizer?.destroy()
            speechRecognizer = null
        }
    }

    /**
     * Sets up the search bar listeners, its focus handling and the scroll listener that moves
     * the search bar along with the results.
     */
    private fun setupSearchUi() {
        (requireView().findViewById<TvSearchBar>(R.id.searchBar)).setSearchBarListener(this)
        (requireView().findViewById<TvSearchBar>(R.id.searchBar)).setPermissionListener(this)

        // Puts the previous query back in the field so it matches the results the model's adapter
        // still holds.
        model.adapter.lastQuery?.let { lastQuery ->
            (requireView().findViewById<TvSearchBar>(R.id.searchBar)).setSearchQuery(lastQuery)
        }

        // Handle focus changes for the SearchBar and the results list.
        (requireView().findViewById<TvSearchBar>(R.id.searchBar)).onFocusChanged = {
            when {
                // SearchBar should retain or receive focus if possible
                it -> (requireView().findViewById<SearchFrameLayout>(R.id.searchFrame)).focusSearchBar = true
                // Keep focus off the SearchBar while the results list has it
                verticalGridView != null && verticalGridView!!.hasFocus() -> (requireView().findViewById<SearchFrameLayout>(R.id.searchFrame)).focusSearchBar = false
                else -> { /* SearchBar and RecyclerView do not have focus. */ }
            }
        }

        // Each scroll moves the bar by the opposite of the delta, so scrolling the results by dy =
        // 40 moves the bar up 40 pixels, and the running total is saved in searchBarTranslationY
        // for onViewCreated to reapply. No limit is applied, so the bar scrolls off screen along
        // with the results.
        verticalGridView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                (requireView().findViewById<TvSearchBar>(R.id.searchBar)).translationY += -dy
                searchBarTranslationY = (requireView().findViewById<TvSearchBar>(R.id.searchBar)).translationY
            }
        })
    }

    /**
     * Overridden with an empty body, so alignment requests from the host do not shift these rows.
     */
    override fun setAlignment(windowAlignOffsetFromTop: Int) {

    }

    /**
     * Also empty, so expand requests from the host have no effect.
     */
    override fun setExpand(expand: Boolean) {

    }

    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean? {
        // Returns true when the key was used to move focus and false when the caller should handle
        // it as usual. The DOWN case can also return null when there is no grid. UP acts only when
        // the bar's translation is exactly 0, meaning the results are scrolled back to the top;
        // focus then goes to the speech orb, or to the text field if there is no orb.
        return when (keyCode) {
        // Send focus to search bar when pressing up on the first result
            KeyEvent.KEYCODE_DPAD_UP -> {
                (requireView().findViewById<TvSearchBar>(R.id.searchBar)).translationY == 0f && ((requireView().findViewById<TvSearchBar>(R.id.searchBar)).speechOrb?.requestFocus()
                        ?: (requireView().findViewById<TvSearchBar>(R.id.searchBar)).searchField.requestFocus())

            }
        // Send focus to results recycler view when pressing down on the search bar
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // Handled only while the search bar holds focus; otherwise false lets the grid
                // take the key.
                if ((requireView().findViewById<TvSearchBar>(R.id.searchBar)).hasFocus()) {
                    val noResults = model.adapter.searchState.value == SearchState.NO_RESULTS
                    // Without results the key is consumed and focus stays on the search bar
                    if (noResults) true else verticalGridView?.requestFocus()
                } else false
            }
        // Send focus to search bar speech orb (if available) when pressing left from the search field
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                (requireView().findViewById<TvSearchBar>(R.id.searchBar)).searchField.hasFocus() &&
                        (requireView().findViewById<TvSearchBar>(R.id.searchBar)).speechOrb?.requestFocus() == true
            }
        // Send focus to search bar text field when pressing right if the speech orb had focus
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Only when the orb has focus does RIGHT move to the text field; the result of
                // requestFocus is returned as the handled flag.
                if ((requireView().findViewById<TvSearchBar>(R.id.searchBar)).speechOrb?.hasFocus() == true)
                    (requireView().findViewById<TvSearchBar>(R.id.searchBar)).searchField.requestFocus()
                else false
            }
            else -> false
        }
    }

    companion object {
        /**
         * Request code passed with the record-audio permission request.
         */
        const val AUDIO_PERMISSION_REQUEST_CODE = 0
    }

    /**
     * Opens the details screen for a clicked Video or Collection through the host activity; any
     * other item type, or a host that is not a TvHomeActivity, is ignored.
     */
    private inner class ItemViewClickedListener : OnItemViewClickedListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder, item: Any,
                                   rowViewHolder: RowPresenter.ViewHolder, row: Row) {
            if (item is Video) {
                (activity as? TvHomeActivity)?.let {
                    val fragment: TvItemDetailsFragment = if (Video::class == Collection::class || Video::class == Purchase::class) {
                        // In this branch the details fragment gets the item id, the COLLECTION
                        // analytics view name and the item class's canonical name as arguments
                        // under keys prefixed with TvItemDetailsFragment.
                        TvItemDetailsFragment().apply {
                            arguments = Bundle().apply {
                                putLong("TvItemDetailsFragment.ItemId", item.id)
                                putString("TvItemDetailsFragment.AnalyticsView", AnalyticsClient.View.COLLECTION.name)
                                putString("TvItemDetailsFragment.ItemClass", Video::class.java.canonicalName)
                            }
                        }

                    } else {
                        // In this branch the details fragment is built from a playlist made for
                        // the item's id instead of from bundle arguments.
                        val playlist = Playlist.forItem(item.id)
                        TvItemDetailsFragment.newInstance(playlist)
                    }

                    // The host activity performs the fragment transition.
                    it.navigateToFragment(fragment)
                }
            } else if (item is Collection) {
                (activity as? TvHomeActivity)?.let {
                    val fragment: TvItemDetailsFragment = if (Collection::class == Collection::class || Collection::class == Purchase::class) {
                        TvItemDetailsFragment().apply {
                            arguments = Bundle().apply {
                                putLong("TvItemDetailsFragment.ItemId", item.id)
                                putString("TvItemDetailsFragment.AnalyticsView", AnalyticsClient.View.COLLECTION.name)
                                putString("TvItemDetailsFragment.ItemClass", Collection::class.java.canonicalName)
                            }
                        }

                    } else {
                        // The same playlist route as for videos, keyed by the collection's id.
                        val playlist = Playlist.forItem(item.id)
                        TvItemDetailsFragment.newInstance(playlist)
                    }

                    it.navigateToFragment(fragment)
                }
            }
        }
    }
}
