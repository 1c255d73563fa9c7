/*
 * Shows a leanback library screen with a Continue Watching row, a My List row and an optional
 * Purchases row, each fed by one LiveData from a shared TvLibraryViewModel. The row adapter is
 * built lazily, and building it also creates the three per-row RowAdapter instances, so it must be
 * touched before those adapters are used. Each observer compares incoming items with what its row
 * holds. It then sets the header description to the empty-state text or clears it, and replaces
 * the row's cards. Purchases is added or removed as a row rather than showing empty text.
 */
package tv.vhx.tv.browse.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Row
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import tv.vhx.R
import tv.vhx.api.models.item.Item
import tv.vhx.extension.setPadding
import tv.vhx.tv.DefaultItemViewClickedListener
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.tv.presenter.BigDescriptionListRowPresenter
import tv.vhx.tv.presenter.CardPresenter
import tv.vhx.video.playback.Playlist

class TvLibraryRowsFragment : RowsSupportFragment() {

    /**
     * Lazy because createRows calls getString, which needs an attached context; the first access
     * comes from an observer callback or onViewCreated, both after attach.
     */
    private val rowsAdapter by lazy { ArrayObjectAdapter(BigDescriptionListRowPresenter()).apply {
        addAll(0, createRows())
    }}

    /**
     * Assigned only inside createRows, so reading these before rowsAdapter is first accessed
     * throws.
     */
    private lateinit var continueWatchingAdapter: RowAdapter
    private lateinit var myListAdapter: RowAdapter
    private lateinit var purchasesAdapter: RowAdapter

    private lateinit var model: TvLibraryViewModel

    companion object {
        const val CONTINUE_WATCHING_ID = 0L
        const val MY_LIST_ID = 1L
        const val PURCHASES_ID = 2L

        /**
         * Positions assume the two fixed rows are never removed or reordered. Purchases, when
         * present, always follows them at index 2.
         */
        const val CONTINUE_WATCHING_POSITION = 0
        const val MY_LIST_POSITION = 1
    }

    /**
     * emptyText is copied into the row header's description while the row has no items.
     */
    class RowAdapter(var emptyText: String? = null): ObjectAdapter(CardPresenter())  {

        private val dataSet = ArrayList<Item>()

        override fun size(): Int =  dataSet.size
        override fun get(position: Int): Item =  dataSet[position]

        /**
         * Uses list equality, so identical contents in a new list count as unchanged. A null
         * argument always counts as changed, which clears the row.
         */
        fun diff(items: List<Item>?) = dataSet != items

        fun setData(items: Collection<Item>) {
            dataSet.clear()
            dataSet.addAll(items)
            notifyChanged()
        }
    }

    private inner class ItemViewClickedListener: DefaultItemViewClickedListener() {
        override val activity: TvHomeActivity?
            get() = getActivity() as? TvHomeActivity

        /**
         * Library cards have no parent item or playlist, so every row reports null for both.
         */
        override fun getParent(rowId: Long): Item? = null
        override fun getPlaylist(rowId: Long): Playlist? = null
    }

    //--------------------------------------------------------------------//
    // Fragment lifecycle
    //--------------------------------------------------------------------//

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment has no activity at this point, model stays uninitialized and no rows
        // ever receive data.
        activity?.let {
            model = ViewModelProviders.of(it).get(TvLibraryViewModel::class.java)

            model.continueWatching.observe(this, Observer { setContinueWatchingItems(it) })
            model.myList.observe(this, Observer { setMyListItems(it) })
            model.purchases.observe(this, Observer { setPurchasesItems(it) })
        }
    }

    override fun setAlignment(windowAlignOffsetFromTop: Int) {
        // Ignores the offset and pins focused rows to the low edge of the grid.
        verticalGridView?.run { windowAlignment = BaseGridView.WINDOW_ALIGN_LOW_EDGE }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            setPadding(top = resources.getDimensionPixelSize(R.dimen.margin_24dp))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupEventListeners()
        adapter = rowsAdapter
    }

    private fun setupEventListeners() {
        onItemViewClickedListener = ItemViewClickedListener()
    }

    private fun createRows(): List<Row> {
        val continueWatchingDescription = getString(R.string.tv_library_empty_continue_watching_description)
        continueWatchingAdapter = RowAdapter(continueWatchingDescription)
        val continueWatchingHeader = HeaderItem(CONTINUE_WATCHING_ID, getString(R.string.lists_resume)).apply {
            description = continueWatchingAdapter.emptyText
        }

        val myListDescription = getString(R.string.tv_library_empty_my_list_signed_in_description)
        myListAdapter = RowAdapter(myListDescription)
        val myListHeader = HeaderItem(MY_LIST_ID, getString(R.string.lists_my_list)).apply {
            description = myListAdapter.emptyText
        }

        // Has no empty text; an empty purchase list removes the row instead of describing it.
        purchasesAdapter = RowAdapter()

        // Note: setPurchasesItems handles the Purchases row based on it having data
        return listOf(
            ListRow(continueWatchingHeader, continueWatchingAdapter),
            ListRow(myListHeader, myListAdapter)
        )
    }

    //--------------------------------------------------------------------//
    // View Model observers
    //--------------------------------------------------------------------//

    private fun setContinueWatchingItems(items: List<Item>?) {
        val row = rowsAdapter.get(CONTINUE_WATCHING_POSITION) as ListRow
        val rowAdapter = row.adapter as RowAdapter

        // Skipping unchanged data avoids redrawing the row on every identical emission.
        if (rowAdapter.diff(items)) {
            // Example: an empty or null list shows emptyText under the header, and three items
            // clear the description.
            row.headerItem.description = when {
                items.isNullOrEmpty() -> continueWatchingAdapter.emptyText
                else -> null
            }

            // Header text is not tracked by the row's own adapter, so the outer adapter is told
            // that this single row changed so its header redraws.
            rowsAdapter.notifyItemRangeChanged(CONTINUE_WATCHING_POSITION, 1)
            continueWatchingAdapter.setData(items ?: emptyList())
        }
    }

    private fun setMyListItems(items: List<Item>?) {
        val row = (rowsAdapter.get(MY_LIST_POSITION) as ListRow)
        val rowAdapter = row.adapter as RowAdapter

        if (rowAdapter.diff(items)) {
            row.headerItem.description = when {
                items.isNullOrEmpty() -> myListAdapter.emptyText
                else -> null
            }

            rowsAdapter.notifyItemRangeChanged(MY_LIST_POSITION, 1)
            myListAdapter.setData(items ?: emptyList())
        }
    }

    private fun setPurchasesItems(items: List<Item>?) {
        // Null and empty are treated alike here. The row is dropped, but purchasesAdapter keeps
        // its old items unless the list is non-null.
        if (items.isNullOrEmpty()) {
            // The purchases row, when shown, sits right after the two fixed rows
            rowsAdapter.removeItems(2, 1)
        } else if (rowsAdapter.size() <= 2) {
            val purchasesHeader = HeaderItem(PURCHASES_ID, getString(R.string.lists_purchases))

            val position = rowsAdapter.size()
            val row = ListRow(purchasesHeader, purchasesAdapter)
            rowsAdapter.add(position, row)
        }

        // Runs whether the row was just added or already present, so the cards always reflect the
        // latest non-null list.
        items?.let { purchasesAdapter.setData(it) }
    }

}
