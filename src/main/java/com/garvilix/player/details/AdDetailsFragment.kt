package com.garvilix.player.details

import com.garvilix.player.fullscreen.VideoDetailsFragment
import com.garvilix.player.model.DetailItem

/** The details panel of an ad item. */
class AdDetailsFragment : VideoDetailsFragment() {
    companion object {
        fun newInstance(item: DetailItem) = AdDetailsFragment().apply { arguments = item.toBundle() }
    }
}
