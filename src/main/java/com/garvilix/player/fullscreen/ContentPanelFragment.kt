package com.garvilix.player.fullscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garvilix.player.R
import com.garvilix.player.content.ContentKeys
import com.garvilix.player.model.DetailItem
import com.garvilix.player.utils.ViewVisibility

/** The panel over the playing item: its title and subtitle, under a label that tells the kind of panel. */
open class ContentPanelFragment : Fragment() {
    /** The label above the title; none on this panel. */
    protected open val label = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_content_panel, container, false)
        val item = DetailItem(requireArguments())
        view.findViewById<TextView>(R.id.title).text = item[ContentKeys.title]
        view.findViewById<TextView>(R.id.subtitle).text = item[ContentKeys.subtitle]
        view.findViewById<TextView>(R.id.label).let {
            it.visibility = ViewVisibility.visibleOrGone(label != 0)
            if (label != 0) it.setText(label)
        }
        return view
    }

    companion object {
        fun newInstance(item: DetailItem) = ContentPanelFragment().apply { arguments = item.toBundle() }
    }
}

/** The panel over an ad. */
class AdContentPanelFragment : ContentPanelFragment() {
    override val label = R.string.player_sponsored

    companion object {
        fun newInstance(item: DetailItem) = AdContentPanelFragment().apply { arguments = item.toBundle() }
    }
}

/** The panel over an item played among the videos of a set (a series, an author, a topic). */
class AlternateContentPanelFragment : ContentPanelFragment() {
    override val label = R.string.player_from_the_collection

    companion object {
        fun newInstance(item: DetailItem) = AlternateContentPanelFragment().apply { arguments = item.toBundle() }
    }
}
