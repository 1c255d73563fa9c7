/*
 * Tab listener that moves the search pager to the selected tab's position and shows the home tab
 * bar on every selection.
 */
package tv.vhx.search

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

class SearchTabSelectedListener(pager: ViewPager, private val fragment: SearchFragment) :
    TabLayout.ViewPagerOnTabSelectedListener(pager) {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        fragment.homeActivity?.showTabBar()
        tab?.let {
            fragment.searchViewPager?.currentItem = it.position
        }
    }
}
