package com.garvilix.player.utils

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** A list of rows; each row is bound by its holder, and binding the last row asks for more. */
abstract class BaseAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    val items = mutableListOf<AdapterRow>()
    private val loadMore = PublishSubject.create<Int>()

    /** Emits the position of the last row each time it is bound. */
    fun loadMoreEvents(): Observable<Int> = loadMore

    fun setItems(rows: List<AdapterRow>) {
        items.clear()
        items.addAll(rows)
        notifyDataSetChanged()
    }

    fun addItems(rows: List<AdapterRow>) {
        val start = items.size
        items.addAll(rows)
        notifyItemRangeInserted(start, rows.size)
    }

    fun addAll(rows: List<AdapterRow>) = addItems(rows)

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun clearItems() = clear()

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseViewHolder).bind(items[position])
        if (position == items.size - 1) loadMore.onNext(position)
    }
}
