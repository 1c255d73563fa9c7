/*
 * Shows a TV details screen for one item, which its arguments identify by id and class name, with
 * an optional analytics view name. When the view is created it sends the view event and fetches
 * the item from the product API on an IO thread. On the main thread it then fills the title,
 * description, subtitle and background image. For a collection it also embeds a leanback rows
 * fragment that lists the collection's items page by page, and clicks there open further details
 * through TvHomeActivity. A failed fetch shows an error fragment whose retry fetches again, and
 * the running fetch is disposed when the view is destroyed.
 */
package tv.vhx.tv.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.formattedCount
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.formattedDurationSuffixed
import tv.vhx.extension.removeErrorFragment
import tv.vhx.extension.showErrorFragment
import tv.vhx.tv.DefaultItemViewClickedListener
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.tv.presenter.CardPresenter
import tv.vhx.tv.presenter.NoShadowListRowPresenter
import tv.vhx.tv.utils.ItemArrayAdapter
import tv.vhx.util.download.manager.productApiClient
import tv.vhx.util.imaging.GlideApp
import tv.vhx.video.playback.Playlist

/**
 * An item's details: its name, description and image, and for a collection a row of its items (a click
 * opens that item's details). The item is given by id and class in the arguments.
 */
class TvItemDetailsFragment : Fragment() {

    /**
     * Holds the fetch in flight so onDestroyView can dispose it and a late result never reaches
     * show.
     */
    private var loading: Disposable? = null

    private val itemId get() = requireArguments().getLong(ITEM_ID)
    /**
     * The item counts as a collection only when the stored class name equals Collection's; any
     * other value, or none, is loaded as a video.
     */
    private val isCollection get() = requireArguments().getString(ITEM_CLASS) == Collection::class.java.canonicalName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.tv_item_details_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // forCollection sets this argument and newInstance does not, so video details opened
        // through newInstance send no view event here.
        arguments?.getString(ANALYTICS_VIEW)?.let { AnalyticsClient.sendViewEvent(AnalyticsClient.View.valueOf(it)) }
        load()
    }

    override fun onDestroyView() {
        // Disposing before super stops a pending result from calling show, which needs
        // requireView, once the view is gone.
        loading?.dispose()
        super.onDestroyView()
    }

    private fun load() {
        // Collections and videos come from different endpoints, but both yield a Single of an Item
        // subtype, so one subscriber handles either.
        val item: Single<out Item> = if (isCollection) productApiClient.collection(itemId) else productApiClient.video(itemId).get()
        loading = item.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Clears an error fragment left by an earlier failed attempt before the item
                    // is shown.
                    removeErrorFragment(null)
                    show(it)
                }, {
                    // Retry calls load again, and that call replaces loading with the new
                    // subscription.
                    showErrorFragment(R.id.detailsError) { load() }
                })
    }

    private fun show(item: Item) = with(requireView()) {
        findViewById<TextView>(R.id.title).text = item.name
        findViewById<TextView>(R.id.description).text = item.description
        // Example: a video shows its duration text, a collection shows its item count, and any
        // other item leaves the subtitle empty.
        findViewById<TextView>(R.id.subtitle).text = when (item) {
            is Video -> item.formattedDurationSuffixed
            is Collection -> item.formattedCount
            else -> null
        }
        // The background shows the black placeholder while the large thumbnail loads, and keeps it
        // when the item has no thumbnail.
        GlideApp.with(context).load(item.thumbnail?.large).placeholder(R.drawable.black_placeholder).into(findViewById<ImageView>(R.id.backgroundImage))
        if (item is Collection) showItems(item)
    }

    private fun showItems(collection: Collection) {
        // Auto-paginating adapter with content text on its cards, fetching 10 items per request;
        // fetchNextPage requests page 1 right away instead of waiting for the network state to be
        // observed.
        val items = ItemArrayAdapter(collection, true, CardPresenter(true), PAGE_SIZE).apply { fetchNextPage() }
        val rows = RowsSupportFragment().apply {
            adapter = ArrayObjectAdapter(NoShadowListRowPresenter()).apply {
                // The row's id is the collection's id, and the click listener below receives it as
                // rowId.
                add(ListRow(collection.id, HeaderItem(collection.id, collection.name), items))
            }
            onItemViewClickedListener = object : DefaultItemViewClickedListener() {
                override val activity get() = this@TvItemDetailsFragment.activity as? TvHomeActivity
                // Every row's parent is this collection, so a "view all" card opens this
                // collection's details again.
                override fun getParent(rowId: Long): Item = collection
                // The playlist is built from the adapter's items at the moment of the click, so it
                // holds only the pages loaded by then.
                override fun getPlaylist(rowId: Long) = Playlist(items.items)
            }
        }
        // The rows fragment goes in through the child fragment manager and replaces whatever is
        // already in detailsItems.
        childFragmentManager.beginTransaction().replace(R.id.detailsItems, rows).commit()
    }

    companion object {
        private const val ITEM_ID = "TvItemDetailsFragment.ItemId"
        private const val ANALYTICS_VIEW = "TvItemDetailsFragment.AnalyticsView"
        private const val ITEM_CLASS = "TvItemDetailsFragment.ItemClass"
        private const val PAGE_SIZE = 10

        /** The details of the playlist's current video. */
        fun newInstance(playlist: Playlist) = TvItemDetailsFragment().apply {
            // Only the playlist's current id is stored, so the details screen loads that single
            // video.
            arguments = Bundle().apply {
                putLong(ITEM_ID, playlist.currentId)
                putString(ITEM_CLASS, Video::class.java.canonicalName)
            }
        }

        fun forCollection(id: Long) = TvItemDetailsFragment().apply {
            arguments = Bundle().apply {
                putLong(ITEM_ID, id)
                putString(ANALYTICS_VIEW, AnalyticsClient.View.COLLECTION.name)
                putString(ITEM_CLASS, Collection::class.java.canonicalName)
            }
        }
    }
}
