/*
 * Focusable card that inflates the featured cell layout and sets its lock badge icon.
 */
package tv.vhx.tv.browse.explore.featured

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import tv.vhx.R

class FeaturedImageCardView(context: Context) : CardView(context) {

    init {
        View.inflate(context, R.layout.tv_featured_cell, this)
        isFocusable = true
        isFocusableInTouchMode = true

        // The safe call skips the icon when no lock view is found.
        findViewById<ImageView>(com.garvilix.player.R.id.lock)?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tv_ic_badge_lock))
    }
}
