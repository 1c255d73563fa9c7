/*
 * Plugs a fragment into the Leanback browse screen with scaling turned off.
 */
package tv.vhx.tv.browse

import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment

class NoScaleMainFragmentAdapter<T: Fragment>(fragment: T) : BrowseSupportFragment.MainFragmentAdapter<T>(fragment) {

    override fun isScalingEnabled(): Boolean = false

}
