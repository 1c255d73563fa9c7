/*
 * A settings page shown as a main fragment inside a leanback BrowseSupportFragment. It hands the
 * browse fragment a NoScaleMainFragmentAdapter, inflates a layout that displays the app version,
 * and reports analytics for the settings view.
 */
package tv.vhx.tv.browse.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.tv.browse.NoScaleMainFragmentAdapter

class TvSettingsFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {
    private val fragmentAdapter: NoScaleMainFragmentAdapter<TvSettingsFragment> by lazy {
        NoScaleMainFragmentAdapter(this)
    }

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> = fragmentAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tv_settings_fragment, container, false).apply {
            findViewById<TextView>(R.id.version).text = VHXApplication.version
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tells the hosting browse fragment that this page's view is ready; it relies on the host
        // having been attached to the adapter handed out by getMainFragmentAdapter.
        fragmentAdapter.fragmentHost.notifyViewCreated(fragmentAdapter)
        // Sent once per view creation, whereas onResume reports the view on every resume,
        // including returns from other screens.
        AnalyticsClient.sendViewEvent(AnalyticsClient.View.SETTINGS)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsClient.onView(AnalyticsClient.View.SETTINGS)
    }
}
