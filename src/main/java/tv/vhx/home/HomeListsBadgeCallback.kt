/*
 * Shows or hides the notification badge on one home tab bar item each time it is invoked with
 * whether any lists exist; the badge stays hidden while the lists screen is on its offline tab.
 */
package tv.vhx.home

import android.os.Bundle

import tv.vhx.lists.ListsFragment
import tv.vhx.lists.ListsPagerAdapter

internal class HomeListsBadgeCallback(
    private val bar: HomeTabBar,
    private val item: HomeTabBar.HomeTabBarItem,
    private val activity: HomeActivity,
    private val savedInstanceState: Bundle?
) : Function1<Boolean, Unit> {

    override fun invoke(hasLists: Boolean) {
        val fragment = activity.visibleTabFragment as? ListsFragment
        // If the visible tab is not a ListsFragment, the null index never equals the offline
        // index, so the badge follows hasLists alone.
        val isOfflineTab = fragment?.selectedTabIndex == ListsPagerAdapter.Tab.OFFLINE.index
        val showBadge = !isOfflineTab && hasLists
        if (showBadge) {
            bar.showNotificationBadge(item)
        } else {
            bar.hideNotificationBadge(item)
        }
    }
}
