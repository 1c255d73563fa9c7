/*
 * A leanback list-row presenter whose row headers show their description text at 22 sp. It does
 * this by installing a header presenter that resizes the description view as each header view is
 * created, so presenters extending it inherit the larger text.
 */
package tv.vhx.tv.presenter

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter
import tv.vhx.R

/** Rows whose header description (e.g. "no results") is shown in large type. */
open class BigDescriptionListRowPresenter : ListRowPresenter() {
    init {
        headerPresenter = object : RowHeaderPresenter() {
            override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder = super.onCreateViewHolder(parent).apply {
                // The ?. call leaves header layouts that lack a description view unchanged; sp
                // units make the size follow the user's font scale.
                view.findViewById<TextView>(R.id.row_header_description)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESCRIPTION_SIZE_SP)
            }
        }
    }

    private companion object {
        const val DESCRIPTION_SIZE_SP = 22f
    }
}
