/*
 * Builds a Leanback browse screen from the activity-scoped TvBrowseViewModel and its shared
 * TvBrowseAdapter. The outer fragment embeds ContentFragment in R.id.browse_content and swaps in
 * an error fragment, whose retry refreshes the adapter, while the adapter's network state is
 * FAILED. ContentFragment pages in more rows as the selection nears the end and loads row content
 * a few rows ahead of the selection. On each resume while logged in, it scans the rows on a
 * computation thread and flags and redraws rows holding outdated ids or live videos. onCreate must
 * set model before anything reads browseContentFragment.
 */
package tv.vhx.tv.browse.explore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.math.min
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import tv.vhx.extension.removeErrorFragment
import tv.vhx.extension.showErrorFragment
import tv.vhx.tv.DefaultItemViewClickedListener
import tv.vhx.tv.browse.NoScaleMainFragmentAdapter
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.tv.utils.ItemArrayAdapter
import tv.vhx.util.NetworkState
import tv.vhx.util.OutdatedDataTracker
import tv.vhx.video.playback.Playlist

class TvBrowseFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {

    private lateinit var model: TvBrowseViewModel

    /**
     * Lazy, so it is first built in onViewCreated after onCreate has set model; the one instance
     * is reused for both the replace transaction and removeErrorFragment.
     */
    internal val browseContentFragment: ContentFragment by lazy {
        ContentFragment().apply { browseAdapter = model.adapter }
    }

    private val fragmentAdapter: NoScaleMainFragmentAdapter<TvBrowseFragment> by lazy {
        NoScaleMainFragmentAdapter(this)
    }

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return fragmentAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so every fragment of that activity gets the same view model and
        // adapter, and they survive this fragment being recreated.
        activity?.let { activity ->
            model = ViewModelProviders.of(activity).get(TvBrowseViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tv_browse_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to the view lifecycle so the observer goes away with the view; RUNNING leaves
        // whatever is showing untouched.
        model.adapter.networkState.observe(viewLifecycleOwner, Observer { networkState ->
            when (networkState.status) {
                NetworkState.Status.SUCCESS -> removeErrorFragment(browseContentFragment)
                NetworkState.Status.FAILED -> showErrorFragment(R.id.browse_content, onRetryButtonCallback = { model.refresh() })
                NetworkState.Status.RUNNING -> Unit
            }
        })

        // Add content fragment
        childFragmentManager.beginTransaction()
                .replace(R.id.browse_content, browseContentFragment)
                .commit()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, while ContentFragment sends its view event only when its view is
        // created.
        AnalyticsClient.onView(AnalyticsClient.View.BROWSE)
    }

    class ContentFragment : RowsSupportFragment(), OutdatedDataTracker.Provider<ListRow> {

        var disposables: Disposable? = null

        /**
         * Calls back into this fragment through getDataSource, isItemOutdated and
         * notifyItemOutdated.
         */
        private val outdatedDataTracker: OutdatedDataTracker<ListRow> = OutdatedDataTracker(this)

        /**
         * A typed view over RowsSupportFragment's adapter; the getter's cast throws if the adapter
         * is unset or of another type.
         */
        var browseAdapter: TvBrowseAdapter
            get() {
                return adapter as TvBrowseAdapter
            }
            set(newAdapter) {
                adapter = newAdapter
            }

        override fun setAlignment(windowAlignOffsetFromTop: Int) {
            // Fixed window alignment (both edges), the requested offset is ignored
            verticalGridView?.windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            setupEventListeners()

            AnalyticsClient.sendViewEvent(AnalyticsClient.View.BROWSE)
        }

        override fun onResume() {
            super.onResume()
            if (VHXApplication.preferences.isLoggedIn()) {
                // Scans off the main thread; the handle lets onStop cancel a pending scan, and
                // each resume overwrites it.
                disposables = Schedulers.computation().scheduleDirect {
                    outdatedDataTracker.outdate()
                }
            } else {
                // When logged out, the shared id set is emptied instead of scanned, so no row is
                // flagged from it.
                OutdatedDataTracker.outdatedItemsIdSet.clear()
            }
        }

        override fun onStop() {
            super.onStop()
            disposables?.dispose()
        }

        override fun getDataSource(): Collection<ListRow> {
            return browseAdapter.items
        }

        /**
         * True if any item's id is in the shared set, or any Video's liveStatus is started,
         * pending or disconnected; non-Video items give null, which never matches.
         */
        override fun isItemOutdated(item: ListRow): Boolean {
            return (item.adapter as ItemArrayAdapter).items.any {
                OutdatedDataTracker.outdatedItemsIdSet.contains(it.id) ||
                        liveActiveStates.contains((it as? Video)?.liveStatus)
            }
        }

        override fun notifyItemOutdated(position: Int, item: ListRow) {
            // Mark it so we can trigger a render item refresh when it is visible
            (browseAdapter[position].adapter as? ItemArrayAdapter)?.outdated = true
            // Display "outdated" visual state
            browseAdapter.notifyItemRangeChanged(position, 1)
        }

        private fun setupEventListeners() {
            onItemViewClickedListener = ItemViewClickedListener()
            onItemViewSelectedListener = object : OnItemViewSelectedListener {
                override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
                    // Worked case: pageSize 10, size 20, selection at position 14 leaves 20 - 15 =
                    // 5 rows, and 5 <= 10 / 2, so the next page is fetched.
                    val position = browseAdapter.indexOf(row)

                    // If not finished already
                    if (browseAdapter.hasNextPage()) {
                        // and there's less rows left than half a page ahead
                        if (browseAdapter.size() - (position + 1) <= browseAdapter.pageSize / 2) {
                            // pull more rows down
                            browseAdapter.fetchNextPage()
                        }
                    }

                    // Load visible and pre-loaded rows
                    (min(position + (if (position == 0) 2 else 1) * VISIBLE_THRESHOLD, browseAdapter.totalItems)).let { rangeEnd ->
                        (browseAdapter.lastRowContentFetchedIndex until rangeEnd).forEach { index ->
                            browseAdapter.loadContentForRowAt(index)
                        }
                    }
                }
            }
        }

        private inner class ItemViewClickedListener : DefaultItemViewClickedListener() {
            override val activity: TvHomeActivity?
                get() = (this@ContentFragment.activity as? TvHomeActivity)

            /**
             * Finds the clicked row by id and returns its adapter's item; null if no row matches
             * or its adapter is not an ItemArrayAdapter.
             */
            override fun getParent(rowId: Long): Item? {
                return (browseAdapter.items.find { it.id == rowId }?.adapter as? ItemArrayAdapter)?.item
            }

            /**
             * Builds the playlist from every item in the clicked row.
             */
            override fun getPlaylist(rowId: Long): Playlist? {
                return (browseAdapter.items.find { it.id == rowId }?.adapter as? ItemArrayAdapter)?.items?.let { Playlist(it) }
            }
        }

        companion object {
            /**
             * Number of rows to load ahead of the selected row.
             */
            private const val VISIBLE_THRESHOLD = 5
            private val liveActiveStates = listOf("started", "pending", "disconnected")
        }
    }
}
