/*
 * Shows topic rows and turns taps into a stream. updateItems replaces the whole list and redraws
 * every row. Each bind wraps the row's data in a DetailItem and sets a click listener that pushes
 * that item into the subject behind itemClicks. toRows makes rows out of topics.
 */
package com.garvilix.player.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvilix.player.R
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.model.DetailItem
import com.garvilix.player.utils.AdapterRow
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The topics list: one row per topic showing its title; a tap emits the topic. */
class TopicsAdapter(context: Context) : RecyclerView.Adapter<TopicsAdapter.TopicHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * A PublishSubject keeps nothing, so a tap made before anyone subscribes to itemClicks is
     * lost.
     */
    private val clicks = PublishSubject.create<DetailItem>()
    private var rows: List<AdapterRow> = emptyList()

    val itemClicks: Observable<DetailItem> get() = clicks

    fun setItems(items: List<AdapterRow>) = updateItems(items)

    fun updateItems(items: List<AdapterRow>) {
        rows = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TopicHolder(inflater.inflate(R.layout.item_topic, parent, false))

    override fun onBindViewHolder(holder: TopicHolder, position: Int) {
        val topic = DetailItem(rows[position].data)
        holder.title.text = topic[ContentKeys.title]
        // The listener is set again on every bind, so a recycled holder emits the topic at its
        // current position, not an earlier one.
        holder.itemView.setOnClickListener { clicks.onNext(topic) }
    }

    class TopicHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
    }

    companion object {
        /**
         * Every row gets view type 0; binding reads only the row's data.
         */
        fun toRows(topics: List<@JvmWildcard DetailItem>) = topics.map { AdapterRow(0, it.data) }
    }
}
