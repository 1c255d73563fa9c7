/*
 * A leanback rows fragment showing one row of cards, one card per entry in preferences. Each card
 * is titled with the preference name and, for boolean entries, shows a check or close icon for the
 * current value. Each preference reads and writes a field of VHXApplication.preferences through
 * its getValue and setValue lambdas, so the cards hold no state of their own. Clicking a boolean
 * card flips the stored value and notifies only that card's position. The inner Adapter reads the
 * same list, so an index in preferences is also the card position.
 */
package tv.vhx.tv.browse.settings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridView

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.tv.browse.settings.TvQaSettingsFragment.Preference.BooleanPreference
import tv.vhx.util.Device

class TvQaSettingsFragment : RowsSupportFragment(), BaseOnItemViewClickedListener<Row> {
    /**
     * Lazy because the row's Adapter reads preferences, which is declared below; first access is
     * in onCreate, after all fields are set.
     */
    private val rowsAdapter: ArrayObjectAdapter by lazy {
        ArrayObjectAdapter(ListRowPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL)).apply {
            val headerItem = HeaderItem("Qa Settings")
            add(ListRow(headerItem, Adapter()))
        }
    }

    /**
     * Order here is card order, and the click handler relies on it through indexOf.
     */
    private val preferences: MutableList<Preference<*>> = mutableListOf(
        Preference.hasPassword,
        Preference.enableAnalytics
    )

    /**
     * The offset argument is ignored; the grid always uses no-edge window alignment.
     */
    override fun setAlignment(windowAlignOffsetFromTop: Int) {
        verticalGridView?.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Added before the adapter is assigned, so the row already counts this card and no change
        // notification is needed for it.
        if (!Device.isFireTv()) {
            preferences.add(Preference.signInOnly)
        }

        adapter = rowsAdapter
        onItemViewClickedListener = this
    }

    override fun onResume() {
        super.onResume()
        // Marks every row in the rows adapter as changed so bound cards are redrawn from the
        // current stored values.
        adapter?.notifyItemRangeChanged(0, adapter.size())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restart the app.
        activity?.let { VHXApplication.restart(it) }
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        when (item) {
            is BooleanPreference -> {
                // Toggles through the lambdas: getValue is read, and its negation is passed to
                // setValue. For enableAnalytics, a card showing true (analytics off) becomes
                // false, which stores enableAnalytics = true. Only the clicked card's position is
                // then notified.
                item.setValue(!item.getValue())
                (row as ListRow).adapter.notifyItemRangeChanged(preferences.indexOf(item), 1)
            }
            else -> TODO("Handle click for other types of preferences")
        }
    }

    private class TvQaSettingsCardPresenter : Presenter() {
        override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
            val context = parent.context
            val view = TvSettingsCardView(context)

            return PreferenceViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
            (viewHolder as PreferenceViewHolder).bind(item as Preference<*>)
        }

        override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
            // No op
        }
    }

    /**
     * Views are looked up by id on every bind. For a boolean preference, the icon image follows
     * the value; any other preference type hides the icon.
     */
    private class PreferenceViewHolder(view: View) : Presenter.ViewHolder(view) {
        fun bind(pref: Preference<*>) {
            view.findViewById<AppCompatTextView>(R.id.settingsCardTitle).apply {
                text = pref.name
            }

            when (pref) {
                is BooleanPreference -> {
                    when (pref.getValue()) {
                        true -> view.findViewById<AppCompatImageView>(R.id.settingsCardIcon)
                            .apply {
                                setImageResource(R.drawable.ic_check_light)
                            }
                        false -> view.findViewById<AppCompatImageView>(R.id.settingsCardIcon)
                            .apply {
                                setImageResource(R.drawable.ic_close_light)
                            }
                    }
                }
                else -> view.findViewById<AppCompatImageView>(R.id.settingsCardIcon).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Inner, so size and get read the fragment's live preferences list, including the card added
     * in onCreate.
     */
    private inner class Adapter : ObjectAdapter(TvQaSettingsCardPresenter()) {
        override fun size(): Int {
            return preferences.size
        }

        override fun get(position: Int): Preference<*> {
            return preferences[position]
        }
    }

    /**
     * Holds no value itself: reads and writes go through the lambdas, and name is used as the card
     * title.
     */
    open class Preference<T>(
        val name: String,
        val key: String,
        val getValue: () -> T,
        val setValue: (T) -> Unit
    ) {
        class BooleanPreference(
            name: String,
            key: String,
            getValue: () -> Boolean,
            setValue: (Boolean) -> Unit
        ) : Preference<Boolean>(name, key, getValue, setValue)

        companion object {
            val hasPassword = BooleanPreference(
                name = "Has Password",
                key = "has_password",
                getValue = { VHXApplication.preferences.hasPassword },
                setValue = { value -> VHXApplication.preferences.hasPassword = value }
            )

            /**
             * Stored inverted. The card shows true when enableAnalytics is false, and setting true
             * stores enableAnalytics = false.
             */
            val enableAnalytics = BooleanPreference(
                name = "Made for kids",
                key = "enable_analytics",
                getValue = { !VHXApplication.preferences.enableAnalytics },
                setValue = { value -> VHXApplication.preferences.enableAnalytics = !value }
            )

            val signInOnly = BooleanPreference(
                name = "Sign In Only",
                key = "sign_in_only",
                getValue = { VHXApplication.preferences.isSignInOnly },
                setValue = { value -> VHXApplication.preferences.isSignInOnly = value }
            )
        }
    }
}
