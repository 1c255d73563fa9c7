/*
 * A card view whose colors follow its selected state. The constructor inflates the card layout,
 * caches the icon and title views, and records two colors: the card's starting background and the
 * brand's button color. setSelected switches the background between those two colors, then
 * recolors the icon and title so they contrast with the chosen background.
 */
package tv.vhx.tv.browse.settings

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import tv.vhx.R
import tv.vhx.util.Branded
import tv.vhx.util.ui.theme.ThemeManager

class TvSettingsCardView(context: Context) : CardView(context) {
    private lateinit var settingsCardIcon: ImageView
    private lateinit var settingsCardTitle: TextView
    private var defaultBackgroundColor = -0x1
    private var selectedBackgroundColor = -0x1

    init {
        inflate(context, R.layout.tv_settings_card, this)
        isFocusable = true
        settingsCardIcon = findViewById(com.garvilix.player.R.id.settingsCardIcon)
        settingsCardTitle = findViewById(com.garvilix.player.R.id.settingsCardTitle)
        // Captured once at construction, before any setSelected call replaces the background, so
        // deselecting restores the original color.
        defaultBackgroundColor = cardBackgroundColor.defaultColor
        selectedBackgroundColor = Branded.iasButtonColor
    }

    /**
     * Drawable.setTint needs API 21, hence the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        val backgroundColor = if (selected) selectedBackgroundColor else defaultBackgroundColor
        setBackgroundColor(backgroundColor)
        settingsCardIcon.drawable.setTint(ThemeManager.getContrastedColor(backgroundColor))
        settingsCardTitle.setTextColor(ThemeManager.getTextColor(backgroundColor))
    }
}
