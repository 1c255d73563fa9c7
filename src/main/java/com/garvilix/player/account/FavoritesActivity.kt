/*
 * Shows a list of saved videos built from the ids returned by AccountManager.favoriteIds(),
 * fetching their details from LessonsService. onCreate wires the toolbar, the RecyclerView and the
 * adapter's click stream. Each onResume logs an analytics event and calls loadFavorites. That load
 * fetches the ids in batches, gathers every result into one list and passes it to showItems on the
 * main thread. A tap on a row's button goes through the adapter's PublishSubject to showVideoMenu,
 * which starts playback.
 */
package com.garvilix.player.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.garvilix.player.R
import com.garvilix.player.analytics.AnalyticsEvents
import com.garvilix.player.analytics.AnalyticsTracker
import com.garvilix.player.cast.BaseCastActivity
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.ItemInfoLoader
import com.garvilix.player.content.LessonsService
import com.garvilix.player.content.PlaybackLauncher
import com.garvilix.player.model.DetailItem
import com.garvilix.player.utils.AdapterItem
import com.garvilix.player.utils.BaseItemHolder
import com.garvilix.player.utils.ImageLoader
import com.garvilix.player.utils.find
import com.garvilix.player.utils.hide
import com.garvilix.player.utils.limit
import com.garvilix.player.utils.show
import com.garvilix.player.widgets.PreCachingLinearLayoutManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList

class FavoritesActivity : BaseCastActivity() {

    companion object {
        /**
         * Uses the given context to start the screen, so callers need no Intent of their own.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, FavoritesActivity::class.java))
        }
    }

    val toolbar by find<Toolbar>(R.id.toolbar)
    val noFavoritesTextView by find<TextView>(R.id.no_favorites)
    val progressBar by find<ProgressBar>(R.id.progress_bar)
    val recyclerView by find<RecyclerView>(R.id.recycler_view)
    /**
     * Created on first access, which happens in onCreate when the adapter is attached and its
     * clicks are subscribed.
     */
    val adapter by lazy { FavoritesAdapter(this) }
    val layoutManager by lazy { PreCachingLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) }

    private fun showVideoMenu(video: DetailItem) {
        PlaybackLauncher().playVideo(this, video)
    }

    /**
     * Replaces the adapter's whole list. An empty list shows the "no favorites" text instead. The
     * progress bar is hidden in both cases.
     */
    fun showItems(items: List<DetailItem>) {
        adapter.items = FavoritesAdapter.mapToItems(items)
        if (items.isEmpty()) {
            noFavoritesTextView.show()
        } else {
            noFavoritesTextView.hide()
        }
        progressBar.hide()
    }

    fun navigateBack() {
        // The !! throws if NavUtils finds no parent activity declared for this screen.
        val upIntent = NavUtils.getParentActivityIntent(this)!!
        // When up navigation must recreate the task, the parent stack is rebuilt in a new task.
        // Otherwise the code returns to the parent inside the current task.
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities()
        } else {
            NavUtils.navigateUpTo(this, upIntent)
        }
    }

    /**
     * Example: 20 ids become batches of 8, 8 and 4. concatMap starts each fetch only after the
     * previous one completes, so the results stay in batch order. toList emits once, after all
     * batches finish, so nothing appears until the whole load is done. An error in any batch drops
     * every result and only hides the progress bar. The subscription ends when lifecycleSignal()
     * emits.
     */
    fun loadFavorites() {
        val lessonsService = LessonsService()
        AccountManager.favoriteIds()
                .flatMapIterable(FavoriteIdsPassthrough)
                .buffer(8) // ids are loaded in batches of 8, one batch after the other
                .concatMap(FavoriteVideosLoader(lessonsService))
                .toList()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifecycleSignal())
                .subscribeBy(onError = { progressBar.hide() }) { videos ->
                    showItems(videos)
                }
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_favorites)
        toolbar.setTitle(R.string.saved_videos)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        // The back arrow uses up navigation rather than simply finishing the activity.
        toolbar.setNavigationOnClickListener { navigateBack() }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // The empty text stays hidden until the first load result decides whether it is needed.
        noFavoritesTextView.hide()
        // This subscription is made once per creation and is not tied to lifecycleSignal().
        adapter.clicks.subscribe {
            showVideoMenu(it)
        }
    }

    /**
     * The load runs on every resume, so each return to this screen reloads the list from scratch.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.instance().track(AnalyticsEvents.favoritesScreen())
        loadFavorites()
    }

    /**
     * Turns one batch of ids into a single fetchItems call. concatMap then runs these calls one at
     * a time.
     */
    private class FavoriteVideosLoader(val lessonsService: LessonsService) : Function<List<String>, Observable<DetailItem>> {
        override fun apply(ids: List<String>): Observable<DetailItem> {
            return lessonsService.fetchItems(ids)
        }
    }

    /**
     * An identity function, so flatMapIterable flattens each emitted id list into single ids.
     */
    private object FavoriteIdsPassthrough : Function<List<String>, List<String>> {
        override fun apply(ids: List<String>): List<String> {
            return ids
        }
    }

    class FavoritesAdapter(private val context: Context) : RecyclerView.Adapter<BaseItemHolder>() {

        object FavoriteViewTypes {
            /**
             * The only view type. getItemViewType returns it for every item, and
             * onCreateViewHolder ignores the viewType argument.
             */
            val FAVORITE_VIEW_TYPE = 1
        }

        class FavoriteVideoItem(val video: DetailItem) : AdapterItem {
            override val viewType = FavoriteViewTypes.FAVORITE_VIEW_TYPE
        }

        companion object {
            fun mapToItems(items: List<DetailItem>): List<AdapterItem> {
                return items.map { video -> FavoriteVideoItem(video) }
            }
        }

        private val clickSubject = PublishSubject.create<DetailItem>()
        /**
         * Subscribers receive clicks on the main thread, whatever thread calls onNext.
         */
        val clicks: Observable<DetailItem> = clickSubject.observeOn(AndroidSchedulers.mainThread())

        // SYS SERVICES -------------------------------------------------------------------------- //

        private val inflater: LayoutInflater by lazy { context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater }

        // VIEW HOLDERS -------------------------------------------------------------------------- //

        inner class FavoriteViewHolder(view: View) : BaseItemHolder(view) {

            private val titleView = view.findViewById(R.id.title) as TextView
            private val descriptionView = view.findViewById(R.id.description) as TextView
            private val thumbnailView = view.findViewById(R.id.thumbnail) as ImageView
            private val buttonView = view.findViewById<View>(R.id.button)

            override fun bind(item: AdapterItem) {
                // Items of any other type are skipped, and the holder keeps whatever it showed
                // before.
                if (item !is FavoriteVideoItem) return
                val context = view.context
                val video = item.video
                // The thumbnail comes from the item returned by ItemInfoLoader's displayItem, and
                // is passed through limit(128) before it is loaded.
                val thumbnailUrl = ItemInfoLoader(context, video).displayItem().getField(ContentKeys.thumbnail()).limit(128)
                ImageLoader.load(view.context, thumbnailUrl, thumbnailView)
                titleView.text = item.video.getField(ContentKeys.title())
                val description = item.video.getField(ContentKeys.description())
                // Both branches set the visibility because holders are recycled. An empty
                // description uses GONE so the row leaves no blank space.
                if (description.isNotEmpty()) {
                    descriptionView.visibility = View.VISIBLE
                    descriptionView.text = description
                } else {
                    descriptionView.visibility = View.GONE
                }
                // The listener is replaced on every bind, so a recycled holder emits the video it
                // currently shows.
                buttonView.setOnClickListener {
                    clickSubject.onNext(item.video)
                }
            }
        }

        // RecyclerView.Adapter Methods ---------------------------------------------------------- //

        // Total number of items
        override fun getItemCount() = items.size

        /**
         * Reads the type from the item, which is always FAVORITE_VIEW_TYPE for lists built by
         * mapToItems.
         */
        override fun getItemViewType(position: Int) = items[position].viewType

        // Provides a new ViewHolder that uses our custom xml
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
            val favoriteView = inflater.inflate(R.layout.item_favorite, parent, false)
            return FavoriteViewHolder(favoriteView)
        }

        override fun onBindViewHolder(holder: BaseItemHolder, position: Int) {
            holder.bind(items[position])
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////
        //   PUBLIC METHODS
        // //////////////////////////////////////////////////////////////////////////////////////////////

        var items: List<AdapterItem> = ArrayList()
            set(value) {
                // Every assignment redraws the entire list. There is no diffing between the old
                // items and the new ones.
                field = value
                notifyDataSetChanged()
            }
    }
}
