package com.garvilix.player.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

/** The home pages: one per section of the content locale. */
class SectionsPagerAdapter(private val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var pages: List<String> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** The position of the page, or POSITION_NONE when there is no such page. */
    fun positionOf(page: String): Int = pages.indexOf(page).takeIf { it >= 0 } ?: PagerAdapter.POSITION_NONE

    override fun getCount() = pages.size

    override fun getItem(position: Int): Fragment = SectionFragment.newInstance(pages[position])

    override fun getPageTitle(position: Int): CharSequence = pages[position]
}
