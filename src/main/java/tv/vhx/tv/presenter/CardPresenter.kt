/*
 * Binds items to leanback ImageCardViews whose image is card_width by card_height. A "view all"
 * card gets a fixed label and the black placeholder. An Item gets its name, and, when
 * showContentText is set, a video's duration or a collection's count, plus its medium thumbnail
 * through Glide. Unbinding clears the image so that a recycled card does not show the previous
 * picture.
 */
package tv.vhx.tv.presenter

import android.view.ViewGroup
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import tv.vhx.R
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.formattedCount
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.formattedDurationSuffixed
import tv.vhx.api.models.item.Item
import tv.vhx.tv.utils.ItemArrayAdapter
import tv.vhx.util.imaging.GlideApp

/** An item's card: its image and name, and when showContentText is set, a video's duration or a collection's count. */
class CardPresenter(private val showContentText: Boolean = false) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder = ViewHolder(ImageCardView(parent.context).apply {
        isFocusable = true
        // Focusable in touch mode as well, so the card can hold focus however it is reached.
        isFocusableInTouchMode = true
        val res = parent.resources
        setMainImageDimensions(res.getDimensionPixelSize(R.dimen.card_width), res.getDimensionPixelSize(R.dimen.card_height))
    })

    override fun onBindViewHolder(holder: ViewHolder, item: Any?) {
        val card = holder.view as ImageCardView
        // ViewAllCard is tested first because it is itself an Item, delegating to its collection,
        // and would otherwise take the Item branch.
        if (item is ItemArrayAdapter.ViewAllCard) {
            card.titleText = card.context.getString(R.string.tv_view_all)
            card.contentText = null
            card.mainImageView.setImageResource(R.drawable.black_placeholder)
        } else if (item is Item) {
            card.titleText = item.name
            card.contentText = when {
                // With showContentText off, every card has no content line, whatever the item's
                // type.
                !showContentText -> null
                item is Video -> item.formattedDurationSuffixed
                item is Collection -> item.formattedCount
                else -> null
            }
            // The placeholder shows while loading and stays when the item has no thumbnail or no
            // medium image.
            GlideApp.with(card.context).load(item.thumbnail?.medium).placeholder(R.drawable.black_placeholder).into(card.mainImageView)
        }
    }

    override fun onUnbindViewHolder(holder: ViewHolder) {
        (holder.view as ImageCardView).mainImage = null
    }
}
