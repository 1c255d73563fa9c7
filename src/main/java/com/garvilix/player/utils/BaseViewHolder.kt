package com.garvilix.player.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garvilix.player.model.DetailItem

/** Holder of a BaseAdapter row; a holder overrides the one entry point it binds by. */
open class BaseViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    open fun bind(row: AdapterRow) = bind(DetailItem(row.bundle), layoutPosition)

    open fun bind(item: DetailItem, position: Int) = bindTo(item, position)

    open fun bindTo(item: DetailItem, position: Int) = bindItem(item, position)

    open fun bindItem(item: DetailItem, position: Int) {}
}
