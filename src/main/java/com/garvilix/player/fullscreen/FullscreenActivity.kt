/*
 * Runs a full-screen, swipeable video player: a ViewPager of items fetched from an item source in
 * requests of eight, one VideoPlayer, auto-hiding playback controls, a seek bar and a swipe-up
 * details panel. readIntent picks the item source and the starting page id. onStart attaches an
 * ItemPagerAdapter and calls loadMoreItems, and onItemsLoaded selects the first page through
 * onPageChanged. onPageChanged swaps the content panel, the details fragment and the ad state,
 * then notifies page listeners. Player callbacks and progress ticks feed setControlsMode and
 * updateProgress, while scheduleAutoHide, showControls and hideControls share one timer and the
 * window's system UI flags.
 */
package com.garvilix.player.fullscreen

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import androidx.core.view.WindowInsetsCompat
import androidx.appcompat.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.garvilix.player.R
import com.garvilix.player.account.SavedItems
import com.garvilix.player.ads.AdManager
import com.garvilix.player.analytics.AnalyticsEvents
import com.garvilix.player.analytics.AnalyticsTracker
import com.garvilix.player.content.ContentType
import com.garvilix.player.content.ItemSources
import com.garvilix.player.details.AdDetailsFragment
import com.garvilix.player.errors.ErrorClassifier
import com.garvilix.player.errors.ErrorPolicy
import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.model.DetailItem
import com.garvilix.player.model.ItemSource
import com.garvilix.player.utils.BaseActivity
import com.garvilix.player.utils.MainThread
import com.garvilix.player.utils.OrientationUtils
import com.garvilix.player.utils.ViewVisibility
import com.garvilix.player.utils.bindView
import com.garvilix.player.utils.retryOnClick
import com.garvilix.player.video.PlayerListener
import com.garvilix.player.video.ShareIntentBuilder
import com.garvilix.player.video.VideoPlayer
import com.garvilix.player.widgets.FullscreenPageTransformer
import com.garvilix.player.widgets.PlaybackControls
import com.garvilix.player.widgets.PlaybackControls.ControlsMode
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.progressDialog
import java.util.Formatter
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class FullscreenActivity : BaseActivity(), PlayerHost, PageListenerHost {

    /**
     * Moves the seek bar thumb and the time label from lastPosition and duration, both in
     * milliseconds. The bar's max is seekUpdateDelayMs (1000), so progress is in thousandths of
     * the item. The product is taken as Long so it cannot overflow Int before the division: 30000
     * of 120000 ms gives 1000*30000/120000 = 250. While the user drags, seeking is true, so the
     * thumb is not pulled from under the finger, but the label still updates.
     */
    private fun updateProgress() {
        if (!seeking) {
            if (duration != 0) {
                seekBar.progress =
                        (seekUpdateDelayMs.toLong() * lastPosition / duration).toInt()
            } else {
                seekBar.progress = 0
            }
        }

        // The label is hidden at position zero or while the duration is unknown. INVISIBLE keeps
        // its layout space so nothing around it shifts.
        if (lastPosition != 0 && duration != 0) {
            timeTextView.visibility = View.VISIBLE
            timeTextView.text = formatTime(lastPosition) + " / " + formatTime(duration)
        } else {
            timeTextView.visibility = View.INVISIBLE
        }
    }

    val toolbar: Toolbar by bindView(R.id.toolbar)

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss under an hour. For example, 3725000 ms gives 3725
     * s, which is 1:02:05, and 65000 ms gives 01:05.
     */
    private fun formatTime(time: Int): String {
        val seconds = time / 1000
        val secs = seconds % 60
        val min = seconds / 60 % 60
        val hrs = seconds / 3600
        // timeFormatter appends into the shared timeBuilder, so the buffer must be cleared first.
        // Without this, each result would carry every earlier result in front of it. Because the
        // buffer is shared, calls must not overlap across threads.
        timeBuilder.setLength(0)
        return if (hrs > 0) {
            timeFormatter.format("%d:%02d:%02d", hrs, min, secs).toString()
        } else {
            timeFormatter.format("%02d:%02d", min, secs).toString()
        }
    }

    /**
     * Saves the item the player is currently on rather than the page's currentItem. On success,
     * updateSaveMenu re-reads the saved state so the menu swaps to unsave.
     */
    fun saveItem() {
        val item = videoPlayer.currentItem()
        if (item.isNotEmpty()) {
            SavedItems.save(this, item.id())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilDestroy())
                    .subscribe({ updateSaveMenu() }, SaveErrorLogger)
        }
    }

    /**
     * Shared by saveItem and unsaveItem; it logs the failure and leaves the menu as it was.
     */
    private object SaveErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Log.e(tag, "Error saving item", it)
        }
    }

    /**
     * Flips the menu to "save" at once instead of waiting for the result. Only a failure is
     * reported, and only to the log.
     */
    fun unsaveItem() {
        val item = videoPlayer.currentItem()
        if (item.isNotEmpty()) {
            val save = contentControlsToolbar.menu.findItem(R.id.save)
            val unsave = contentControlsToolbar.menu.findItem(R.id.unsave)
            save.isVisible = true
            unsave.isVisible = false
            SavedItems.unsave(item.id()).subscribe({}, SaveErrorLogger)
        }
    }

    /**
     * Shows exactly one of save or unsave for currentItem once the saved state arrives, or neither
     * for an empty item. The query is bound until stop, and onStart calls this again.
     */
    fun updateSaveMenu() {
        val save = contentControlsToolbar.menu.findItem(R.id.save)
        val unsave = contentControlsToolbar.menu.findItem(R.id.unsave)
        if (currentItem.isNotEmpty()) {
            SavedItems.isSaved(currentItem.id())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilStop())
                    .subscribe(SaveStateConsumer(save, unsave), SaveStateErrorLogger)
        } else {
            save.isVisible = false
            unsave.isVisible = false
        }
    }

    private class SaveStateConsumer(private val save: MenuItem, private val unsave: MenuItem) : Consumer<Boolean> {
        override fun accept(saved: Boolean) {
            if (saved) {
                save.isVisible = false
                unsave.isVisible = true
            } else {
                save.isVisible = true
                unsave.isVisible = false
            }
        }
    }

    private object SaveStateErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Log.e(tag, "Error updating item save status", it)
        }
    }

    /**
     * Called on every progress tick. It reads position and duration from the player rather than
     * from the tick value, so the zero tick from ErrorToZeroMapper still refreshes real values.
     * For ads, the same numbers go to the ad presenter.
     */
    fun updateDuration() {
        lastPosition = videoPlayer.position().toInt()
        duration = videoPlayer.duration().toInt()

        if (adManager.isAd(currentItem)) {
            adPresenter?.onProgress(videoPlayer.position(), videoPlayer.duration())
        }

        updateProgress()
    }

    /**
     * A page is current when its position equals currentIndex. Before the first page is chosen,
     * currentIndex is -1, so no page matches.
     */
    override fun isCurrentPage(page: FullscreenPage): Boolean {
        return page.position() == currentIndex
    }

    /**
     * pageListeners is a CopyOnWriteArrayList, so a listener may add or remove listeners during
     * onPageShown or onPageHidden without breaking the loop. Adding the same listener twice is not
     * prevented.
     */
    override fun addPageListener(listener: PageListener) {
        pageListeners.add(listener)
    }

    override fun removePageListener(listener: PageListener) {
        pageListeners.remove(listener)
    }

    /**
     * Makes the pager page at [position] the current item and notifies the page listeners
     */
    fun onPageChanged(position: Int) {
        MainThread.check()
        val adapter = viewPager.adapter
        // With no ItemPagerAdapter, or a position outside the loaded items (itemAt returns null),
        // nothing changes and no listener is called.
        val pagerAdapter = if (adapter is ItemPagerAdapter) adapter else null
        pagerAdapter?.let {
            val nextContentItem = pagerAdapter.itemAt(position)
            nextContentItem?.let {
                // onPageHidden is sent only when a previous item exists, so the very first
                // selection produces just onPageShown.
                if (currentItem.isNotEmpty()) {
                    for (listener in pageListeners) {
                        listener.onPageHidden(currentIndex)
                    }
                }

                // currentItem and currentIndex must be set before showDetailsOrContent, because
                // showContentPanel and updateSaveMenu read currentItem rather than the argument.
                currentItem = nextContentItem
                currentIndex = position
                showDetailsOrContent(currentItem)

                for (listener in pageListeners) {
                    listener.onPageShown(position)
                }
            }
        }
    }

    /**
     * Puts the details fragment for item into details_container under the tag "details"; replace
     * keeps at most one there. Ads build it from the item directly. Other items first fetch the
     * full video, and the fragment appears only when that arrives; if the activity stops first,
     * the fetch is dropped.
     */
    fun showDetailsFragment(item: DetailItem) {
        if (adManager.isAd(item)) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.details_container, AdDetailsFragment.newInstance(item) as androidx.fragment.app.Fragment, "details")
                    .commit()

        } else {
            ContentRepository.fetchVideo(item.id())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilStop())
                    .subscribe({
                        supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.details_container, VideoDetailsFragment.newInstance(it) as androidx.fragment.app.Fragment, "details")
                                .commit()
                    }, DetailsErrorLogger)
        }
    }

    private object DetailsErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Log.e(tag, "Error creating details panel fragment", e)
        }
    }

    private var lastSeekPending = -1
    private var pendingSeekTarget = -1
    private var seeking = false
    private var duration = 0

    /**
     * Turns seek bar progress into a time as fraction * duration / seekRange, multiplying first so
     * small fractions are not truncated to zero. With a range of 1000, progress 500 on a 120000 ms
     * item seeks to 60000 ms. It also restarts the auto-hide delay.
     */
    fun seekToFraction(fraction: Int) {
        scheduleAutoHide(autoHideDelayMs)
        videoPlayer.seekTo(
                fraction * videoPlayer.duration() /
                        PlaybackControls.seekRange())
    }

    /**
     * The seek bar listener pushes drag start and drag end into these subjects. subscribeToPlayer
     * consumes them on the main thread, bound until destroy.
     */
    private val seekStartSubject = PublishSubject.create<Unit>()
    private val seekStopSubject = PublishSubject.create<Int>()
    private val seekStartObservable = seekStartSubject.observeOn(AndroidSchedulers.mainThread())
    private val seekStopObservable = seekStopSubject.observeOn(AndroidSchedulers.mainThread())

    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        }

        // seeking is set before the event, so progress ticks that arrive during the drag leave the
        // thumb alone.
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            setSeeking(true)
            seekStartSubject.onNext(Unit)
        }

        // seeking is cleared first, then the final progress is published, which ends in
        // seekToFraction.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            setSeeking(false)
            seekStopSubject.onNext(seekBar.progress)
        }
    }

    fun setSeeking(seeking: Boolean) {
        this.seeking = seeking
    }

    /**
     * Closed resumes playback and hides the controls after 1 s; for an ad, its details fragment is
     * removed, because for ads it lives only while the panel is open. Open pauses, shows the
     * controls and records analytics; scheduleAutoHide's timer also skips hiding while details are
     * open. Other states are ignored.
     */
    fun onSwipeStateChanged(state: Int) {
        when (state) {
            SwipeUpForDetailsLayout.closedState -> {
                videoPlayer.play()
                scheduleAutoHide(1000L)
                if (adManager.isAd(currentItem)) {
                    removeDetailsFragment()
                }
            }
            SwipeUpForDetailsLayout.openState -> {
                if (adManager.isAd(currentItem)) {
                    // Non-ad details were already placed by showDetailsOrContent on the page
                    // change; ads get theirs only here.
                    showDetailsFragment(currentItem)
                }
                videoPlayer.pause()
                showControls()
                AnalyticsTracker.instance().trackDetailsOpened(currentItem)

                if (adManager.isAd(currentItem)) {
                    adManager.track(currentItem, AdManager.eventDetailsOpened())
                }
            }
            else -> {
            }
        }
    }

    /**
     * -1 until onPageChanged accepts a position.
     */
    private var currentIndex = -1

    /**
     * Returns true only for the rotate id, so any other item is reported as unhandled.
     */
    private var rotateMenuListener = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.rotate -> {
                toggleOrientation()
                return@OnMenuItemClickListener true
            }
        }
        return@OnMenuItemClickListener false
    }

    /**
     * Handles the content toolbar's details, share, save and unsave actions; any other id returns
     * false.
     */
    private var modelListener = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.details -> {
                swipeDetailsLayout.openDetails()
                return@OnMenuItemClickListener true
            }
            R.id.share -> {
                shareContent()
                return@OnMenuItemClickListener true
            }
            R.id.save -> {
                saveItem()
                return@OnMenuItemClickListener true
            }
            R.id.unsave -> {
                unsaveItem()
                return@OnMenuItemClickListener true
            }
        }
        return@OnMenuItemClickListener false
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // Selecting a page makes it current, restarts the auto-hide delay, and requests the next
        // batch when the last loaded page is reached.
        override fun onPageSelected(position: Int) {
            onPageChanged(position)
            scheduleAutoHide(autoHideDelayMs)
            if (position == viewPager.adapter!!.count - 1) {
                loadMoreItems()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }
    /**
     * Empty until the first page is selected, and reset to empty by onNewIntent. onItemsLoaded
     * uses that emptiness to decide whether to pick a starting page.
     */
    var currentItem: DetailItem = DetailItem.empty()
        private set
    /**
     * Lazy, so findItem runs at first access, after onCreate inflated the menu; a lookup before
     * inflation would cache null for good.
     */
    val rotateMenuItem: MenuItem? by lazy {
        toolbar.menu.findItem(R.id.rotate)
    }
    val shareMenuItem: MenuItem? by lazy {
        toolbar.menu.findItem(R.id.share)
    }
    val seekBar: SeekBar by bindView(R.id.seek_bar)
    val timeTextView: TextView by bindView(R.id.time)
    val adManager = AdManager()
    val contentControlsToolbar: Toolbar by bindView(R.id.video_controls_toolbar)

    /**
     * Created on first access, which is subscribeToPlayer in onCreate.
     */
    override val videoPlayer: VideoPlayer by lazy {
        VideoPlayer(this)
    }

    private val pageListeners = CopyOnWriteArrayList<PageListener>()

    val viewPager: ViewPager by bindView(R.id.pager)
    private var startItem: DetailItem = DetailItem.empty()
    /**
     * Set by readIntent from the intent's item bundle; it stays empty if no intent has carried a
     * bundle.
     */
    private var itemSource: ItemSource = ItemSource.empty()

    var insetsCount = 0

    val ui: View by bindView(R.id.ui)

    val progressBar: ProgressBar by bindView(R.id.progress_bar)

    val videoLoadingProgressBar: ProgressBar by bindView(R.id.loading_video_progress_bar)

    val playButton: View by bindView(R.id.play)

    val pauseButton: View by bindView(R.id.pause)

    val swipeDetailsLayout: SwipeUpForDetailsLayout by bindView(R.id.swipe_details_layout)
    var adPresenter: AdManager.AdPresenter? = null
        private set

    val detailsLayout: ViewGroup by bindView(R.id.details_layout)

    /**
     * False while an ad is shown; showControls then keeps the content actions and seek bar hidden.
     */
    private var autoHideEnabled = true
    /**
     * Holds the starting page id read from the startingContentPageIdKey extra; onItemsLoaded
     * matches it against item ids.
     */
    private var modelSource: String = ""
    /**
     * The running hide timer; showControls and hideControls dispose it, so only one is ever live.
     */
    private var autoHideTimer: Disposable? = null
    private var lastPosition = 0
    private var pausedPagerPosition = 0

    /**
     * Fired when we want the controls to hide after a delay
     */
    fun scheduleAutoHide(delay: Long) {
        showControls()
        autoHideTimer = Observable.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .compose(bindUntilStop())
                .subscribe({
                    if (!swipeDetailsLayout.isDetailsOpen()) {
                        hideControls()
                    }
                }, AutoHideErrorLogger)
    }

    private object AutoHideErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Log.e(tag, "Error auto hiding UI", e)
        }
    }

    /**
     * Pull data out of the intent
     */
    fun readIntent(intent: Intent) {
        modelSource = intent.getStringExtra(startingContentPageIdKey) ?: ""
        val model = intent.getBundleExtra(modelSourceKey)
        if (model != null) {
            startItem = DetailItem(model)
            itemSource = ItemSources.forItem(startItem)
        }
    }

    /**
     * Play shows the pause button and pause shows the play button, so the visible button is the
     * action the user can take next. Waiting shows only the spinner, none hides all three, and any
     * other mode changes nothing.
     */
    fun setControlsMode(mode: ControlsMode) {
        when (mode) {
            ControlsMode.none -> {
                playButton.visibility = View.INVISIBLE
                pauseButton.visibility = View.INVISIBLE
                videoLoadingProgressBar.visibility = View.INVISIBLE
            }
            ControlsMode.play -> {
                playButton.visibility = View.INVISIBLE
                pauseButton.visibility = View.VISIBLE
                videoLoadingProgressBar.visibility = View.INVISIBLE
            }
            ControlsMode.pause -> {
                playButton.visibility = View.VISIBLE
                pauseButton.visibility = View.INVISIBLE
                videoLoadingProgressBar.visibility = View.INVISIBLE
            }
            ControlsMode.waiting -> {
                playButton.visibility = View.INVISIBLE
                pauseButton.visibility = View.INVISIBLE
                videoLoadingProgressBar.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    private val playerListener = object : PlayerListener {

        // Counts playback starts since the last onItemLoaded. For an ad, the first start is
        // tracked as start and later ones as resume; for example, start, pause, then play again
        // gives counts 1 and 2.
        private var bufferCount: Int = 0

        override fun onReady() {
        }

        override fun onPlaybackStarted(position: Long) {
            bufferCount++
            if (adManager.isAd(currentItem)) {
                if (bufferCount == 1) {
                    adManager.track(currentItem, AdManager.eventStart())
                } else {
                    adManager.track(currentItem, AdManager.eventResume())
                }
            }

            Log.d(AdManager.tag(), "onPlaybackStarted")
            setControlsMode(ControlsMode.play)
        }

        // endOfContent reports full progress to an ad presenter, then moves the pager one page
        // forward. A stop with reason "paused" is tracked as a pause for ads only.
        override fun onPlaybackStopped(position: Long, reason: String) {
            setControlsMode(ControlsMode.pause)
            if (reason == "endOfContent") {
                // Advance to the next page once the current item has finished
                if (adManager.isAd(currentItem)) {
                    adPresenter?.onProgress(videoPlayer.duration(), videoPlayer.duration())
                }
                // On the last loaded page nothing advances; playback simply stays stopped.
                if (viewPager.currentItem < viewPager.adapter!!.count - 1) {
                    viewPager.currentItem = viewPager.currentItem + 1
                }
            } else if (adManager.isAd(currentItem) && reason == "paused") {
                adManager.track(currentItem, AdManager.eventPause())
            }
        }

        // Resets the count so the next item's first start is tracked as start.
        override fun onItemLoaded(video: DetailItem, asset: DetailItem) {
            bufferCount = 0
        }

        override fun onPlayerChanged(player: VideoPlayer) {
        }

        override fun onStateChanged(player: VideoPlayer, newState: Int, oldState: Int) {
        }

        // showControls cancels the hide timer, so the spinner and controls stay up for the whole
        // buffering period.
        override fun onBufferStarted() {
            Log.d(AdManager.tag(), "onBufferStarted")
            showControls()
            setControlsMode(ControlsMode.waiting)
        }

        override fun onBufferStopped() {
            Log.d(AdManager.tag(), "onBufferStopped")
            // The hide is rescheduled only when the flags equal flagsHidden, the state
            // setUiVisible(true) writes while controls are shown.
            if (isSystemUiHidden()) {
                scheduleAutoHide(1000L)
            }
        }
    }

    /**
     * Converts an upstream progress error into one final 0 tick. onErrorReturn then completes the
     * stream, so position updates stop after it.
     */
    private object ErrorToZeroMapper : Function<Throwable, Long> {
        override fun apply(it: Throwable): Long {
            return 0L
        }
    }

    /**
     * True only when the flags equal flagsHidden exactly. That is what showControls leaves behind,
     * so this is true while the controls are shown and false in the immersive state.
     */
    fun isSystemUiHidden(): Boolean {
        return window.decorView.systemUiVisibility == flagsHidden
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before any bindView property is read, since they look views up in this layout.
        setContentView(R.layout.activity_fullscreen)

        // The bar runs from 0 to 1000, the scale updateProgress writes in.
        seekBar.max = seekUpdateDelayMs
        seekBar.setOnSeekBarChangeListener(seekBarListener)

        progressBar.visibility = View.INVISIBLE
        val progressColor = progressBar.indeterminateDrawable
        // Tints the page-loading spinner white; the video-buffering spinner below is tinted black.
        progressColor?.setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_ATOP)

        val videoLoadingProgressColor = videoLoadingProgressBar.indeterminateDrawable
        videoLoadingProgressColor?.setColorFilter(Color.argb(255, 0, 0, 0), PorterDuff.Mode.SRC_ATOP)

        // The player menu is inflated here, before rotateMenuItem and shareMenuItem are first
        // read.
        toolbar.inflateMenu(R.menu.player)
        toolbar.setOnMenuItemClickListener(rotateMenuListener)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        contentControlsToolbar.setOnMenuItemClickListener(modelListener)
        playButton.setOnClickListener { play() }
        pauseButton.setOnClickListener { pause() }
        contentControlsToolbar.inflateMenu(R.menu.content_panel)
        shareMenuItem?.isVisible = false
        viewPager.addOnPageChangeListener(pageChangeListener)
        viewPager.setPageTransformer(false, FullscreenPageTransformer())

        val intent = intent
        // readIntent runs in onCreate, before onStart's first loadMoreItems needs itemSource.
        readIntent(intent)
        // Paired with unsubscribeFromPlayer in onDestroy.
        subscribeToPlayer()


        // Applies the system window insets as margins to both the controls layer and the details
        // layout, then consumes them so child views do not pad by the same amount again.
        // insetsCount counts each dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(swipeDetailsLayout, object : OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
                val uiParams = ui.layoutParams as ViewGroup.MarginLayoutParams
                uiParams.topMargin = insets.systemWindowInsetTop
                uiParams.bottomMargin = insets.systemWindowInsetBottom
                uiParams.leftMargin = insets.systemWindowInsetLeft
                uiParams.rightMargin = insets.systemWindowInsetRight

                val params = detailsLayout.layoutParams as RelativeLayout.LayoutParams
                params.topMargin = insets.systemWindowInsetTop
                params.bottomMargin = insets.systemWindowInsetBottom
                params.leftMargin = insets.systemWindowInsetLeft
                params.rightMargin = insets.systemWindowInsetRight

                insetsCount = insetsCount + 1

                return insets.consumeSystemWindowInsets()
            }
        })

        // Below Lollipop, the two views fit system windows themselves instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setFitsSystemWindows(detailsLayout, true)
            ViewCompat.setFitsSystemWindows(ui, true)
        }

        // distinctUntilChanged keeps a repeated state from replaying play, pause or tracking.
        swipeDetailsLayout.stateChanges.distinctUntilChanged().compose(bindUntilDestroy()).subscribe { onSwipeStateChanged(it) }

        // This local toolbar shadows the property; it is the details panel's toolbar, whose close
        // icon collapses the panel.
        val toolbar = findViewById(R.id.details_toolbar) as Toolbar
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp)
        toolbar.setNavigationOnClickListener { swipeDetailsLayout.closeDetails() }

        // A system UI change alters the area the details layout may use, so it is laid out again.
        window.decorView.setOnSystemUiVisibilityChangeListener(systemUiListener)
    }

    private val systemUiListener = View.OnSystemUiVisibilityChangeListener {
        detailsLayout.requestLayout()
    }

    override fun onDestroy() {
        super.onDestroy()
        unsubscribeFromPlayer()
    }

    /**
     * Reuses this activity for a new item. currentItem is emptied and a fresh adapter installed so
     * onItemsLoaded picks a starting page again. setIntent comes before readIntent so getIntent
     * returns the new intent afterwards.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        currentItem = DetailItem.empty()
        viewPager.adapter = ItemPagerAdapter(supportFragmentManager)
        setIntent(intent)
        readIntent(intent)
        setControlsMode(ControlsMode.none)
        AnalyticsTracker.instance().trackScreen(AnalyticsEvents.fullscreenScreen())
        loadMoreItems()
    }

    override fun onPause() {
        super.onPause()
        // Stores the pager position when the activity pauses.
        pausedPagerPosition = viewPager.currentItem
    }

    override fun onResume() {
        super.onResume()
        scheduleAutoHide(autoHideDelayMs)
    }

    override fun onStart() {
        super.onStart()
        updateSaveMenu()
        setControlsMode(ControlsMode.none)
        // The rotate action is shown only when the orientation is not fixed.
        rotateMenuItem?.isVisible =
                !OrientationUtils.isOrientationFixed(this)
        AnalyticsTracker.instance().trackScreen(AnalyticsEvents.fullscreenScreen())
        // The adapter is created only on the first start; later starts keep the pages already
        // loaded.
        if (viewPager.adapter == null) {
            viewPager.adapter = ItemPagerAdapter(supportFragmentManager)
            loadMoreItems()
        }
    }

    /**
     * Registers playerListener and subscribes to progress ticks and seek gestures. Every
     * subscription here is bound until destroy.
     */
    fun subscribeToPlayer() {
        videoPlayer.initialize()
        videoPlayer.addListener(playerListener)

        videoPlayer.progressUpdates()
                .onErrorReturn(ErrorToZeroMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilDestroy())
                .subscribe({ updateDuration() }, PositionErrorLogger)

        seekStartObservable.compose(bindUntilDestroy()).subscribe {
            showControls()
        }

        seekStopObservable.compose(bindUntilDestroy()).subscribe {
            seekToFraction(it)
        }
    }

    private object PositionErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Log.e(tag, "Error while receiving position change from video player", e)
        }
    }

    /**
     * The listener is removed before release.
     */
    fun unsubscribeFromPlayer() {
        videoPlayer.removeListener(playerListener)
        videoPlayer.release()
    }

    /**
     * Shows the page spinner and requests 8 items from itemSource, collected into one list. The
     * spinner is hidden by onItemsLoaded or onLoadError. The request is bound until stop.
     */
    fun loadMoreItems() {
        progressBar.visibility = View.VISIBLE
        Log.d(AdManager.tag(), "loadMoreContentItems")
        itemSource.nextItems(8)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilStop())
                .doOnComplete { Log.d(AdManager.tag(), "onComplete") }
                .toList()
                .subscribe({ onItemsLoaded(it) },
                        { e -> onLoadError(e) })
    }

    /**
     * An empty batch changes nothing and stops further automatic loading.
     */
    fun onItemsLoaded(items: List<DetailItem>) {
        progressBar.visibility = View.INVISIBLE
        if (items.isNotEmpty()) {
            val adapter = viewPager.adapter
            val pagerAdapter = if (adapter is ItemPagerAdapter) adapter else null
            pagerAdapter?.let {
                pagerAdapter.addItems(items)
                // Only on the first batch after start or a new intent. The page whose id equals
                // modelSource is chosen, else index 0. For example, a match at items[3] opens page
                // 3 without animation.
                if (currentItem.isEmpty()) {
                    var index = 0
                    if (modelSource.isNotEmpty()) {
                        for (i in items.indices) {
                            if (items[i].id() == modelSource) {
                                index = i
                                break
                            }
                        }
                    }
                    if (index < 0 || index >= items.size) {
                        index = 0
                    }
                    viewPager.setCurrentItem(index, false)
                    // Called directly as well, because the pager reports no selection when the
                    // index stays at 0.
                    onPageChanged(index)
                }
                // If the user already sits on the last page, the next batch is requested at once.
                if (viewPager.currentItem == pagerAdapter.count - 1) {
                    loadMoreItems()
                }
            }
        }
    }

    /**
     * A retry action is offered only when the classifier's policy is retry; other errors just hide
     * the spinner.
     */
    fun onLoadError(e: Throwable) {
        Log.e(tag, "Error getting content", e)
        progressBar.visibility = View.INVISIBLE
        val error = ErrorClassifier(this).classify(e)
        if (error.policy() == ErrorPolicy.retry()) {
            retryOnClick { loadMoreItems() }
        }
    }

    /**
     * Cancels the timer and hides the toolbar, actions and system bars. For ads, the content panel
     * stays visible.
     */
    fun hideControls() {
        autoHideTimer?.dispose()
        setToolbarVisible(false)
        setContentActionsVisible(false)
        setUiVisible(false)
        if (!adManager.isAd(currentItem)) {
            setContentPanelVisible(false)
        }
    }

    fun setToolbarVisible(visible: Boolean) {
        val visibility = ViewVisibility.visibleOrGone(visible)
        (findViewById(R.id.toolbar) as View).visibility = visibility
    }

    /**
     * play and pause both restart the hide delay, so controls stay visible for 4 s after a tap.
     */
    fun play() {
        scheduleAutoHide(autoHideDelayMs)
        videoPlayer.play()
    }

    fun pause() {
        scheduleAutoHide(autoHideDelayMs)
        videoPlayer.pause()
    }

    /**
     * When the flags show the controls are up, this hides them; otherwise it shows them and
     * schedules the hide.
     */
    fun toggleControls() {
        if (isSystemUiHidden()) {
            hideControls()
        } else {
            scheduleAutoHide(autoHideDelayMs)
        }
    }

    /**
     * Refreshes the save menu and content panel for the newly selected item. Ads get no details
     * fragment until the panel opens, are tracked as loaded and shown, get a presenter, and turn
     * off the content actions. Other items get a details fragment, and the presenter is cleared.
     */
    fun showDetailsOrContent(item: DetailItem) {
        updateSaveMenu()
        showContentPanel()
        if (adManager.isAd(item)) {
            removeDetailsFragment()
        } else {
            showDetailsFragment(item)
        }
        if (adManager.isAd(item)) {
            adManager.track(item, AdManager.eventLoaded())
            adManager.track(item, AdManager.eventShown())
            adPresenter = adManager.presenterFor(item)
            setAutoHideEnabled(false)
        } else {
            adPresenter = null
            setAutoHideEnabled(true)
        }
    }

    /**
     * Removing is skipped when details_container holds no fragment.
     */
    fun removeDetailsFragment() {
        val oldFragment = supportFragmentManager.findFragmentById(R.id.details_container)
        if (oldFragment != null) {
            supportFragmentManager
                    .beginTransaction()
                    .remove(oldFragment)
                    .commit()
        }
    }

    /**
     * Picks one content panel by precedence: ads first, then items from an ItemSources.BySource
     * source, otherwise the default panel. It reads currentItem, so onPageChanged must set it
     * first.
     */
    fun showContentPanel() {
        if (adManager.isAd(currentItem)) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.content_panel_container, AdContentPanelFragment.newInstance(currentItem) as androidx.fragment.app.Fragment)
                    .commit()
        } else if (itemSource is ItemSources.BySource) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.content_panel_container, AlternateContentPanelFragment.newInstance(currentItem) as androidx.fragment.app.Fragment)
                    .commit()
        } else {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.content_panel_container, ContentPanelFragment.newInstance(currentItem) as androidx.fragment.app.Fragment)
                    .commit()
        }
    }

    /**
     * Switches portrait to sensor landscape and landscape to portrait; any other reported
     * orientation is left unchanged.
     */
    fun toggleOrientation() {
        val orientation = resources.configuration.orientation
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
            else -> {
            }
        }
    }

    /**
     * A progress dialog stays up while the share intent is built. Cancelling it disposes the
     * build, and success and failure both dismiss it. Analytics records the share only after the
     * chooser starts.
     */
    fun shareContent() {
        val item = videoPlayer.currentItem()
        if (item.isNotEmpty()) {
            val progress = progressDialog("")
            progress.show()
            val disposable = ShareIntentBuilder.build(this, item)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilStop())
                    .subscribe({
                        progress.dismiss()
                        startActivity(it)
                        AnalyticsTracker.instance().trackShare(item)
                    }, {
                        progress.dismiss()
                        ShareErrorLogger.accept(it)
                    })
            progress.setOnCancelListener(DialogCancelHandler(disposable))
        } else {
            Log.e(tag, "Tried to share an empty content model")
        }
    }

    /**
     * Lets the share dialog's cancel stop the pending build.
     */
    private class DialogCancelHandler(private val disposable: Disposable) : DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            disposable.dispose()
        }
    }

    private object ShareErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Log.e(tag, "Error sharing item", it)
        }
    }

    /**
     * Back first collapses an open details panel; only a second press leaves the activity.
     */
    override fun onBackPressed() {
        if (swipeDetailsLayout.isDetailsOpen()) {
            swipeDetailsLayout.closeDetails()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * INVISIBLE keeps these views' space, so the layout does not jump when the controls fade.
     */
    fun setContentActionsVisible(visible: Boolean) {
        val visibility = ViewVisibility.visibleOrInvisible(visible)
        (findViewById(R.id.content_actions) as View).visibility = visibility
        (findViewById(R.id.seek_bar) as View).visibility = visibility
        (findViewById(R.id.extra_space_for_seek_bar) as View).visibility = visibility
        (findViewById(R.id.seek_bar_nubbin1) as View).visibility = visibility
        (findViewById(R.id.seek_bar_nubbin2) as View).visibility = visibility
    }

    fun setContentPanelVisible(visible: Boolean) {
        (findViewById(R.id.content_panel_container) as View).visibility = ViewVisibility.visibleOrInvisible(visible)
    }

    /**
     * Shown controls use only the layout flags, which lay content out behind the bars. Hidden
     * controls add hide-navigation, fullscreen and sticky immersive, which hide the status and
     * navigation bars. The flags are written only when they differ from the current value.
     */
    fun setUiVisible(visible: Boolean) {
        val params = ui.layoutParams as RelativeLayout.LayoutParams

        if (visible) {
            if (window.decorView.systemUiVisibility != flagsHidden) {
                window.decorView.systemUiVisibility = flagsHidden
            }
        } else {
            if (window.decorView.systemUiVisibility != flagsImmersive) {
                window.decorView.systemUiVisibility = flagsImmersive
            }
        }

        (findViewById(R.id.content_actions) as View).requestLayout()
    }

    /**
     * Disabling hides the content actions at once. Enabling shows them only on the next
     * showControls.
     */
    fun setAutoHideEnabled(autoHideEnabled: Boolean) {
        this.autoHideEnabled = autoHideEnabled
        if (!this.autoHideEnabled) {
            setContentActionsVisible(false)
        }
    }

    /**
     * Cancels the pending hide and shows the toolbar, content panel and layout-only system flags;
     * the content actions appear only when auto-hide is enabled.
     */
    fun showControls() {
        autoHideTimer?.dispose()
        setToolbarVisible(true)
        if (autoHideEnabled) {
            setContentActionsVisible(true)
        }
        setContentPanelVisible(true)
        setUiVisible(true)
    }

    /**
     * Holds items in load order and only ever appends. Each page fragment is built from its
     * position and item when the pager asks for that position.
     */
    class ItemPagerAdapter(fm: androidx.fragment.app.FragmentManager) : FragmentPagerAdapter(fm) {

        private val items = LinkedList<DetailItem>()

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return FullscreenPageFragment.newInstance(position, items[position]) as androidx.fragment.app.Fragment
        }

        /**
         * notifyDataSetChanged makes the pager see the new count; earlier positions keep their
         * items.
         */
        fun addItems(newItems: List<DetailItem>) {
            for (item in newItems) {
                Log.d(tag, "addItem type " + item.type())
            }
            items.addAll(newItems)
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * Returns null for any position outside the loaded items, including -1.
         */
        fun itemAt(position: Int): DetailItem? {
            if (position > -1 && position < items.size) {
                return items[position]
            } else {
                return null
            }
        }
    }

    companion object {
        val tag: String
            get() = TAG

        val startingContentPageIdKey: String
            get() = CONTENT_PAGE_ID_EXTRA

        val modelSourceKey: String
            get() = MODEL_SOURCE_EXTRA

        val flagsHidden: Int
            get() = FLAGS_HIDDEN

        val flagsImmersive: Int
            get() = FLAGS_IMMERSIVE

        val autoHideDelayMs: Long
            get() = autoHideDelay

        val seekUpdateDelayMs: Int
            get() = seekUpdateDelay

        /**
         * start is just another name for launch.
         */
        fun start(context: Context, item: DetailItem) = launch(context, item)

        /**
         * Items not of the fullscreen type are ignored without error. The intent carries only the
         * item bundle, so readIntent's starting page id comes out "" and the first page is index
         * 0.
         */
        fun launch(context: Context, item: DetailItem) {
            if (item.isOfType(ContentType.fullscreen())) {
                val intent = Intent(context, FullscreenActivity::class.java)
                intent.putExtra(modelSourceKey, item.toBundle())
                context.startActivity(intent)
            }
        }

        private val TAG = FullscreenActivity::class.java.simpleName
        private val CONTENT_PAGE_ID_EXTRA = "startingContentPageId"
        private val MODEL_SOURCE_EXTRA = "modelSource"
        /**
         * Layout-only flags: content extends under the status and navigation bars while both bars
         * remain visible.
         */
        private val FLAGS_HIDDEN =
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        /**
         * Adds hiding of both bars; sticky immersive lets a swipe reveal them briefly without
         * clearing the flags.
         */
        private val FLAGS_IMMERSIVE =
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        /**
         * Milliseconds the controls stay up after scheduleAutoHide(autoHideDelayMs).
         */
        private val autoHideDelay = 4000L
        /**
         * Used as the seek bar's max, not as a time.
         */
        private val seekUpdateDelay = 1000
    }

    /**
     * Shared buffer that timeFormatter writes into; formatTime clears it on every call.
     */
    private val timeBuilder = StringBuilder()

    private val timeFormatter = Formatter(timeBuilder, Locale.getDefault())
}
