/*
 * Shows one topic as a header row followed by pages of its videos in a RecyclerView, fetching
 * another page when the user scrolls to the end. The topic comes either from a Bundle in the
 * launching intent or is fetched by id, and onCreate wraps it in a cached observable. onResume
 * subscribes to that observable through loadTopic while topicHolder is still null, and a valid
 * topic fills topicHolder and triggers loadVideos. Each page request appends a single loading row,
 * which is removed when the page or an error arrives. Play taps travel from the adapter's
 * clickSubject to playTopic.
 */
package com.garvilix.player.details

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.core.widget.ContentLoadingProgressBar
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
import com.garvilix.player.analytics.AnalyticsScreens
import com.garvilix.player.analytics.AnalyticsTracker
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.ContentType
import com.garvilix.player.content.ItemInfoLoader
import com.garvilix.player.content.TopicVideos
import com.garvilix.player.content.LessonMapper
import com.garvilix.player.content.PlaybackLauncher
import com.garvilix.player.content.TmContent
import com.garvilix.player.model.DetailItem
import com.garvilix.player.subscribe.SubscriptionPlanActivity
import com.garvilix.player.utils.AccessChecker
import com.garvilix.player.utils.AdapterRow
import com.garvilix.player.utils.BaseActivity
import com.garvilix.player.utils.BaseAdapter
import com.garvilix.player.utils.BaseViewHolder
import com.garvilix.player.utils.ContentfulFields
import com.garvilix.player.utils.DimensionUtils
import com.garvilix.player.utils.CacheEntry
import com.garvilix.player.utils.HttpUtils
import com.garvilix.player.utils.ListSpacing
import com.garvilix.player.utils.ImageLoader
import com.garvilix.player.utils.ObjectUtils
import com.garvilix.player.utils.bindView
import com.garvilix.player.widgets.PreCachingLinearLayoutManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import rx.functions.Action1
import java.util.ArrayList

class TopicDetailsActivity : BaseActivity() {

  companion object {

    val logTag = "TopicDetails"
    val topicExtraKey = "topic"
    val topicIdExtraKey = "topicId"
    val itemSpacing = 8

    /**
     * Passes the whole topic Bundle, so onCreate can build the DetailItem without a network
     * request.
     */
    fun start(context: Context, topic: Bundle) {
      val intent = Intent(context, TopicDetailsActivity::class.java)
      intent.putExtra(topicExtraKey, topic)
      context.startActivity(intent)
    }

    /**
     * Passes only an id, so onCreate fetches the topic through TmContent.byId.
     */
    fun startWithId(context: Context, topicId: String) {
      val intent = Intent(context, TopicDetailsActivity::class.java)
      intent.putExtra(topicIdExtraKey, topicId)
      context.startActivity(intent)
    }
  }

  /**
   * Position 0 is the header and gets no offsets; every other row gets top, left and right
   * spacing, and only the final row also gets bottom spacing, so with 5 rows position 4 is padded
   * on all four sides.
   */
  class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      val adapterPosition = parent.getChildAdapterPosition(view)

      // Don't care about the header
      if (adapterPosition == 0) {
        return
      }

      outRect.top = spacing
      outRect.left = spacing
      outRect.right = spacing

      val adapterCount = parent.adapter!!.itemCount
      if (adapterPosition == adapterCount - 1) {
        outRect.bottom = spacing
      }
    }
  }

  class Adapter(context: Context) : BaseAdapter(context) {

    class HeaderViewHolder(view: View) : BaseViewHolder(view) {

      private val thumbnailView: ImageView = view.findViewById(R.id.image) as ImageView
      private val titleView: TextView = view.findViewById(R.id.title) as TextView
      private val descriptionView: TextView = view.findViewById(R.id.description) as TextView

      override fun bindItem(item: DetailItem, position: Int) {

        val context = view.context

        // Uses the same ItemInfoLoader lookup and 512 argument as the video rows.
        val thumbnailUrl = ContentfulFields.imageUrl(ItemInfoLoader(context, item).load()[ContentKeys.imageKey], 512)
        ImageLoader.load(view.context, thumbnailUrl, thumbnailView)

        titleView.text = item[ContentKeys.titleKey]

        // The header always hides its description, whatever the item contains.
        descriptionView.visibility = View.GONE
      }
    }

    /**
     * Declared inner so the holder can reach the adapter's clickSubject, playbackTracker and
     * context.
     */
    inner class VideoViewHolder(view: View) : BaseViewHolder(view) {

      private val titleView: TextView = view.findViewById(R.id.title) as TextView
      private val descriptionView: TextView = view.findViewById(R.id.description) as TextView
      private val thumbnailView: ImageView = view.findViewById(R.id.image) as ImageView
      private val playButton: View = view.findViewById(R.id.button)!!
      private val premiumOverlay: View = view.findViewById(R.id.premium_overlay)!!
      private val subscribeButton: View = view.findViewById(R.id.subscribe)!!

      override fun bind(adapterRow: AdapterRow) {

        val item = DetailItem(adapterRow.`object`)
        val context = view.context

        val thumbnailUrl = ContentfulFields.imageUrl(ItemInfoLoader(context, item).load()[ContentKeys.imageKey], 512)
        ImageLoader.load(view.context, thumbnailUrl, thumbnailView)

        // The subtitle wins when it is non-empty; for example, an item with an empty subtitle and
        // the title "Intro" shows "Intro".
        val subtitle = item[ContentKeys.subtitleKey]
        if (!subtitle.isEmpty()) {
          titleView.text = subtitle
        } else {
          titleView.text = item[ContentKeys.titleKey]
        }

        val description = item[ContentKeys.descriptionKey]
        // Visibility is set in both branches because rows are recycled, and a reused view could
        // otherwise keep an earlier item's description on screen.
        if (HttpUtils.hasText(description)) {
          descriptionView.visibility = View.VISIBLE
          descriptionView.text = item[ContentKeys.descriptionKey]
        } else {
          descriptionView.visibility = View.GONE
        }

        // The listener is replaced on every bind, so a recycled view emits the item it currently
        // shows.
        playButton.setOnClickListener {
          clickSubject.onNext(item)
        }

        premiumOverlay.visibility = View.INVISIBLE
        // The overlay shows only when the AccessChecker reports the item as locked.
        if (playbackTracker.isLocked(item)) {
          premiumOverlay.visibility = View.VISIBLE
        } else {
          premiumOverlay.visibility = View.INVISIBLE
        }

        // Logs a subscribe-click event with the item id and its subscribe field, then opens the
        // subscription plans using the adapter's context.
        subscribeButton.setOnClickListener {

          val analytics = AnalyticsTracker.instance
          val event = AnalyticsEvents.subscribeClick
          val value = item.id
          val title = item[ContentKeys.subscribeKey]
          analytics.trackEvent(event, value, title)

          SubscriptionPlanActivity.start(this@Adapter.context)
        }
      }
    }

    class LoadingViewHolder(view: View) : BaseViewHolder(view)

    /**
     * These values are compared only by equality here, and onCreateViewHolder throws for any other
     * type.
     */
    object ViewType {
      val headerType = 1
      val videoType = 3
      val loadingType = 5
    }

    /**
     * This is an RxJava 1 subject, which is why onCreate subscribes with an rx Action1.
     * clickObservable turns an error into one DetailItem.empty() emission.
     */
    private val clickSubject = rx.subjects.PublishSubject.create<DetailItem>()
    val clickObservable = clickSubject.onErrorReturn {
      DetailItem.empty()
    }
    val playbackTracker = AccessChecker()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

      if (viewType == ViewType.headerType) {
        val v = inflater.inflate(R.layout.item_details_header, parent, false)
        return HeaderViewHolder(v)

      } else if (viewType == ViewType.videoType) {
        val v = inflater.inflate(R.layout.item_details_video, parent, false)
        return VideoViewHolder(v)

      } else if (viewType == ViewType.loadingType) {
        val v = inflater.inflate(R.layout.item_loading_content, parent, false)
        return LoadingViewHolder(v)

      } else {
        throw IllegalStateException("Can't create view holder for unknown view type, $viewType")
      }
    }

    /**
     * Does nothing on an empty list or when the last row is already a loading row. For example,
     * [header] becomes [header, loading] with an insert notified at 1.
     */
    fun addLoadingItem() {

      val lastItem = items.lastOrNull()
      if (lastItem != null) {
        if (lastItem.viewType == ViewType.loadingType) {
          // Only add one loading item
          return
        }

        val position = items.size
        items.add(createLoadingItem())
        notifyItemInserted(position)
      }
    }

    /**
     * The removal is notified at the old last index, which relies on addLoadingItem having put the
     * loading row at the end.
     */
    fun removeLoadingItem() {

      val position = items.size - 1

      items.removeAll { it.viewType == ViewType.loadingType }
      notifyItemRemoved(position)
    }

    override fun getItemCount(): Int {
      return items.size
    }

    companion object {

      /**
       * Topics map to header rows and videos to video rows; any other type is dropped, and an
       * empty input gives an empty list.
       */
      fun toListItems(items: List<DetailItem>): List<AdapterRow> {

        val listItems = ArrayList<AdapterRow>()
        for (content in items) {
          val type = content.type

          if (type == ContentType.topic) {
            val adapterRow = AdapterRow(ViewType.headerType, content.data)
            listItems.add(adapterRow)
          } else if (type == ContentType.video) {
            val adapterRow = AdapterRow(ViewType.videoType, content.data)
            listItems.add(adapterRow)
          }
        }

        return listItems
      }

      fun createLoadingItem(): AdapterRow {
        val adapterRow = AdapterRow(ViewType.loadingType)
        return adapterRow
      }
    }
  }

  val toolbar: Toolbar by bindView(R.id.toolbar)
  val recyclerView: RecyclerView by bindView(R.id.recycler_view)
  val progressBar: ContentLoadingProgressBar by bindView(R.id.progress_bar)

  /**
   * Created lazily on first use in onCreate; the scroll listener also reads it.
   */
  val layoutManager by lazy {
    PreCachingLinearLayoutManager(this, RecyclerView.VERTICAL, false)
  }

  val adapter by lazy {
    Adapter(this)
  }

  /**
   * Carries the last visible position from scrollListener. onCreate filters it with
   * distinctUntilChanged and a last-index check, so with a header and 8 videos (9 rows) only
   * position 8 calls loadVideos, and only once.
   */
  val scrollPositionSubject = io.reactivex.subjects.PublishSubject.create<Int>()

  private var topicObservable: Observable<DetailItem> = Observable.empty<DetailItem>()
  var selectedTopic: DetailItem = DetailItem.empty()
  /**
   * Null until loadTopic accepts a valid topic; onResume uses that null to decide whether to load.
   */
  var topicHolder: CacheEntry<TopicVideos>? = null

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

      else -> {
        false
      }
    }
  }

  /**
   * Skips the loading row's position, so a visible spinner does not trigger another page request.
   */
  private val scrollListener = object : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

      val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
      if (lastVisiblePosition != RecyclerView.NO_POSITION &&
          adapter.getItemViewType(lastVisiblePosition) != Adapter.ViewType.loadingType) {
        scrollPositionSubject.onNext(lastVisiblePosition)
      }
    }
  }

  /**
   * The loading row is removed before appending, so the new page follows the existing videos
   * rather than the spinner.
   */
  fun showTopics(items: List<DetailItem>) {

    adapter.removeLoadingItem()

    val adapterItems = Adapter.toListItems(items)
    adapter.addItems(adapterItems)
  }

  /**
   * Hands PlaybackLauncher both the tapped video and the topic it belongs to.
   */
  private fun playTopic(topic: DetailItem) {

    val launcher = PlaybackLauncher()
    launcher.play(this, topic, selectedTopic)
  }

  /**
   * Rebuilds the parent back stack when Up requires a new task, and otherwise navigates up inside
   * the current task. The !! requires that a parent activity is declared.
   */
  fun navigateUp() {

    val upIntent = NavUtils.getParentActivityIntent(this)!!
    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
      TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities()

    } else {
      NavUtils.navigateUpTo(this, upIntent)
    }
  }

  /**
   * A valid topic becomes selectedTopic and is mapped through LessonMapper into a CacheEntry. The
   * adapter is cleared and refilled with the header, and the first page is requested. An invalid
   * topic is ignored. On an error, topicHolder stays null, so the next onResume tries again.
   */
  fun loadTopic() {

    topicObservable.subscribe(Consumer<DetailItem> { topicDetailsBean ->
      if (topicDetailsBean.isValid) {
        selectedTopic = topicDetailsBean

        val info = topicDetailsBean.data
        val topicVideos = LessonMapper.map(info)
        topicHolder = CacheEntry("topic", topicVideos)

        // Clearing first keeps a repeated load from duplicating the header.
        adapter.clearItems()

        val rows = Adapter.toListItems(listOf(topicDetailsBean))
        adapter.addItems(rows)

        // Runs after the header is added, so addLoadingItem finds a non-empty list and appends the
        // spinner.
        loadVideos()
        progressBar.hide()
      }
    }, Consumer<Throwable> { throwable ->
      Log.e(logTag, "Error getting topic", throwable)
      progressBar.hide()
    })
  }

  /**
   * Does nothing until topicHolder is set. It passes itemSpacing (8) to nextPage, delivers results
   * on the main thread and binds the subscription to the lifecycle.
   */
  fun loadVideos() {

    val topicVideos = topicHolder?.value
    if (topicVideos != null) {

      adapter.addLoadingItem()

      topicVideos.nextPage(itemSpacing)
          .observeOn(AndroidSchedulers.mainThread())
          .compose(bindToLifecycle())
          .subscribe(Consumer<List<DetailItem>> { it ->
            showTopics(it)
          }, Consumer<Throwable> { throwable ->
            Log.e(logTag, "Error getting videos for topic", throwable)
            adapter.removeLoadingItem()
          })
    }
  }

  /**
   * Runs from onResume, so the sign-in item hides after returning signed in from
   * AuthorizeActivity.
   */
  fun updateSignInVisibility() {

    val menu = toolbar.menu
    val showSignIn = !AccountManager.isSignedIn()
    menu.findItem(R.id.sign_in).isVisible = showSignIn
  }

  override fun onCreate(savedInstanceState: Bundle?) {

    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_series_details)

    toolbar.inflateMenu(R.menu.expanded)
    toolbar.setOnMenuItemClickListener(menuItemClickListener)
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
    toolbar.setNavigationOnClickListener({ this@TopicDetailsActivity.navigateUp() })
    // The toolbar background is transparent.
    toolbar.setBackgroundColor(Color.TRANSPARENT)

    recyclerView.addOnScrollListener(scrollListener)

    val spacing = DimensionUtils.toPixels(this, ListSpacing.spacing)
    val decoration = SpacingItemDecoration(spacing)
    recyclerView.addItemDecoration(decoration)

    recyclerView.layoutManager = layoutManager
    recyclerView.adapter = adapter

    // Every play tap from any video row ends in playTopic.
    adapter.clickObservable.subscribe(Action1<DetailItem> { topicDetailsBean ->
      playTopic(topicDetailsBean)
    })

    // A topic bundle takes priority over an id; an intent with neither throws an
    // IllegalStateException.
    val topicBundle = intent.getBundleExtra(topicExtraKey)
    if (topicBundle != null) {
      val topic = DetailItem(topicBundle)
      // cache() lets later loadTopic subscriptions replay the same topic.
      topicObservable = Observable.just(topic).cache()

    } else {
      val topicId = intent.getStringExtra(topicIdExtraKey) ?: throw IllegalStateException("TopicDetailsActivity needs a topic bundle or a topic id to start.")

      val topicWebService = TmContent()
      // cache() sits before observeOn, so the fetch runs once and every subscriber receives the
      // topic on the main thread, where loadTopic updates the views.
      topicObservable = topicWebService.byId(topicId).cache().observeOn(AndroidSchedulers.mainThread())
    }

    // Load videos anytime the user scrolls to the bottom of current videos
    scrollPositionSubject.compose(bindUntilDestroy())
        .distinctUntilChanged()
        .filter(Predicate<Int> { integer ->
          integer == adapter.itemCount - 1
        })
        .subscribe(Consumer<Int> { integer ->
          loadVideos()
        })
  }

  override fun onResume() {

    super.onResume()

    val analytics = AnalyticsTracker.instance
    // The screen is tracked on every resume, not only the first.
    analytics.trackScreen(AnalyticsScreens.topicDetails)

    updateSignInVisibility()

    // Only load the topic when there is no topic holder yet
    if (ObjectUtils.isNull(topicHolder)) {
      // Returning to the screen after a successful load keeps the current rows instead of
      // reloading them.
      loadTopic()
    }
  }
}
