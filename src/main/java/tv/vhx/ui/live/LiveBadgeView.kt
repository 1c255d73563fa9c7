package tv.vhx.ui.live

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import tv.vhx.R

/** A small label over a live stream's card: red while it is live, grey otherwise. */
class LiveBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setLive(live: Boolean) {
        setBackgroundColor(ContextCompat.getColor(context, if (live) R.color.error_color else R.color.grey))
    }

    fun setLabel(label: String?) {
        text = label
    }
}
