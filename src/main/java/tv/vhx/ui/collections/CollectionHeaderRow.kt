/*
 * Header row view for a collection screen, built by inflating its layout into itself, with a title
 * that can open a dropdown and an optional sort button. Setting either callback wires or clears
 * the matching click listener, and the caret drawable or button visibility follows it; null
 * removes both.
 */
package tv.vhx.ui.collections

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import tv.vhx.R
import tv.vhx.util.Device
import tv.vhx.util.ui.theme.ThemeManager

class CollectionHeaderRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    var title: String?
        get() = headerTextView.text?.toString()
        set(value) {
            headerTextView.text = value
        }

    var onTitleDropdownAction: (() -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                // The caret drawable comes from the theme attribute and is placed at the end
                // (right) of the title text.
                headerTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, ThemeManager.getAttributeDrawable(context, R.attr.dropDownCaretDrawable)), null)
                headerTextView.setOnClickListener { value() }
            }
            else {
                headerTextView.setCompoundDrawables(null, null, null, null)
                headerTextView.setOnClickListener(null)
            }
        }

    var onSortButtonAction: (() -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                headerSortButton.visibility = View.VISIBLE
                headerSortButton.setOnClickListener { value() }
            }
            else {
                // GONE rather than INVISIBLE, so the hidden button takes up no layout space.
                headerSortButton.visibility = View.GONE
                headerSortButton.setOnClickListener(null)
            }
        }

    private val headerTextView: TextView
    private val headerSortButton: View

    init {
        // Inflating with this as the root attaches the children, so it must run before the
        // findViewById lookups below.
        View.inflate(context, R.layout.collection_header_row, this)

        headerTextView = findViewById<TextView>(R.id.collection_select_button)
        headerSortButton = findViewById<View>(R.id.collection_sort_button)

        // Horizontal padding of the header content depends on the device type.
        val padding = when (Device.getType()) {
            Device.Type.TABLET -> resources.getDimensionPixelSize(R.dimen.tablet_browse_padding)
            else -> resources.getDimensionPixelSize(R.dimen.phone_browse_padding)
        }
        // Padding is applied only if the content view exists; its top and bottom padding are kept.
        findViewById<View>(R.id.collection_header_content)?.let {
            it.setPadding(padding, it.paddingTop, padding, it.paddingBottom)
        }
    }
}
