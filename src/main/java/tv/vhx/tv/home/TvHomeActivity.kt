package tv.vhx.tv.home

import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.PageRow
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.inapp.GooglePlaySubscriptionHandler
import tv.vhx.tv.TvBaseFragment
import tv.vhx.tv.browse.explore.TvBrowseFragment
import tv.vhx.tv.browse.library.TvLibraryFragment
import tv.vhx.tv.browse.search.TvSearchFragment
import tv.vhx.tv.browse.settings.TvSettingsFragment

/**
 * The TV app's home: a leanback browse screen whose tabs (headers) are the browse, search and settings
 * pages. Other screens are put over it with navigateToFragment; back returns from them.
 */
class TvHomeActivity : FragmentActivity() {

    /** The store's subscription plans and purchases, for the sign-in / subscription flow. */
    val googlePlaySubscriptionHandler: GooglePlaySubscriptionHandler? by lazy { GooglePlaySubscriptionHandler(this) }

    private val browseFragment get() = supportFragmentManager.findFragmentByTag(BROWSE_TAG) as BrowseSupportFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, BrowseSupportFragment(), BROWSE_TAG).commitNow()
        }
        browseFragment.apply {
            title = getString(R.string.app_name)
            headersState = BrowseSupportFragment.HEADERS_ENABLED
            mainFragmentRegistry.registerFragment(PageRow::class.java, TabFactory())
            adapter = ArrayObjectAdapter(ListRowPresenter()).apply {
                TABS.forEach { (id, title) -> add(PageRow(HeaderItem(id, getString(title)))) }
            }
        }
    }

    private class TabFactory : BrowseSupportFragment.FragmentFactory<Fragment>() {
        override fun createFragment(row: Any?): Fragment = when ((row as PageRow).headerItem.id) {
            LIBRARY_TAB -> TvLibraryFragment()
            SEARCH_TAB -> TvSearchFragment()
            SETTINGS_TAB -> TvSettingsFragment()
            else -> TvBrowseFragment()
        }
    }

    /** Shows the tab with the given id. */
    fun navigateToTab(tabId: Long) {
        browseFragment.setSelectedPosition(TABS.indexOfFirst { it.first == tabId })
    }

    /** Puts the fragment over the current screen (tagged with its class name), which is hidden and paused; back returns and resumes it. */
    fun navigateToFragment(fragment: Fragment) {
        val name = fragment.javaClass.name
        supportFragmentManager.beginTransaction().apply {
            supportFragmentManager.fragments.lastOrNull { it.id == android.R.id.content && it.isVisible }?.let { hide(it); setMaxLifecycle(it, Lifecycle.State.STARTED) }
            add(android.R.id.content, fragment, name)
            addToBackStack(name)
        }.commit()
    }

    fun signOut() {
        VHXApplication.signOut()
        VHXApplication.restart(this)
    }

    override fun onBackPressed() {
        val top = supportFragmentManager.fragments.lastOrNull { it.id == android.R.id.content && it.isVisible }
        if ((top as? TvBaseFragment)?.onBackPressed() == true) return
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if ((browseFragment.mainFragment as? TvSearchFragment)?.onKeyDown(keyCode, event) == true) return true
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        private const val BROWSE_TAG = "browse"
        const val BROWSE_TAB = 1L
        const val LIBRARY_TAB = 2L
        const val SEARCH_TAB = 3L
        const val SETTINGS_TAB = 4L

        /** The tabs in order: id and title. */
        private val TABS = listOf(BROWSE_TAB to R.string.tv_tab_browse, LIBRARY_TAB to R.string.tv_tab_library, SEARCH_TAB to R.string.tv_tab_search, SETTINGS_TAB to R.string.tv_tab_settings)
    }
}
