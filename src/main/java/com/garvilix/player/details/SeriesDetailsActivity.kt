/*
 * Shows one series as a list: a header row for the series, then its videos grouped under season
 * headers, fetched a page at a time. On resume, if no video source is stored yet, the id or slug
 * from the intent picks which service fetches the series. loadSeries then resets the adapter, adds
 * the header row, stores a cached video source and asks for the first page. Scrolling feeds the
 * last visible position into scrollSubject, and reaching the final row requests the next page
 * while a loading row is shown. A tap on a video's button goes out through the adapter's subject
 * to playItem.
 */
package com.garvilix.player.details

import android.content.Context
import android.content.Intent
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
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.ContentType
import com.garvilix.player.content.LessonMapper
import com.garvilix.player.content.PlaybackLauncher
import com.garvilix.player.content.ItemInfoLoader
import com.garvilix.player.content.VideoSource
import com.garvilix.player.content.api.CourseService
import com.garvilix.player.cast.BaseCastActivity
import com.garvilix.player.http.Sections
import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.legacy.Series
import com.garvilix.player.main.MainActivity
import com.garvilix.player.subscribe.SubscriptionPlanActivity
import com.garvilix.player.utils.AccessChecker
import com.garvilix.player.utils.AdapterRow
import com.garvilix.player.utils.Analytics
import com.garvilix.player.utils.BaseAdapter
import com.garvilix.player.utils.BaseViewHolder
import com.garvilix.player.utils.ContentfulFields
import com.garvilix.player.utils.DimensionUtils
import com.garvilix.player.utils.CacheEntry
import com.garvilix.player.utils.HttpUtils
import com.garvilix.player.utils.ListSpacing
import com.garvilix.player.utils.ImageLoader
import com.garvilix.player.utils.ViewFinder
import com.garvilix.player.model.DetailItem
import com.garvilix.player.widgets.PreCachingLinearLayoutManager
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject

class SeriesDetailsActivity: BaseCastActivity() {
  val toolbar by ViewFinder.find<Toolbar>(this, R.id.toolbar)
  val recyclerView by ViewFinder.find<RecyclerView>(this, R.id.recycler_view)
  val progressBar by ViewFinder.find<ContentLoadingProgressBar>(this, R.id.progress_bar)
  val layoutManager: PreCachingLinearLayoutManager by lazy { PreCachingLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) }
  val adapter: Adapter by lazy { Adapter(this) }
  /**
   * Stays null until loadSeries runs; onResume passes it to Analytics.isNull to decide whether the
   * series still has to be fetched.
   */
  private var videoSource: CacheEntry<VideoSource>? = null
  /**
   * Filled from the intent in onCreate, with an empty string standing for a missing extra; a
   * non-empty id is used before the slug.
   */
  private var id: String = ""
  private var slug: String = ""
  /**
   * Carries last-visible positions from scrollListener; the chain built in onCreate turns them
   * into page requests.
   */
  val scrollSubject = PublishSubject.create<Int>()
  /**
   * Holds the series mapped to a detail item, passed to PlaybackLauncher together with whichever
   * video was tapped.
   */
  private var currentItem: DetailItem = DetailItem.empty()

  /**
   * Returning true marks sign-in and settings as handled; any other menu item returns false and is
   * left to the toolbar.
   */
  private val menuItemClickListener = Toolbar.OnMenuItemClickListener { item ->
    when (item.itemId) {
      R.id.sign_in -> {
        AuthorizeActivity.start(this)
        true
      }
      R.id.settings -> {
        SettingsActivity.start(this)
        true
      }
      else -> false
    }
  }

  private fun playItem(item: DetailItem) {
    PlaybackLauncher().launch(this, item, currentItem)
  }

  /**
   * Order matters: videoSource must be set before loadVideos reads it, and clear must run first so
   * the new header is row 0, which ItemSpacingDecoration leaves without spacing.
   */
  fun loadSeries(series: Series) {
    currentItem = LessonMapper.toDetailItem(series)
    // Replaces any earlier source, so later pages come from this series only.
    videoSource = CacheEntry("seriesVideoSource", LessonMapper.createVideoSource(series.videoSourceKey(), series.videoSourceId()))
    adapter.clear()
    val items = adapter.buildItems(listOf(LessonMapper.toDetailItem(series)))
    adapter.addItems(items)
    loadVideos()
    progressBar.hide()
  }

  /**
   * The result is handled on the main thread; the progress bar is shown here and hidden either by
   * loadSeries on success or by the error branch.
   */
  fun loadSeriesBySlug(slug: String) {
    CourseService().getBySlug(slug)
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .compose(bindStop())
      .subscribe(Consumer<Series>{ series ->
        loadSeries(series)
      }, Consumer<Throwable> { t ->
        Log.e(tag, "Error getting  series", t)
        progressBar.hide()
      })
    progressBar.show()
  }

  /**
   * The loading row is removed before the page's rows are added, so it never ends up between two
   * pages.
   */
  fun loadItems(items: List<DetailItem>) {
    adapter.hideLoading()
    val results = adapter.buildItems(items)
    adapter.addItems(results)
  }

  /**
   * Same flow as loadSeriesBySlug, but the series is looked up by id through ContentRepository.
   */
  fun loadSeriesById(id: String) {
    ContentRepository.VideoService.fetchSeries(id)
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .compose(bindStop())
      .subscribe(Consumer<Series> { series ->
        loadSeries(series)
      }, Consumer<Throwable> { t ->
        Log.e(tag, "Error getting  series", t)
        progressBar.hide()
      })
    progressBar.show()
  }

  /**
   * Used by the toolbar's navigation icon: this screen closes and the main screen opens on its
   * shows section.
   */
  fun returnToShows() {
    finish()
    MainActivity.start(this, Sections.shows)
  }

  /**
   * With both id and slug empty, nothing is requested and the progress bar is never shown.
   */
  fun loadSeriesFromIntent() {
    if (id.length > 0) {
      loadSeriesById(id)
    } else if (slug.length > 0) {
      loadSeriesBySlug(slug)
    }
  }

  /**
   * Does nothing until loadSeries has stored a source; each call asks for pageSize (8) more items
   * and shows the loading row until they arrive or the request fails.
   */
  fun loadVideos() {
    val source = videoSource?.get()
    if (source != null) {
      adapter.showLoading()
      source.loadPage(pageSize).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).compose(bindStop()).subscribe(Consumer<List<DetailItem>> { pagedResults ->
        loadItems(pagedResults)
      }, Consumer<Throwable> { t ->
        Log.e(tag, "Error getting videos for series", t)
        adapter.hideLoading()
      })
    }
  }

  /**
   * Runs on every resume, so coming back signed in hides the sign-in item.
   */
  fun updateSignInVisibility() {
    toolbar.menu.findItem(R.id.sign_in).setVisible(!AccountManager.isSignedIn())
  }

  /**
   * The scroll chain ignores repeated positions, so if the last visible row stays at 9 over many
   * scroll events, only one page request is made until new rows move it.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_series_details)
    toolbar.inflateMenu(R.menu.expanded)
    toolbar.setOnMenuItemClickListener(menuItemClickListener)
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
    toolbar.setNavigationOnClickListener { returnToShows() }
    toolbar.setBackgroundColor(0x0)
    recyclerView.addOnScrollListener(scrollListener)
    // Spacing from ListSpacing is converted to pixels before use by the decoration.
    recyclerView.addItemDecoration(ItemSpacingDecoration(DimensionUtils.toPixels(this, ListSpacing.itemSpacing())))
    recyclerView.setLayoutManager(layoutManager)
    recyclerView.adapter = adapter
    // Every video button tap reaches playItem through this subscription.
    adapter.itemsObservable.subscribe(rx.functions.Action1<DetailItem> { item ->
      playItem(item)
    })
    id = intent.getStringExtra(ExtraKeys.idKey) ?: ""
    slug = intent.getStringExtra(ExtraKeys.slugKey) ?: ""
    // Load the next page once the last item becomes visible
    scrollSubject
      .compose(bindDestroy())
      .distinctUntilChanged()
      .filter(Predicate<Int> { pos ->
        pos == adapter.getItemCount() - 1
      })
      .subscribe(Consumer<Int> { pos ->
        loadVideos()
      })
  }

  override fun onResume() {
    super.onResume()
    // The screen is tracked on each resume, while loading happens only while videoSource is still
    // unset, so returning from playback keeps the list as it was.
    AnalyticsTracker.instance().trackScreen(AnalyticsEvents.seriesDetails())
    updateSignInVisibility()
    if (Analytics.isNull(videoSource)) {
      loadSeriesFromIntent()
    }
  }

  /**
   * Positions of the loading row are dropped; with rows 0 to 9 and the loading row at 10, seeing
   * row 10 sends nothing, and row 9 is not the last index, so no second page is requested while
   * one is loading.
   */
  private val scrollListener = object: RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      val pos = layoutManager.findLastVisibleItemPosition()
      if (pos != RecyclerView.NO_POSITION) {
        if (adapter.getItemViewType(pos) != Adapter.ViewType.loadingType) {
          scrollSubject.onNext(pos)
        }
      }
    }
  }

  /**
   * The header at position 0 gets no offsets; every other row gets top, left and right spacing,
   * and only the last row also gets bottom spacing, so with three rows row 2 is spaced on all four
   * sides.
   */
  class ItemSpacingDecoration(private val spacing: Int): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      val pos = parent.getChildAdapterPosition(view)
      if (pos != 0) {
        outRect.top = spacing
        outRect.left = spacing
        outRect.right = spacing
        if (pos == parent.adapter!!.itemCount - 1) {
          outRect.bottom = spacing
        }
      }
    }
  }

  /**
   * start writes only idKey; onCreate reads both keys.
   */
  object ExtraKeys {
    val idKey = "id"
    val slugKey = "slug"
  }

  /**
   * Turns detail items into typed rows held in the inherited items list and builds a view holder
   * per row type.
   */
  class Adapter(context: Context): BaseAdapter(context) {
    /**
     * Video rows push tapped items into this subject, and the activity sees them only through
     * itemsObservable.
     */
    private val itemsSubject: rx.subjects.PublishSubject<DetailItem> = rx.subjects.PublishSubject.create<DetailItem>()
    // Errors are replaced by an empty item
    val itemsObservable: rx.Observable<DetailItem> = itemsSubject.onErrorReturn(rx.functions.Func1<Throwable, DetailItem> { DetailItem.empty() })
    /**
     * loadingType is also checked by the activity's scroll listener; createHolder throws for any
     * value not listed here.
     */
    object ViewType {
      val detailsHeaderType = 1
      val sectionHeaderType = 2
      val videoType = 3
      val loadingType = 5
    }

    override fun getItemCount(): Int {
      return items.size
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return createHolder(group, viewType)
    }

    /**
     * VideoViewHolder asks this whether an item needs a subscription to show the premium overlay.
     */
    val selectionTracker = AccessChecker()

    /**
     * Views are inflated without attaching to the parent, since the RecyclerView attaches them
     * itself.
     */
    fun createHolder(group: ViewGroup, viewType: Int): BaseViewHolder {
      val view: View
      val holder: BaseViewHolder
      when (viewType) {
        ViewType.detailsHeaderType -> {
          view = inflater.inflate(R.layout.item_details_header, group, false)
          holder = DetailsHeaderViewHolder(view)
        }
        ViewType.sectionHeaderType -> {
          view = inflater.inflate(R.layout.item_section_header, group, false)
          holder = SectionHeaderViewHolder(view)
        }
        ViewType.videoType -> {
          view = inflater.inflate(R.layout.item_details_video, group, false)
          holder = VideoViewHolder(view)
        }
        ViewType.loadingType -> {
          view = inflater.inflate(R.layout.item_loading_content, group, false)
          holder = LoadingViewHolder(view)
        }
        else -> throw IllegalStateException("Can't create view holder for unknown view type, " + viewType)
      }
      return holder
    }

    /**
     * Nothing is added to an empty list or when the last row is already a loading row; with 5 rows
     * the loading row goes in at index 5.
     */
    fun showLoading() {
      val last = items.lastOrNull()
      if (last != null && last.type != ViewType.loadingType) {
        val count = items.size
        items.add(createLoadingItem())
        notifyItemInserted(count)
      }
    }

    /**
     * i is the index of the last row before removal, which is where showLoading puts the loading
     * row.
     */
    fun hideLoading() {
      val i = items.size - 1
      items.removeAll { it.type == ViewType.loadingType }
      notifyItemRemoved(i)
    }

      private var currentSeason = 0

      /**
       * currentSeason belongs to this adapter, so it carries over between the pages of one
       * series and starts again with each series header. A season header is added only when a
       * video's season differs from the previous video's. For example, a page with seasons 1,1,2
       * gives header 1, video, video, header 2, video, and a next page starting with season 2
       * adds no header.
       */
      fun buildItems(items: List<DetailItem>): List<AdapterRow> {
        val rows = mutableListOf<AdapterRow>()
        // Items that are neither series nor video produce no rows.
        for (item in items) {
          val type = item.itemType()
          if (type == ContentType.series()) {
            currentSeason = 0
            val bundle = item.toBundle()
            val row = AdapterRow(ViewType.detailsHeaderType, bundle)
            rows.add(row)
            continue
          }

          if (type == ContentType.video()) {
            val season = item.getInt(ContentKeys.season())
            if (season != currentSeason) {
              // The header's bundle holds only the season number, which SectionHeaderViewHolder
              // reads back under the same key with 0 as default.
              val bundle = Bundle()
              bundle.putInt("season", season)
              val row = AdapterRow(ViewType.sectionHeaderType, bundle)
              rows.add(row)
            }

            val bundle = item.toBundle()
            val row = AdapterRow(ViewType.videoType, bundle)
            rows.add(row)
            currentSeason = season
          }
        }
        return rows
      }

    companion object {
      /**
       * A loading row carries no bundle, only its type.
       */
      fun createLoadingItem(): AdapterRow {
        return AdapterRow(ViewType.loadingType)
      }
    }

    /**
     * The image comes from ItemInfoLoader's result and is requested at size 512, while title and
     * description are read straight from the item.
     */
    class DetailsHeaderViewHolder(view: View): BaseViewHolder(view) {
      private val image: ImageView = view.findViewById(R.id.image) as ImageView
      private val title: TextView = view.findViewById(R.id.title) as TextView
      private val description: TextView = view.findViewById(R.id.description) as TextView

      override fun bind(item: DetailItem, pos: Int) {
        val displayed = ItemInfoLoader(view.context, item).load()
        val url = displayed.getString(ContentKeys.image())
        val sizeUrl = ContentfulFields.resize(url, 512)
        ImageLoader.load(view.context, sizeUrl, image)
        title.text = item.getString(ContentKeys.title())
        description.text = item.getString(ContentKeys.description())
      }
    }

    /**
     * Shows the season_n string filled with the row's number, so a bundle with season 2 shows that
     * string for 2.
     */
    inner class SectionHeaderViewHolder(view: View): BaseViewHolder(view) {
      private val message: TextView

      init {
        message = view.findViewById(R.id.message) as TextView
      }
      override fun bind(item: AdapterRow) {
        val season = item.bundle.getInt("season", 0)
        val message = String.format(context.getString(R.string.season_n), season)
        this.message.text = message
      }
    }

    /**
     * Declared inner so bind can reach the adapter's itemsSubject and selectionTracker.
     */
    inner class VideoViewHolder(view: View): BaseViewHolder(view) {
      private val title: TextView
      private val description: TextView
      private val image: ImageView
      private val button: View
      private val premiumOverlay: View
      private val subscribe: View

      init {
        title = view.findViewById(R.id.title) as TextView
        description = view.findViewById(R.id.description) as TextView
        image = view.findViewById(R.id.image) as ImageView
        button = view.findViewById(R.id.button)!!
        premiumOverlay = view.findViewById(R.id.premium_overlay)!!
        subscribe = view.findViewById(R.id.subscribe)!!
      }

      /**
       * Holders are recycled, so every view state and both click listeners are set again on each
       * bind.
       */
      override fun bind(item: DetailItem, pos: Int) {
        val path = ItemInfoLoader(view.context, item).load().getString(ContentKeys.image())
        val url = ContentfulFields.resize(path, 512)
        ImageLoader.load(view.context, url, image)

        // A non-empty subtitle is shown in place of the title.
        var subtitle = item.getString(ContentKeys.subtitle())
        if (subtitle.length > 0) {
          title.text = subtitle
        } else {
          title.text = item.getString(ContentKeys.title())
        }

        val formattedDescription = item.getString(ContentKeys.description())
        // The description view is removed from layout when HttpUtils.hasText rejects the text, so
        // empty rows take no space.
        if (HttpUtils.hasText(formattedDescription)) {
          description.visibility = View.VISIBLE
          description.text = item.getString(ContentKeys.description())
        } else {
          description.visibility = View.GONE
        }

        button.setOnClickListener { itemsSubject.onNext(item) }
        premiumOverlay.visibility = View.INVISIBLE
        // The overlay shows only for items that selectionTracker says need a subscription.
        if (selectionTracker.requiresSubscription(item)) {
          premiumOverlay.visibility = View.VISIBLE
        } else {
          premiumOverlay.visibility = View.INVISIBLE
        }

        subscribe.setOnClickListener {
          // The click is tracked with the item's id and tracking name before the plan screen
          // opens.
          AnalyticsTracker.instance().trackEvent(AnalyticsEvents.subscribeClicked(), item.itemId(), item.getString(ContentKeys.trackingName()))
          SubscriptionPlanActivity.start(context)
        }
      }
    }

    class LoadingViewHolder(view: View): BaseViewHolder(view) {
    }
  }

  companion object {
    private var tag = "SeriesDetails"
    /**
     * Number of items each loadVideos call asks the source for.
     */
    private var pageSize = 8

    /**
     * Opens the screen by id only; onResume then loads that series through loadSeriesById.
     */
    fun start(context: Context, id: String) {
      val intent = Intent(context, SeriesDetailsActivity::class.java)
      intent.putExtra(ExtraKeys.idKey, id)
      context.startActivity(intent)
    }

  }
}
