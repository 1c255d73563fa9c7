package tv.vhx.tv.browse.explore

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.RowPresenter
import tv.vhx.tv.presenter.NoShadowListRowPresenter
import tv.vhx.tv.utils.ItemArrayAdapter

class TvBrowseListRowPresenter : NoShadowListRowPresenter() {

    // Override to trigger a render item refresh (if outdated)
    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, row: Any?) {
        super.onBindRowViewHolder(holder, row)
        // Rows that are not ListRows get only the default binding.
        val listRow = (row as? ListRow) ?: return

        // If the row is marked as outdated, then refresh visible rowItems data
        (listRow.adapter as? ItemArrayAdapter)?.let { itemArrayAdapter ->
            if (itemArrayAdapter.outdated) {
                // Refreshes only rows marked outdated, when they are bound.
                itemArrayAdapter.refresh()
            }
        }
    }
}
