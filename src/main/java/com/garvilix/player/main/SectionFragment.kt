/*
 * Shows one home section as a vertical list. The section name in the arguments picks a content
 * type, the repository loads entries of that type, and LessonMapper turns each entry into a
 * DetailItem. Tapping a row opens the screen for that item's type. Loading starts in onViewCreated
 * and is disposed in onDestroyView, so results never reach a destroyed view. onViewCreated needs
 * the section argument that newInstance puts in the arguments.
 */
package com.garvilix.player.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvilix.player.R
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.ContentType
import com.garvilix.player.content.LessonMapper
import com.garvilix.player.data.ContentItemFactory
import com.garvilix.player.details.AuthorDetailsActivity
import com.garvilix.player.details.CourseDetailsActivity
import com.garvilix.player.details.SeriesDetailsActivity
import com.garvilix.player.details.TopicDetailsActivity
import com.garvilix.player.fullscreen.FullscreenActivity
import com.garvilix.player.http.Sections
import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.legacy.ContentfulFields
import com.garvilix.player.model.DetailItem
import com.garvilix.player.utils.ErrorHandler
import com.garvilix.player.utils.ImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** A home page: the content of one section, each item opening its screen on tap. */
class SectionFragment : Fragment() {
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_section, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(context)
        // An unknown section returns here before any load starts, so the list stays empty with no
        // adapter.
        val type = contentTypeOf(requireArguments().getString(SECTION)!!) ?: return
        // Videos sort by publishDate descending (the leading minus), and the other types sort by
        // their title field ascending.
        val order = if (type == ContentType.video) "-fields.publishDate" else "fields.${ContentfulFields.title}"
        // Mapping runs off the main thread, since the repository subscribes on io. The adapter is
        // set and errors are reported on the main thread, and the disposable is kept so the view's
        // teardown can cancel the load.
        loading = ContentRepository.entries("content_type" to type, "order" to order)
            .map { entries -> entries.map { LessonMapper.map(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list.adapter = ItemsAdapter(it) }, { ErrorHandler.handle(requireContext(), it) })
    }

    override fun onDestroyView() {
        // Disposing before the view goes stops a late result from setting an adapter on a
        // discarded list.
        loading?.dispose()
        super.onDestroyView()
    }

    private fun open(item: DetailItem) {
        val context = requireContext()
        // Series, topics, authors and courses open their detail screens by id; any other type,
        // such as video, opens full-screen from a source made from that id alone.
        when (item.type) {
            ContentType.series -> SeriesDetailsActivity.start(context, item.id)
            ContentType.topic -> TopicDetailsActivity.startWithId(context, item.id)
            ContentType.author -> AuthorDetailsActivity.start(context, item.id)
            ContentType.course -> CourseDetailsActivity.start(context, item.id)
            else -> FullscreenActivity.start(context, ContentItemFactory.create(listOf(item.id)))
        }
    }

    /**
     * Holds a fixed list of items; each bind looks up the row's views by id.
     */
    private inner class ItemsAdapter(private val items: List<DetailItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_section, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.title).text = item[ContentKeys.title]
            // A missing title or image arrives as "", because DetailItem.getString falls back to
            // it.
            ImageLoader.load(requireContext(), item[ContentKeys.image], holder.itemView.findViewById<ImageView>(R.id.thumbnail))
            // The listener is set again on every bind, so a recycled holder opens the item it now
            // shows.
            holder.itemView.setOnClickListener { open(item) }
        }
    }

    companion object {
        private const val SECTION = "section"

        /** Today lists the newest videos; each other section one kind of content. */
        fun contentTypeOf(section: String): String? = when (section) {
            Sections.today -> ContentType.video
            Sections.shows -> ContentType.series
            Sections.INSTANCE.recipes -> ContentType.topic
            Sections.tastemakers -> ContentType.author
            // Any other section gives null, and onViewCreated then skips loading.
            Sections.plus -> ContentType.course
            else -> null
        }

        /**
         * The section travels in the arguments Bundle, so it is still there when the system
         * recreates the fragment.
         */
        fun newInstance(section: String) = SectionFragment().apply { arguments = Bundle().apply { putString(SECTION, section) } }
    }
}
