package com.garvilix.player.fullscreen

import androidx.fragment.app.Fragment
import com.garvilix.player.content.ContentType
import com.garvilix.player.content.LessonMapper
import com.garvilix.player.details.AdDetailsFragment
import com.garvilix.player.legacy.AdUnit
import com.garvilix.player.legacy.ContentItem

/** The details panel for a content model: an ad's, else a video's. */
class DetailsFragmentFactory {
    companion object {
        fun newInstance(item: ContentItem): Fragment =
            if (item is AdUnit) AdDetailsFragment.newInstance(LessonMapper.map(item, ContentType.adUnit)) else VideoDetailsFragment.newInstance(item)
    }
}
