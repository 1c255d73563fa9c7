/*
 * A pager page that plays its item on the activity's shared video player whenever the pager
 * reports it shown. It listens for page changes only while its view exists. On creation it starts
 * at once if it is already current. newInstance stores its position and item in the arguments, so
 * both survive recreation.
 */
package com.garvilix.player.fullscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garvilix.player.R
import com.garvilix.player.model.DetailItem

/** A page of the full-screen pager: plays its item while it is the current page. */
class FullscreenPageFragment : Fragment(), FullscreenPage, PageListener {
    /**
     * The fragment must be attached to an activity that implements PageListenerHost, or this cast
     * fails.
     */
    private val host get() = activity as PageListenerHost

    override fun position() = requireArguments().getInt(POSITION)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_fullscreen_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        host.addPageListener(this)
        // A page whose view is made while it is already current gets no later show event, so it
        // starts itself here.
        if (host.isCurrentPage(this)) onPageShown(position())
    }

    override fun onDestroyView() {
        host.removePageListener(this)
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // The player is shared by all pages, so only the current page may pause it when the screen
        // stops.
        if (host.isCurrentPage(this)) (activity as PlayerHost).videoPlayer.pause()
    }

    override fun onPageShown(position: Int) {
        // Every page hears every show event; only the page at the shown position loads its item.
        if (position == position()) {
            // newInstance always puts this bundle, so it is present.
            val item = DetailItem(requireArguments().getBundle(ITEM)!!)
            (activity as PlayerHost).videoPlayer.load(item, requireView().findViewById<TextureView>(R.id.video))
        }
    }

    override fun onPageHidden(position: Int) {
    }

    companion object {
        private const val POSITION = "position"
        private const val ITEM = "item"

        fun newInstance(position: Int, item: DetailItem) = FullscreenPageFragment().apply {
            arguments = Bundle().apply {
                putInt(POSITION, position)
                putBundle(ITEM, item.toBundle())
            }
        }
    }
}
