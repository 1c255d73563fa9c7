package tv.vhx.tv

import android.widget.Button
import android.widget.TextView
import androidx.leanback.widget.ListRow
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandIn
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.item.Item
import tv.vhx.tv.browse.TvFullScreenDialog
import tv.vhx.tv.browse.library.TvLibraryEmptyFragment
import tv.vhx.tv.browse.library.TvLibraryFragment
import tv.vhx.tv.browse.library.TvLibraryRowsFragment
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.tv.subscription.TvSubscriptionFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvLibraryTest {

    private fun TvHome.library(): TvLibraryFragment {
        activity.navigateToTab(TvHomeActivity.LIBRARY_TAB)
        waitFor("library tab") { top is TvLibraryFragment }
        return top as TvLibraryFragment
    }

    private fun TvLibraryFragment.shown() = childFragmentManager.findFragmentById(R.id.library_container)

    @Test fun signedInLibraryShowsContinueWatchingMyListAndPurchasesRows() {
        VHXApplication.preferences.privateOAuthToken = OAuthToken()
        val home = TvHome()
        val library = home.library()
        home.waitFor("rows") { (library.shown() as? TvLibraryRowsFragment)?.adapter?.size() == 3 }

        val rows = (library.shown() as TvLibraryRowsFragment).adapter
        assertEquals(listOf(listOf("Continue watching", "Pancakes", "Chicken stir-fry"), listOf("My list", "Chocolate cake", "Soups"),
                listOf("Purchases", "Sunday live bake")),
                (0 until rows.size()).map { i -> (rows.get(i) as ListRow).let { row -> listOf(row.headerItem.name) + (0 until row.adapter.size()).map { (row.adapter.get(it) as Item).name } } })
    }

    @Test fun libraryErrorShowsRetryWhichLoadsTheRows() {
        VHXApplication.preferences.privateOAuthToken = OAuthToken()
        // A base URL with a path nothing answers: every product API request gets 404.
        val standIn = StandIn.url
        System.setProperty("app.host", "$standIn/offline")
        val home = TvHome()
        val library = try { home.library().also { l -> home.waitFor("error") { l.shown() is TvErrorFragment } } }
                finally { System.setProperty("app.host", standIn) }

        library.shown()!!.requireView().findViewById<Button>(R.id.retryButton).performClick()
        home.waitFor("rows after retry") { (library.shown() as? TvLibraryRowsFragment)?.adapter?.size() == 3 }
    }

    @Test fun signedOutLibraryOffersSignUpSignInRestoreAndRestoreWithoutPurchaseSaysNotFound() {
        val home = TvHome()
        val library = home.library()
        home.waitFor("empty state") { library.shown()?.view != null }
        val empty = library.shown() as TvLibraryEmptyFragment
        assertEquals(empty.getString(R.string.tv_library_empty_my_list_signed_out_description), empty.requireView().findViewById<TextView>(R.id.empty_library_title).text)
        val buttons = empty.requireView().findViewById<RecyclerView>(R.id.rv_buttons)
        fun button(i: Int) = buttons.getChildAt(i).findViewById<Button>(R.id.button)
        assertEquals(listOf("Start your free trial", "Sign in", "Restore a Google Play purchase"), (0 until buttons.childCount).map { button(it).text.toString() })

        button(2).performClick()
        home.waitFor("not found") { empty.childFragmentManager.findFragmentByTag(TvFullScreenDialog::class.java.name)?.view != null }
        assertEquals(empty.getString(R.string.subscription_not_found),
                empty.childFragmentManager.findFragmentByTag(TvFullScreenDialog::class.java.name)!!.requireView().findViewById<TextView>(R.id.title).text)

        button(0).performClick()
        home.waitFor("sign-up flow") { home.top is TvSubscriptionFragment }
    }
}
