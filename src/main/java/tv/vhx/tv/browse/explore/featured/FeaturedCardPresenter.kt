/*
 * Adapts featured browse entries to card views for a Leanback row, filling each card from an Item
 * model or blanking it when the bound value is not an Item. onBindViewHolder picks between bind
 * and bindPlaceholder, and bind sets the shared title, background image and lock before handing
 * Video and Collection items to their own methods. bindVideo fills subtitle, description and the
 * live badge, passing styling of the badge to setupLiveInfo. Cards are recycled, so each path
 * overwrites the fields it touches, and unbind clears the image when a card leaves use.
 */
package tv.vhx.tv.browse.explore.featured

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter
import com.valrebex.player.vhx.model.VHXVideoInfo
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.formattedCount
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.live.LiveInfo
import tv.vhx.api.models.live.liveInfo
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.formattedDurationSuffixed
import tv.vhx.permission.PermissionManager
import tv.vhx.ui.live.LiveBadgeView
import tv.vhx.util.imaging.GlideApp

class FeaturedCardPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context
        val cardView = FeaturedImageCardView(context)
        return FeaturedViewHolder(cardView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Any?) {
        // Null or any non-Item value takes the placeholder path, so a recycled card never keeps an
        // earlier item's content.
        if (item is Item) {
            (holder as FeaturedViewHolder).bind(item)
        } else {
            (holder as FeaturedViewHolder).bindPlaceholder()
        }
    }

    override fun onUnbindViewHolder(holder: ViewHolder) {
        // A holder of another type is left untouched.
        val vh = holder as? FeaturedViewHolder ?: return
        vh.unbind()
    }

    class FeaturedViewHolder(view: FeaturedImageCardView) : ViewHolder(view) {

        /**
         * INVISIBLE rather than GONE keeps the badge and lock space in the layout, so a
         * placeholder card keeps the size of a filled one.
         */
        fun bindPlaceholder() = with(view as FeaturedImageCardView) {
            val placeholderImage = findViewById<AppCompatImageView>(R.id.backgroundImage)
            placeholderImage.setImageDrawable(null)

            val placeholderTitle = findViewById<AppCompatTextView>(R.id.title)
            placeholderTitle.text = ""

            val placeholderSubtitle = findViewById<AppCompatTextView>(R.id.subtitle)
            placeholderSubtitle.text = ""

            val placeholderDescription = findViewById<AppCompatTextView>(R.id.description)
            placeholderDescription.text = ""

            val liveBadge = findViewById<LiveBadgeView>(R.id.liveBadge)
            liveBadge.visibility = View.INVISIBLE

            val lock = findViewById<ImageView>(R.id.lock)
            lock.visibility = View.INVISIBLE
        }

        fun bind(item: Item) = with(view as FeaturedImageCardView) {
            val title = findViewById<AppCompatTextView>(R.id.title)
            title.text = item.name
            // The black placeholder drawable shows while the thumbnail loads.
            GlideApp.with(VHXApplication.context)
                    .load(item.thumbnail?.large)
                    .placeholder(R.drawable.black_placeholder)
                    .into(findViewById<AppCompatImageView>(R.id.backgroundImage))

            val lock = findViewById<ImageView>(R.id.lock)
            // The lock is shown only when PermissionManager reports no permission for this item.
            lock.visibility = if (PermissionManager.hasPermission(item)) View.INVISIBLE else View.VISIBLE

            // An Item that is neither Video nor Collection gets only its title, image and lock
            // set.
            if (item is Video) {
                bindVideo(item)
            } else if (item is Collection) {
                bindCollection(item)
            }
        }

        fun unbind() = with(view as FeaturedImageCardView) {
            val backgroundImage = findViewById<AppCompatImageView>(R.id.backgroundImage)
            // Only the image is cleared here; text fields are overwritten on the next bind.
            backgroundImage.setImageDrawable(null)
        }

        private fun bindVideo(item: Video) = with(view as FeaturedImageCardView) {
            val subtitle = findViewById<AppCompatTextView>(R.id.subtitle)
            // A non-live video shows its suffixed duration, an ENDED live stream shows the live
            // description, and any other live stream gets null text.
            subtitle.text = when {
                !item.isLiveStream -> item.formattedDurationSuffixed
                item.liveInfo?.status == VHXVideoInfo.LiveStatus.ENDED -> item.liveInfo?.description
                else -> null
            }

            val description = findViewById<AppCompatTextView>(R.id.description)
            description.text = item.shortDescription

            // The badge is visible whenever live info exists, whatever its status; setupLiveInfo
            // then sets its style and label.
            val liveInfo = item.liveInfo
            if (liveInfo == null) {
                val liveBadge = findViewById<LiveBadgeView>(R.id.liveBadge)
                liveBadge.visibility = View.INVISIBLE
            } else {
                val liveBadge = findViewById<LiveBadgeView>(R.id.liveBadge)
                liveBadge.visibility = View.VISIBLE
                setupLiveInfo(liveInfo)
            }
        }

        private fun bindCollection(item: Collection) = with(view as FeaturedImageCardView) {
            val subtitle = findViewById<AppCompatTextView>(R.id.subtitle)
            subtitle.text = item.formattedCount
            // Blanked because a recycled card may still hold a video's description.
            findViewById<AppCompatTextView>(R.id.description).text = ""

            val liveBadge = findViewById<LiveBadgeView>(R.id.liveBadge)
            liveBadge.visibility = View.INVISIBLE
        }

        private fun setupLiveInfo(liveInfo: LiveInfo) = with(view as FeaturedImageCardView) {
            // STARTED and DISCONNECTED both count as live, so a dropped stream keeps the live
            // styling; ENDED swaps the label for the finished string, and other statuses show the
            // description.
            val active = setOf(VHXVideoInfo.LiveStatus.STARTED, VHXVideoInfo.LiveStatus.DISCONNECTED)
            findViewById<LiveBadgeView>(R.id.liveBadge).setLive(active.contains(liveInfo.status))
            findViewById<LiveBadgeView>(R.id.liveBadge).setLabel(when (liveInfo.status) {
                VHXVideoInfo.LiveStatus.ENDED -> context.getString(R.string.live_event_finished)
                else -> liveInfo.description
            })
        }
    }
}
