/*
 * Shows search results for a query in a two-column grid, with an optional full-width featured row
 * first. A search intent goes to handleIntent, which fills the SearchView and calls search;
 * results come back from SearchHelper on the main thread and become adapter rows. Scrolling asks
 * for more pages through the adapter's load-more events. Taps come back through the adapter's
 * click stream to openResult, which opens a details screen or starts playback. All pending
 * requests share one CompositeDisposable, so starting a new search cancels the old query's
 * requests and any next-page loads.
 */
package com.garvilix.player.search

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.garvilix.player.R
import com.garvilix.player.analytics.AnalyticsEvents
import com.garvilix.player.analytics.AnalyticsTracker
import com.garvilix.player.account.AccountManager
import com.garvilix.player.content.ContentKey
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.ContentType
import com.garvilix.player.content.ItemInfoLoader
import com.garvilix.player.content.PlaybackLauncher
import com.garvilix.player.model.DetailItem
import com.garvilix.player.details.AuthorDetailsActivity
import com.garvilix.player.details.CourseDetailsActivity
import com.garvilix.player.details.SeriesDetailsActivity
import com.garvilix.player.details.TopicDetailsActivity
import com.garvilix.player.main.MainActivity
import com.garvilix.player.utils.AdapterRow
import com.garvilix.player.utils.BaseActivity
import com.garvilix.player.utils.BaseAdapter
import com.garvilix.player.utils.BaseViewHolder
import com.garvilix.player.utils.ContentfulFields
import com.garvilix.player.utils.DateUtils
import com.garvilix.player.utils.DimensionUtils
import com.garvilix.player.utils.ImageLoader
import com.garvilix.player.utils.bindView
import io.reactivex.android.schedulers.AndroidSchedulers

class SearchResultsActivity: BaseActivity() {

    companion object {

        private val TAG = "SearchResultsActivity"

        /**
         * Builds an ACTION_SEARCH intent with the text under the "query" extra, the two things
         * handleIntent checks before it searches.
         */
        fun start(context: Context, query: String) {
            val intent = Intent(context, SearchResultsActivity::class.java)
            intent.action = Intent.ACTION_SEARCH
            intent.putExtra("query", query)
            context.startActivity(intent)
        }
    }

    val toolbar: Toolbar by bindView(R.id.toolbar)
    /**
     * Only valid once onCreate has inflated R.menu.search_results into the toolbar; an earlier
     * access would fail on the non-null assertion.
     */
    val searchMenuItem: MenuItem by lazy { toolbar.menu.findItem(R.id.search)!! }
    val searchView: SearchView by lazy { searchMenuItem.actionView as SearchView }
    val noResultsTextView: TextView by bindView(R.id.no_results)
    val progressBar: ProgressBar by bindView(R.id.progress_bar)
    val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    val adapter by lazy { SearchResultsAdapter(this) }
    val layoutManager by lazy { GridLayoutManager(this, 2) }
    val searchHelper by lazy { SearchHelper(this) }

    /**
     * Set to 1 by every new search and raised only by loadNextPage, so it always refers to the
     * current query.
     */
    var pageNumber = 0
    private var query = ""
    /** The pending requests of the current query; a new query cancels them. */
    private val requests = io.reactivex.disposables.CompositeDisposable()

    // normal results take one of the two columns, the featured one spans both
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (adapter.getItemViewType(position) == SearchResultsAdapter.normalViewType) 1 else 2
        }

    }

    /**
     * Returning true from both callbacks lets the action view expand and collapse normally;
     * collapsing the search field also leaves this screen for MainActivity.
     */
    private val menuItemListener = object: MenuItemCompat.OnActionExpandListener {
        override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
            return true
        }

        override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
            MainActivity.start(this@SearchResultsActivity)
            return true
        }
    }

    /**
     * Intents with any other action are ignored, and a missing extra becomes an empty query, which
     * search treats as "no results".
     */
    private fun handleIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            query = intent.getStringExtra("query") ?: ""
            // Expands the search field before setting its text so the query shows in the open
            // field; passing false to setQuery fills it without submitting it again, because
            // search is called directly.
            MenuItemCompat.expandActionView(searchMenuItem)
            searchView.setQuery(query, false)
            search(query)
            // Runs after the search so the field does not keep input focus while the results show.
            searchView.clearFocus()
        }
    }

    /**
     * Authors, courses, series and topics open their details screens by id; any other type is
     * played directly. Playback gets a small view item that marks the search screen as its type
     * and source.
     */
    private fun openResult(item: DetailItem) {
        val type = item.type
        if (type == ContentType.author) {
            AuthorDetailsActivity.start(this, item.id)
        } else if (type == ContentType.course) {
            CourseDetailsActivity.start(this, item.id)
        } else if (type == ContentType.series) {
            SeriesDetailsActivity.start(this, item.id)
        } else if (type == ContentType.topic) {
            TopicDetailsActivity.startWithId(this, item.id)
        } else {
            val view = DetailItem.of(
                ContentKeys.type to ContentType.search,
                ContentKeys.source to ContentKey.search)
            PlaybackLauncher().play(this, item, view)
        }
    }

    /**
     * Only this first page goes through toSectionItems, so only it can get a featured row. The
     * progress bar is hidden whether or not anything was found.
     */
    private fun showResults(list: List<DetailItem>) {
        if (list.isNotEmpty()) {
            adapter.setItems(adapter.toSectionItems(list))
        } else {
            noResultsTextView.visibility = View.VISIBLE
        }
        progressBar.visibility = View.GONE
    }

    /**
     * The query parameter shadows the field; handleIntent stores the same text in the field, and
     * loadNextPage reads it from there.
     */
    private fun search(query: String) {
        pageNumber = 1
        adapter.clear()
        // Disposes every pending request, including next-page loads for the previous query, so
        // late results cannot land in the cleared adapter.
        requests.clear()
        if (query.isNotEmpty()) {
            noResultsTextView.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            // Saves the query only when it is non-empty; an empty query makes no request and shows
            // the no-results text straight away.
            searchHelper.saveQuery(query)
            requests.add(searchHelper.search(query).observeOn(AndroidSchedulers.mainThread()).subscribe({ showResults(it) }) { Log.e(TAG, "Error searching", it) })
        } else {
            noResultsTextView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }
    }

    /**
     * After a search pageNumber is 1, so the first load-more asks for page 1. It goes up only when
     * a page returns items, so an empty page is requested again on the next load-more event. These
     * rows are always normal-sized.
     */
    private fun loadNextPage() {
        requests.add(searchHelper.search(query, pageNumber).observeOn(AndroidSchedulers.mainThread()).subscribe({ list ->
            if (list.isNotEmpty()) {
                pageNumber += 1
            }
            adapter.addItems(adapter.toItems(list))
        }) { Log.e(TAG, "Error loading the next page", it) })
    }

    fun reload() = loadNextPage()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_results)

        toolbar.inflateMenu(R.menu.search_results)

        // Associate searchable configuration with the SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, menuItemListener)

        val sideSpacing = DimensionUtils.dpToPx(this, 2f)
        val verticalSpacing = DimensionUtils.dpToPx(this, 2f)

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Both spacings are 2dp here, so SpacingDecoration gives the same gap between columns as
        // at the screen edges.
        recyclerView.addItemDecoration(SpacingDecoration(sideSpacing, verticalSpacing))
        // Without this lookup every row would take one span, and the featured row would fill only
        // half the width.
        layoutManager.spanSizeLookup = spanSizeLookup

        // Taps and load-more requests come from the adapter's streams; both must be subscribed
        // before handleIntent starts the first search.
        adapter.resultsStream.subscribe { item ->
            openResult(item)
        }
        adapter.loadMoreEvents().subscribe { _ ->
            reload()
        }

        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the new query; this screen is
        // reused rather than stacked for each search.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.instance.trackScreen(AnalyticsEvents.searchResultsScreen)
    }

    /**
     * Turns DetailItems into AdapterRows tagged with a view type, inflates a featured or normal
     * layout for each row, and sends taps on a row to resultsStream.
     */
    class SearchResultsAdapter(ctx: Context): BaseAdapter(ctx) {

        companion object {
            val normalViewType = 0
            val featuredViewType = 1
        }

        private val clicks = io.reactivex.subjects.PublishSubject.create<DetailItem>()
        /**
         * Tap events from the view holders arrive through the subject and are delivered to
         * subscribers on the main thread.
         */
        val resultsStream: io.reactivex.Observable<DetailItem> = clicks.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())!!

        /**
         * For example, [course A, author B, series C, video D] becomes C featured, then A, B, D as
         * normal rows. When no series, author or course is found, every row is normal.
         */
        fun toSectionItems(items: List<DetailItem>): List<AdapterRow> {
            // feature the first series, otherwise the first author, otherwise the first course
            var featuredItem = items.firstOrNull { it.hasType(ContentType.series) }
            if (featuredItem == null) {
                featuredItem = items.firstOrNull { it.hasType(ContentType.author) }
            }
            if (featuredItem == null) {
                featuredItem = items.firstOrNull { it.hasType(ContentType.course) }
            }
            if (featuredItem != null) {
                // Moves the featured item to the front; minus drops the first element equal to it
                // so it does not appear twice.
                return listOf(featuredItem).plus(items.minus(featuredItem)).mapIndexed { index, item ->
                    if (index == 0) {
                        AdapterRow(featuredViewType, item.data)
                    } else {
                        AdapterRow(normalViewType, item.data)
                    }
                }
            } else {
                return items.map { AdapterRow(normalViewType, it.data) }
            }
        }

        fun toItems(items: List<DetailItem>): List<AdapterRow> {
            return items.map { AdapterRow(normalViewType, it.data) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // Any view type other than featuredViewType gets the normal layout.
            if (viewType == featuredViewType) {
                val view = inflater.inflate(R.layout.item_search_result_featured, parent, false)
                return FeaturedViewHolder(view)
            } else {
                val view = inflater.inflate(R.layout.item_search_result_normal, parent, false)
                return NormalViewHolder(view)
            }
        }

        inner class FeaturedViewHolder(view: View) : BaseViewHolder(view) {
            private val titleView = view.findViewById(R.id.title) as TextView
            private val thumbnailView = view.findViewById(R.id.thumbnail) as ImageView
            private val layoutView = view.findViewById<View>(R.id.layout)!!
            private val lockIconView = view.findViewById<View>(R.id.lock_icon)!!

            /**
             * The image comes from ItemInfoLoader's info, while the title is read from the item
             * itself.
             */
            override fun bind(item: DetailItem, position: Int) {
                val itemInfoLoader = ItemInfoLoader(view.context, item)
                val info = itemInfoLoader.load()
                val imageUrl = ContentfulFields.resize(info.getString(ContentKeys.image), 512)

                ImageLoader.load(view.context, imageUrl, thumbnailView)

                titleView.setText(item.getString(ContentKeys.title))

                layoutView.setOnClickListener { _ -> clicks.onNext(item) }
                // locked for non-subscribers until the release date has passed
                lockIconView.visibility = if (!AccountManager.isSubscribed()
                    && item.getString(ContentKeys.releaseDate).let { if (it.isNotEmpty()) DateUtils.toMillis(it) > System.currentTimeMillis() else false })
                    // A missing release date never shows the lock, and INVISIBLE keeps the icon's
                    // space in the layout.
                    View.VISIBLE else View.INVISIBLE
            }
        }

        inner class NormalViewHolder(view: View) : BaseViewHolder(view) {
            private val titleView = view.findViewById(R.id.title) as TextView
            private val thumbnailView = view.findViewById(R.id.thumbnail) as ImageView
            private val layoutView = view.findViewById<View>(R.id.layout)!!
            private val lockIconView = view.findViewById<View>(R.id.lock_icon)!!

            /**
             * Binds the same way as the featured holder, only with the smaller layout.
             */
            override fun bind(item: DetailItem, position: Int) {
                val itemInfoLoader = ItemInfoLoader(view.context, item)
                val info = itemInfoLoader.load()
                val imageUrl = ContentfulFields.resize(info.getString(ContentKeys.image), 512)

                ImageLoader.load(view.context, imageUrl, thumbnailView)

                titleView.setText(item.getString(ContentKeys.title))

                layoutView.setOnClickListener { _ -> clicks.onNext(item) }
                // locked for non-subscribers until the release date has passed
                lockIconView.visibility = if (!AccountManager.isSubscribed()
                    && item.getString(ContentKeys.releaseDate).let { if (it.isNotEmpty()) DateUtils.toMillis(it) > System.currentTimeMillis() else false })
                    View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * Each single-span cell gets half the vertical spacing above and below, so two rows together
     * make one full gap. Likewise the inner sides of the two columns each get half, so the gap
     * between them is a full verticalSpacing. The outer sides get sideSpacing.
     */
    class SpacingDecoration(private val sideSpacing: Int, private val verticalSpacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The cast only works while the RecyclerView uses a GridLayoutManager, as onCreate
            // sets.
            val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
            val spanIndex = layoutParams.getSpanIndex()
            if (layoutParams.getSpanSize() == 1) {
                outRect.top = verticalSpacing / 2
                outRect.bottom = verticalSpacing / 2
                // Span index 0 is the first column: it takes the outer margin on the left and half
                // the inner gap on the right; the other column is the mirror image.
                if (spanIndex == 0) {
                    outRect.left = sideSpacing
                    outRect.right = verticalSpacing / 2
                } else {
                    outRect.left = verticalSpacing / 2
                    outRect.right = sideSpacing
                }
            } else {
                // The featured row spans both columns, so it gets the outer margin on both sides.
                outRect.left = sideSpacing
                outRect.right = sideSpacing
                outRect.top = verticalSpacing / 2
                outRect.bottom = verticalSpacing / 2
            }
        }
    }
}
