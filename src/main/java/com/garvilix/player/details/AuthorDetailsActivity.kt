/*
 * Shows one author's page as a vertical list: an optional header row built from the author,
 * followed by pages of videos fetched as the user scrolls to the end. onCreate reads the author id
 * from the intent and wires the toolbar, the list, the video-tap stream and the scroll-position
 * stream. onResume reloads the author when CacheUtils reports the cached video source expired.
 * bindAuthor then resets the rows and decorations and calls loadVideos. The scroll listener pushes
 * the last visible position into itemsScrollPositions, which triggers another loadVideos when that
 * position is the adapter's last index.
 */
package com.garvilix.player.details

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garvilix.player.R
import com.garvilix.player.account.AccountManager
import com.garvilix.player.account.AuthorizeActivity
import com.garvilix.player.account.SettingsActivity
import com.garvilix.player.analytics.AnalyticsEvents
import com.garvilix.player.analytics.AnalyticsTracker
import com.garvilix.player.cast.BaseCastActivity
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.ContentType
import com.garvilix.player.content.ItemInfoLoader
import com.garvilix.player.content.LessonMapper
import com.garvilix.player.content.PlaybackLauncher
import com.garvilix.player.content.VideoSource
import com.garvilix.player.http.Sections
import com.garvilix.player.legacy.Author
import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.main.MainActivity
import com.garvilix.player.model.DetailItem
import com.garvilix.player.subscribe.SubscriptionPlanActivity
import com.garvilix.player.utils.AccessChecker
import com.garvilix.player.utils.AdapterRow
import com.garvilix.player.utils.AndroidTvStyleGuide
import com.garvilix.player.utils.BaseAdapter
import com.garvilix.player.utils.BaseViewHolder
import com.garvilix.player.utils.CacheUtils
import com.garvilix.player.utils.DimensionUtils
import com.garvilix.player.utils.CacheEntry
import com.garvilix.player.utils.ImageLoader
import com.garvilix.player.utils.bindView
import com.garvilix.player.utils.getThumbnail
import com.garvilix.player.utils.hasText
import com.garvilix.player.widgets.PreCachingLinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers

class AuthorDetailsActivity : BaseCastActivity() {
    val toolbar: Toolbar by bindView(R.id.toolbar)

    val recyclerView: RecyclerView by bindView(R.id.recycler_view)

    val progressBar: ContentLoadingProgressBar by bindView(R.id.progress_bar)

    /**
     * The scroll listener asks this manager for the last visible position, so it must be the
     * manager assigned to recyclerView.
     */
    val layoutManager by lazy { PreCachingLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) }

    val adapter by lazy { Adapter(this) }

    /**
     * Used only when a header row exists; it leaves row 0 without any offset.
     */
    val itemDecoration by lazy {
        MarginItemDecoration(
            DimensionUtils.getPixelsFromDps(
                this,
                AndroidTvStyleGuide.gridCardMargin
            )
        )
    }

    /**
     * Used when there is no header row: row 0 gets a fixed 60dp top margin in place of the grid
     * margin.
     */
    val itemDecorationNoAuthorHeader by lazy {
        MarginItemDecorationNoAuthorHeader(
            DimensionUtils.getPixelsFromDps(
                this,
                AndroidTvStyleGuide.gridCardMargin
            ),
            DimensionUtils.getPixelsFromDps(this, 60f)
        )
    }

    /**
     * Stays empty until onCreate reads the intent extra, and every author and video request
     * depends on it.
     */
    private var authorId = ""
    /**
     * This is an RxJava 2 subject, while the adapter's click subject comes from the RxJava 1
     * package, so the two streams are composed with different operator sets.
     */
    val itemsScrollPositions: io.reactivex.subjects.PublishSubject<Int> = io.reactivex.subjects.PublishSubject.create()
    /**
     * Replaced in bindAuthor; PlaybackLauncher receives it alongside each tapped video.
     */
    private var contentItem = DetailItem.create()
    /**
     * Null until the first bindAuthor, so loadVideos does nothing before the author arrives.
     */
    private var videoSource: CacheEntry<VideoSource>? = null
    /**
     * Chooses between the header-plus-margin layout and the headerless layout.
     */
    private var hasLandscapeImage = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_author_details)
        toolbar.inflateMenu(R.menu.expanded)
        toolbar.setOnMenuItemClickListener(menuItemClickListener)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        toolbar.setNavigationOnClickListener { openTastemakers() }
        toolbar.setBackgroundColor(Color.TRANSPARENT)

        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Taps on a video row's button reach playItem through this subscription.
        adapter.itemsObservable.subscribe { playItem(it) }

        // Throws the shared Errors.missingAuthorId instance when the extra is absent, so the
        // screen cannot run without an id.
        authorId = intent.getStringExtra(IntentExtras.authorId) ?: throw Errors.missingAuthorId
        // Loads more videos once the last item has been scrolled into view
        itemsScrollPositions.compose(bindUntilDestroy())
                .distinctUntilChanged()
                .filter { adapter.itemCount - 1 == it }
                .subscribe { loadVideos() }
    }

    /**
     * Analytics are tracked on every resume. Sign-in visibility is refreshed because login state
     * can change on the settings or authorize screens.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.getInstance().trackEvent(AnalyticsEvents.tastemakerDetailsRequest())
        updateSignInVisibility()
        if (CacheUtils.isExpired(videoSource)) {
            loadAuthor()
        }
    }

    fun openTastemakers() {
        finish()
        MainActivity.start(this, Sections.tastemakers)
    }

    fun updateSignInVisibility() {
        toolbar.menu.findItem(R.id.sign_in).isVisible = !AccountManager.loggedIn
    }

    /**
     * The request is bound until pause, so a response arriving after onPause is dropped. On error
     * the spinner is hidden and the current rows stay as they were.
     */
    fun loadAuthor() {
        ContentRepository.getAuthor(authorId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilPause())
                .subscribe({ bindAuthor(it) }, {
                    Log.e(tag, "Error getting author", it)
                    progressBar.hide()
                })
        progressBar.show()
    }

    fun bindAuthor(author: Author) {
        contentItem = LessonMapper.mapFrom(author)
        // onResume checks this entry's expiry to decide whether to reload the author.
        videoSource = CacheEntry("authorVideoSource", LessonMapper.videoSourceFor(author.entryId))
        // Only an exact "landscape" orientation string on at least one image asset counts.
        hasLandscapeImage = author.imageAssets.any { it.orientation == "landscape" }
        // The list and the decorations are cleared first so that a reload after the cache expires
        // does not show the header or videos twice, nor stack a second decoration.
        adapter.clear()
        recyclerView.removeItemDecoration(itemDecoration)
        recyclerView.removeItemDecoration(itemDecorationNoAuthorHeader)
        if (hasLandscapeImage) {
            // The author is mapped a second time for the header. toListItems keeps it only if the
            // mapped type is header or video.
            adapter.addAll(Adapter.toListItems(listOf(LessonMapper.mapFrom(author))))
            recyclerView.addItemDecoration(itemDecoration)
        } else {
            recyclerView.addItemDecoration(itemDecorationNoAuthorHeader)
        }
        loadVideos()
        progressBar.hide()
    }

    /**
     * Appends a loading row, then asks the source for spanCount items. The loading row is removed
     * on both success and error.
     */
    fun loadVideos() {
        // The local name shadows the field. The method returns when there is no entry or when
        // get() yields null.
        val videoSource = videoSource?.get() ?: return
        adapter.addLoadingItem()
        videoSource.getItems(spanCount)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilPause())
                .subscribe({ showItems(it) }, {
                    Log.e(tag, "Error getting videos for author", it)
                    adapter.removeLoadingItem()
                })
    }

    /**
     * The loading row must go first; otherwise new videos would be appended after it.
     */
    fun showItems(items: List<DetailItem>) {
        adapter.removeLoadingItem()
        adapter.addAll(Adapter.toListItems(items))
    }

    private fun playItem(item: DetailItem) {
        PlaybackLauncher().launch(this, item, contentItem)
    }

    /**
     * Returns true only for the two handled items, so any other menu item falls through to default
     * handling.
     */
    private var menuItemClickListener: Toolbar.OnMenuItemClickListener =
        Toolbar.OnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.settings -> {
                    SettingsActivity.start(this)
                    true
                }
                R.id.sign_in -> {
                    AuthorizeActivity.start(this)
                    true
                }
                else -> false
            }
        }

    private val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: with a header and 8 videos (rows 0..8), row 8 becoming visible sends 8.
                // The filter in onCreate matches itemCount - 1 = 8, and loadVideos runs once.
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                if (lastVisiblePosition != RecyclerView.NO_POSITION) {
                    // The loading row is skipped because its index equals the last index while it
                    // is shown, which would otherwise start another load.
                    if (adapter.getItemViewType(lastVisiblePosition) != Adapter.ViewTypes.loadingType) {
                        // onScrolled fires many times per gesture. distinctUntilChanged in
                        // onCreate drops repeats of the same position.
                        itemsScrollPositions.onNext(lastVisiblePosition)
                    }
                }
            }
        }

    /**
     * Rows live in BaseAdapter's items list; this class adds the header, video and loading view
     * types and publishes video taps.
     */
    class Adapter(context: Context) : BaseAdapter(context) {
        private val itemClicks: rx.subjects.PublishSubject<DetailItem> = rx.subjects.PublishSubject.create()
        val premiumChecker = AccessChecker()

        /**
         * If the subject ever errors, subscribers get a single DetailItem.create() instead of the
         * error.
         */
        val itemsObservable: rx.Observable<DetailItem> =
                itemClicks
                        .onErrorReturn { DetailItem.create() }!!

        /**
         * Checks the first row, not the last, and adds nothing to an empty list. Example: header
         * plus 8 videos gives size 9, so the loading row lands at index 9 and
         * notifyItemInserted(9) is sent.
         */
        fun addLoadingItem() {
            val firstItem = items.firstOrNull()
            if (firstItem != null && firstItem.type() != ViewTypes.loadingType) {
                val currentSize = items.size
                items.add(createLoadingItem())
                notifyItemInserted(currentSize)
            }
        }

        /**
         * Removes every loading row but notifies only the last index as it was before removal, and
         * nothing when there was no loading row.
         */
        fun removeLoadingItem() {
            // Captured before removal, because the size shrinks afterwards.
            val position = items.size - 1
            if (items.removeAll { it.type() == ViewTypes.loadingType }) {
                notifyItemRemoved(position)
            }
        }

        /**
         * Any view type outside ViewTypes throws IllegalStateException.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
            ViewTypes.headerType -> HeaderViewHolder(inflater.inflate(R.layout.item_details_header, parent, false))
            ViewTypes.videoType -> VideoViewHolder(inflater.inflate(R.layout.item_details_video, parent, false))
            ViewTypes.loadingType -> LoadingViewHolder(inflater.inflate(R.layout.item_loading_content, parent, false))
            else -> throw IllegalStateException("Can't create view holder for unknown view type, $viewType")
        }

        override fun getItemCount() = items.size

        class HeaderViewHolder(view: View) : BaseViewHolder(view) {
            private val image = view.findViewById(R.id.image) as ImageView
            private val title = view.findViewById(R.id.title) as TextView
            private val description = view.findViewById(R.id.description) as TextView

            override fun bindTo(item: DetailItem, position: Int) {
                // The image URL is resolved through ItemInfoLoader and then requested as a 512
                // thumbnail.
                val imageUrl = ItemInfoLoader(view.context, item)
                        .item[ContentKeys.imageUrl]
                val url = getThumbnail(imageUrl, 512)

                ImageLoader.loadImage(view.context, url, image)
                title.text = item[ContentKeys.title]
                description.text = item[ContentKeys.description]
            }
        }

        /**
         * An inner class, so it can reach the adapter's itemClicks and premiumChecker.
         */
        inner class VideoViewHolder(view: View) : BaseViewHolder(view) {
            private val title = view.findViewById(R.id.title) as TextView
            private val description = view.findViewById(R.id.description) as TextView
            private val image = view.findViewById(R.id.image) as ImageView
            private val button: View = view.findViewById(R.id.button)!!
            private val premiumOverlay: View = view.findViewById(R.id.premium_overlay)!!
            private val subscribeButton: View = view.findViewById(R.id.subscribe)!!

            override fun bindTo(item: DetailItem, position: Int) {
                val imageUrl = ItemInfoLoader(view.context, item)
                        .item[ContentKeys.imageUrl]
                val url = getThumbnail(imageUrl, 512)
                ImageLoader.loadImage(view.context, url, image)

                val sponsoredTitle = item[ContentKeys.sponsoredTitle]

                // A non-empty sponsored title takes precedence over the regular title.
                if (sponsoredTitle.isNotEmpty()) {
                    title.text = sponsoredTitle
                } else {
                    title.text = item[ContentKeys.title]
                }

                val itemDescription = item[ContentKeys.description]
                // Visibility is set in both branches because holders are recycled and may carry
                // GONE from a previous item.
                if (!hasText(itemDescription)) {
                    description.visibility = View.GONE
                } else {
                    description.visibility = View.VISIBLE
                    description.text = item[ContentKeys.description]
                }
                // The listener is replaced on each bind so it publishes the item currently shown,
                // not a recycled one.
                button.setOnClickListener { itemClicks.onNext(item) }

                premiumOverlay.visibility = View.INVISIBLE
                // The overlay is shown exactly when premiumChecker denies access to the item.
                if (!premiumChecker.canAccess(item)) {
                    premiumOverlay.visibility = View.VISIBLE
                } else {
                    premiumOverlay.visibility = View.INVISIBLE
                }
                subscribeButton.setOnClickListener { SubscriptionPlanActivity.start(context) }
            }
        }

        class LoadingViewHolder(view: View) : BaseViewHolder(view)

        companion object {
            /**
             * Only header and video items become rows. Items of any other type are dropped
             * silently. A row keeps the view type and the item's values.
             */
            fun toListItems(items: List<DetailItem>): List<AdapterRow> {
                // Any item type other than header or video is skipped, and order is preserved.
                return items.fold(mutableListOf<AdapterRow>(), { listItems, item ->
                    when (item.type()) {
                        ContentType.header -> listItems.add(AdapterRow(ViewTypes.headerType, item.data))
                        ContentType.video -> listItems.add(AdapterRow(ViewTypes.videoType, item.data))
                    }
                    listItems
                })
            }

            /**
             * The loading row carries no item data.
             */
            fun createLoadingItem() = AdapterRow(ViewTypes.loadingType)
        }

        /**
         * The three values are distinct; onCreateViewHolder and the scroll listener compare
         * against them.
         */
        object ViewTypes {
            val headerType = 1
            val videoType = 3
            val loadingType = 5
        }
    }

    /**
     * Example with margin m: row 0 (the header) gets no offset. Every other row gets m on top,
     * left and right, and the final row also gets m at the bottom.
     */
    class MarginItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            // A view with no adapter position (-1) is not skipped and receives the regular
            // margins.
            if (itemPosition == 0) return
            outRect.top = margin
            outRect.left = margin
            outRect.right = margin
            if (itemPosition == parent.adapter!!.itemCount - 1) {
                outRect.bottom = margin
            }
        }
    }

    /**
     * Every row gets the grid margin on top, left and right, the last row also at the bottom. Row
     * 0's top is replaced by firstItemTopMargin.
     */
    class MarginItemDecorationNoAuthorHeader(private val margin: Int,
                                             private val firstItemTopMargin: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            outRect.top = margin
            outRect.left = margin
            outRect.right = margin
            if (itemPosition == parent.adapter!!.itemCount - 1) {
                outRect.bottom = margin
            }
            // Runs after the top assignment so that it overrides it.
            if (itemPosition == 0) {
                outRect.top = firstItemTopMargin
            }
        }
    }

    object IntentExtras {
        val authorId = "authorId"
    }

    object Errors {
        /**
         * One exception instance is created when Errors is first used and is thrown on each
         * failure.
         */
        val missingAuthorId = IllegalArgumentException("Must start with authorId")
    }

    companion object {
        val tag = "AuthorDetails"
        /**
         * Number of videos requested per loadVideos call.
         */
        val spanCount = 8

        /**
         * Puts authorId under the key onCreate reads; omitting it makes onCreate throw.
         */
        fun start(context: Context, authorId: String) {
            val intent = Intent(context, AuthorDetailsActivity::class.java)
            intent.putExtra(IntentExtras.authorId, authorId)
            context.startActivity(intent)
        }
    }
}
