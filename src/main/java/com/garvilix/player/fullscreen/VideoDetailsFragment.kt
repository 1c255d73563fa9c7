/*
 * Shows an item's title, subtitle and description from a DetailItem bundle passed as the
 * fragment's arguments. newInstance maps a content model to that bundle as a video, and
 * AdDetailsFragment reuses the layout with its own bundle.
 */
package com.garvilix.player.fullscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garvilix.player.R
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.content.ContentType
import com.garvilix.player.content.LessonMapper
import com.garvilix.player.legacy.ContentItem
import com.garvilix.player.model.DetailItem

/** The details panel of an item: title, subtitle and description. */
open class VideoDetailsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_video_details, container, false)
        // The arguments bundle is the item itself, as set by newInstance or a subclass's factory.
        val item = DetailItem(requireArguments())
        view.findViewById<TextView>(R.id.title).text = item[ContentKeys.title]
        view.findViewById<TextView>(R.id.subtitle).text = item[ContentKeys.subtitle]
        view.findViewById<TextView>(R.id.description).text = item[ContentKeys.description]
        return view
    }

    companion object {
        /**
         * The model is always mapped as a video, whatever its own type.
         */
        fun newInstance(video: ContentItem) =
            VideoDetailsFragment().apply { arguments = LessonMapper.map(video, ContentType.video).toBundle() }
    }
}
