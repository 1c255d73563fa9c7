package tv.vhx.tv

import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import tv.vhx.tv.details.TvItemDetailsFragment
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.tv.utils.ItemArrayAdapter
import tv.vhx.video.playback.Playlist

/**
 * Opens the details of a clicked card: a video's (within the row's playlist), a collection's, or, for a
 * "view all" card, the row's collection.
 */
abstract class DefaultItemViewClickedListener : OnItemViewClickedListener {
    abstract val activity: TvHomeActivity?

    /** The item whose row this is (null when the row has none). */
    abstract fun getParent(rowId: Long): Item?

    abstract fun getPlaylist(rowId: Long): Playlist?

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        val rowId = row?.id ?: return
        val fragment = when (item) {
            is ItemArrayAdapter.ViewAllCard -> getParent(rowId)?.let { TvItemDetailsFragment.forCollection(it.id) }
            is Collection -> TvItemDetailsFragment.forCollection(item.id)
            is Video -> TvItemDetailsFragment.newInstance((getPlaylist(rowId) ?: Playlist.forItem(item.id)).apply { currentId = item.id })
            else -> null
        } ?: return
        activity?.navigateToFragment(fragment)
    }
}
