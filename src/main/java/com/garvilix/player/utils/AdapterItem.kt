package com.garvilix.player.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** An item of a list that picks its own view type. */
interface AdapterItem {
    val viewType: Int
}

abstract class BaseItemHolder(val view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: AdapterItem)
}
