/*
 * Shows one course's details: it loads the course by id or by slug, then loads its lessons and
 * lists them under a header row in a RecyclerView. onCreate reads the intent extras and calls
 * loadCourseById or loadCourseBySlug. Both hand the course to showCourse, which stores the mapped
 * course in currentItem and fetches the lessons. showLessons then fills the adapter. A tap on a
 * lesson's button goes through the adapter's subject to playOrSubscribe, which starts playback or
 * opens subscription plans. onResume reloads the course once if the user became authorized after
 * onCreate.
 */
package com.garvilix.player.details

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers

import com.garvilix.player.R
import com.garvilix.player.analytics.AnalyticsEvents
import com.garvilix.player.analytics.AnalyticsTracker
import com.garvilix.player.account.AccountManager
import com.garvilix.player.account.AuthorizeActivity
import com.garvilix.player.account.SettingsActivity
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.ItemInfoLoader
import com.garvilix.player.content.LessonMapper
import com.garvilix.player.content.LessonsService
import com.garvilix.player.content.PlaybackLauncher
import com.garvilix.player.content.api.CourseService
import com.garvilix.player.cast.BaseCastActivity
import com.garvilix.player.model.DetailItem
import com.garvilix.player.http.Sections
import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.legacy.Course
import com.garvilix.player.main.MainActivity
import com.garvilix.player.subscribe.SubscriptionPlanActivity
import com.garvilix.player.utils.AccessChecker
import com.garvilix.player.utils.AdapterItem
import com.garvilix.player.utils.BaseItemHolder
import com.garvilix.player.utils.ContentfulFields
import com.garvilix.player.utils.DimensionUtils
import com.garvilix.player.utils.ListSpacing
import com.garvilix.player.utils.ImageLoader
import com.garvilix.player.utils.bindView
import com.garvilix.player.widgets.PreCachingLinearLayoutManager

class CourseDetailsActivity : BaseCastActivity() {

    /**
     * The view type numbers returned by getItemViewType and matched in inflateHolder; any other
     * value, such as SectionItem's 0, falls to inflateHolder's else branch.
     */
    object ViewTypes {
        val detailsHeaderType = 1
        val sectionHeaderType = 2
        val lessonType = 3
    }

    /**
     * Keys of the intent extras read in onCreate; start writes only idKey.
     */
    object ExtraKeys {
        val idKey = "id"
        val slugKey = "slug"
    }

    /**
     * Companion named Launcher; start builds an explicit intent that carries only the course id.
     */
    companion object Launcher {
        val tag: String = "CourseDetails"

        fun start(context: Context, courseId: String) {
            val intent = Intent(context, CourseDetailsActivity::class.java)
            intent.putExtra(ExtraKeys.idKey, courseId)
            context.startActivity(intent)
        }
    }

    /**
     * Holds the course mapped by LessonMapper once showCourse runs, and is passed to
     * PlaybackLauncher with each played lesson; until then it is DetailItem.empty().
     */
    private var currentItem = DetailItem.empty()
    /**
     * Lazy, so the layout manager is first built when onCreate assigns it to the RecyclerView,
     * after the activity exists as a Context.
     */
    val layoutManager by lazy { PreCachingLinearLayoutManager(this, RecyclerView.VERTICAL, false) }
    val adapter by lazy { Adapter(this) }

    private var courseId = ""
    private var courseSlug = ""
    /**
     * Authorization state taken at the end of onCreate; onResume compares against it to decide
     * whether to reload.
     */
    private var wasSignedIn = false

    /**
     * A denied lesson is logged as a subscribe click with its id and analytics value before the
     * plan screen opens; an allowed lesson plays with the course item as context.
     */
    private fun playOrSubscribe(item: DetailItem) {
        if (AccessChecker().hasAccess(item)) {
            PlaybackLauncher().play(this, item, currentItem)
        } else {
            AnalyticsTracker.instance.track(AnalyticsEvents.subscribeClick(), item.id, item.getString(ContentKeys.analyticsKey()))
            SubscriptionPlanActivity.start(this)
        }
    }

    /**
     * currentItem is set before the lessons are fetched, so a tap on a lesson always plays against
     * the course that was last shown.
     */
    fun showCourse(course: Course) {
        currentItem = LessonMapper.map(course)

        val service = LessonsService()
        // Passed to fetchLessons unchanged.
        val maxLessons = 0
        val observable = service.fetchLessons(course.entryId, maxLessons)
        // toList gathers every emitted lesson into one list, so showLessons runs once, after the
        // source completes; toObservable turns that Single back into an Observable for compose.
        observable
            .toList()
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(lifecycleTransformer())
            .subscribe({ lessons -> showLessons(course, lessons) }) {
                ex -> Log.e(tag, "Error getting videos for course", ex)
            }

        // Shown after the subscription is set up; showLessons hides it.
        progressBar.show()
    }

    /**
     * Each of the two assignments triggers notifyDataSetChanged through the adapter's setters.
     */
    fun showLessons(course: Course, lessons: List<DetailItem>) {
        adapter.course = course
        adapter.items = adapter.buildItems(course, lessons)
        progressBar.hide()
    }

    /**
     * Results are observed on the main thread because showCourse goes on to update views;
     * loadCourseBySlug uses the same chain with a different source.
     */
    fun loadCourseById(id: String) {
        ContentRepository.VideoService.fetchCourse(id)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(lifecycleTransformer())
            .subscribe({ course -> showCourse(course) }) {
                ex -> Log.e(tag, "Error getting course", ex)
            }
        progressBar.show()
    }

    fun loadCourseBySlug(slug: String) {
        CourseService()
            .fetchBySlug(slug)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(lifecycleTransformer())
            .subscribe({ course -> showCourse(course) }) {
                ex -> Log.e(tag, "Error getting course", ex)
            }
        progressBar.show()
    }

    /**
     * Closes this screen and opens the main screen at the plus section; the toolbar's back arrow
     * calls this rather than plain back navigation.
     */
    fun goToPlus() {
        finish()
        MainActivity.launcher.start(this, Sections.plus)
    }

    //region [Views]
    val toolbar: Toolbar by bindView(R.id.toolbar)

    val recyclerView: RecyclerView by bindView(R.id.recycler_view)

    val progressBar: ContentLoadingProgressBar by bindView(R.id.progress_bar)
    //endregion

    //region [Menu]
    private val menuItemClickListener = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            // Returns true only for the two handled ids, and false for other items so they can be
            // handled elsewhere.
            R.id.settings -> {
                SettingsActivity.start(this)
                return@OnMenuItemClickListener true
            }
            R.id.sign_in -> {
                AuthorizeActivity.launcher.start(this)
                return@OnMenuItemClickListener true
            }
        }
        return@OnMenuItemClickListener false
    }

    /**
     * findItem needs the menu inflated in onCreate; onResume calls this, so the sign-in item
     * reappears or hides after returning from other screens.
     */
    fun updateSignInMenu() {
        val signInItem = toolbar.menu.findItem(R.id.sign_in)
        signInItem.isVisible = !AccountManager.isSignedIn()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_course_details)

        val menuId = R.menu.expanded
        toolbar.inflateMenu(menuId)
        toolbar.setOnMenuItemClickListener(menuItemClickListener)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)

        toolbar.setNavigationOnClickListener { goToPlus() }

        toolbar.setBackgroundColor(Color.TRANSPARENT)

        // ListSpacing's value is converted to pixels once here; SpacingItemDecoration uses it for
        // every margin.
        recyclerView.addItemDecoration(SpacingItemDecoration(DimensionUtils.toPixels(this, ListSpacing.spacing())))
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // Taps arrive already on the main thread because lessonClicks observes there.
        adapter.lessonClicks.subscribe { item -> playOrSubscribe(item) }

        // A missing extra becomes an empty string, so the id check below falls back to the slug.
        courseId = intent.getStringExtra(ExtraKeys.idKey) ?: ""
        courseSlug = intent.getStringExtra(ExtraKeys.slugKey) ?: ""

        // A non-empty id takes precedence over the slug. start passes only the id, so the slug
        // path is used only when the intent carries the slug extra instead.
        if(courseId.isNotEmpty()) {
            loadCourseById(courseId)
        } else {
            loadCourseBySlug(courseSlug)
        }

        // Read after the load is started, so the first onResume sees the same value and does not
        // load a second time.
        wasSignedIn = AccountManager.isAuthorized()
    }

    override fun onResume() {
        super.onResume()

        // Screen view is recorded on every resume, not just the first.
        val tracker = AnalyticsTracker.instance
        tracker.screen(AnalyticsEvents.courseDetails())

        updateSignInMenu()

        // If the user signed in while this screen was open, reload the content.
        if (AccountManager.isAuthorized() && !wasSignedIn) {
            if(courseId.isNotEmpty()) {
                loadCourseById(courseId)
            } else {
                loadCourseBySlug(courseSlug)
            }
            // This is set to true only here, and to false only when onCreate records a signed-out
            // state, so the reload happens once for each sign-in seen while this instance is open.
            wasSignedIn = true
        }
    }

    /**
     * Inner class, so holders can reach the activity-level ViewTypes and the adapter's subject and
     * access checker.
     */
    inner class Adapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater by lazy { context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater }
        /**
         * LessonHolder buttons push the tapped lesson here; lessonClicks exposes it on the main
         * thread and turns any error into an empty item.
         */
        private val selectionSubject = io.reactivex.subjects.PublishSubject.create<DetailItem>()
        val lessonClicks = selectionSubject.onErrorReturn { DetailItem.empty() }.observeOn(AndroidSchedulers.mainThread())
        val accessChecker = AccessChecker()

        /**
         * Both setters refresh the whole list after storing the value.
         */
        var course = Course()
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        var items: List<AdapterItem> = mutableListOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].viewType
        }

        /**
         * Picks the layout and holder from the view type. Any unmatched type uses the series
         * layout with a LessonHolder, whose bind acts only on LessonItem.
         */
        fun inflateHolder(parent: ViewGroup, viewType: Int) : BaseItemHolder {
            var itemView: View
            if(viewType == ViewTypes.detailsHeaderType) {
                itemView = inflater.inflate(R.layout.item_details_header, parent, false)
                return DetailsHeaderHolder(itemView)

            } else if(viewType == ViewTypes.sectionHeaderType) {
                itemView = inflater.inflate(R.layout.item_section_header, parent, false)
                return SectionHeaderHolder(itemView)

            } else if(viewType == ViewTypes.lessonType) {
                itemView = inflater.inflate(R.layout.item_lesson_video, parent, false)
                return LessonHolder(itemView)

            } else {
                itemView = inflater.inflate(R.layout.item_series_video, parent, false)
                return LessonHolder(itemView)
            }
        }

        fun bindHolder(holder: BaseItemHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return inflateHolder(parent, viewType)
        }

        /**
         * The cast holds because inflateHolder returns a BaseItemHolder for every type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as BaseItemHolder, position)
        }

        /**
         * Puts the course header at position 0, followed by the lessons in the given order; for
         * example, three lessons give four items at positions 0 to 3.
         */
        fun buildItems(course: Course, lessons: List<DetailItem>): List<AdapterItem> {
            var items = listOf(CourseItem(course)) +
                    lessons.map { LessonItem(it) }

            return items
        }

        inner class CourseItem(val course: Course) : AdapterItem {
            override val viewType: Int = ViewTypes.detailsHeaderType
        }

        /**
         * Its viewType of 0 is not one of the ViewTypes numbers, so it would be bound by a
         * LessonHolder. buildItems creates no SectionItem.
         */
        inner class SectionItem : AdapterItem {
            var title: String? = null
            override val viewType: Int = 0
        }

        inner class LessonItem(val lesson: DetailItem) : AdapterItem {
            override val viewType: Int = ViewTypes.lessonType
        }

        inner class DetailsHeaderHolder(view: View) : BaseItemHolder(view) {
            private val imageView = view.findViewById<ImageView>(R.id.image)
            private val titleView = view.findViewById<TextView>(R.id.title)
            private val descriptionView = view.findViewById<TextView>(R.id.description)

            /**
             * The header image comes from the course mapped to a DetailItem and passed through
             * ItemInfoLoader, resized to 256. The title and description come straight from the
             * course.
             */
            override fun bind(item: AdapterItem) {
                if(item is CourseItem) {
                    val course = item.course
                    val mapped = LessonMapper.map(course)
                    val loader = ItemInfoLoader(context, mapped)
                    val displayed = loader.load()
                    val url = ContentfulFields.resize(displayed.getString(ContentKeys.imageKey()), 256)
                    ImageLoader.load(view.context, url, imageView)

                    titleView.text = course.title
                    descriptionView.text = course.description
                }
            }
        }

        inner class SectionHeaderHolder(view: View) : BaseItemHolder(view) {
            private val messageView = view.findViewById<TextView>(R.id.message)

            override fun bind(item: AdapterItem) {
                if(item is SectionItem) {
                    messageView.text = item.title
                }
            }
        }

        inner class LessonHolder(view: View) : BaseItemHolder(view) {
            private val titleView: TextView = view.findViewById(R.id.title)
            private val descriptionView: TextView = view.findViewById(R.id.description)
            private val imageView: ImageView = view.findViewById(R.id.image)
            private val button: View = view.findViewById(R.id.button)
            private val playImage: ImageView = view.findViewById(R.id.play_image)
            private val lockImage: ImageView = view.findViewById(R.id.lock_image)

            /**
             * The lesson image is resized to 512. An empty description hides its view instead of
             * leaving a blank line. The lock or play icon follows isLocked.
             */
            override fun bind(item: AdapterItem) {
                if(item is LessonItem) {
                    val detailItem = item.lesson
                    val context = view.context

                    val loader = ItemInfoLoader(context, detailItem)
                    val displayed = loader.load()
                    val url = ContentfulFields.resize(displayed.getString(ContentKeys.imageKey()), 512)
                    ImageLoader.load(context, url, imageView)

                    val titleText = detailItem.getString(ContentKeys.titleKey())
                    titleView.text = titleText

                    val descriptionText = detailItem.getString(ContentKeys.descriptionKey())
                    if(!descriptionText.isEmpty()) {
                        descriptionView.visibility = View.VISIBLE
                        descriptionView.text = descriptionText
                    } else {
                        descriptionView.visibility = View.GONE
                    }

                    if(accessChecker.isLocked(detailItem)) {
                        playImage.visibility = View.GONE
                        lockImage.visibility = View.VISIBLE

                    } else {
                        playImage.visibility = View.VISIBLE
                        lockImage.visibility = View.GONE
                    }

                    // The click listener is replaced on every bind, so a recycled row emits its
                    // current lesson, not the one it showed before.
                    button.setOnClickListener { selectionSubject.onNext(detailItem) }
                }
            }
        }
    }

    /**
     * Row 0, the header, gets no margins. Every other row gets top, left and right spacing, and
     * the last row also gets bottom spacing. With four items, row 0 gets nothing, rows 1 and 2 get
     * three sides, and row 3 gets all four.
     */
    class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position != 0) {
                outRect.top = spacing
                outRect.left = spacing
                outRect.right = spacing
                if(position == parent.adapter!!.itemCount - 1) {
                    outRect.bottom = spacing
                }
            }
        }
    }
}
