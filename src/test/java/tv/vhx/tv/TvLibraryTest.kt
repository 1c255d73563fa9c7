/*
 * Library tab tests on TvHome against the server behind StandIn.url. They cover signing in through
 * the subscription flow, each customer's rows after sign-in, the error screen with retry, and the
 * signed-out empty state with its buttons. The helpers navigate to the tab, read whichever child
 * fragment fills library_container, and drive the sign-in screens by view id, waiting on the main
 * looper between steps. Each test builds its own TvHome.
 */
package tv.vhx.tv

import android.view.View
import android.widget.Button
import android.widget.EditText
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
import tv.vhx.api.RestClient
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.item.Item
import tv.vhx.tv.browse.TvFullScreenDialog
import tv.vhx.tv.browse.library.TvLibraryEmptyFragment
import tv.vhx.tv.browse.library.TvLibraryFragment
import tv.vhx.tv.browse.library.TvLibraryRowsFragment
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.tv.subscription.TvSubscriptionFragment
import tv.vhx.ui.subscription.TvIasActionView
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvLibraryTest {

    /**
     * Switches to the library tab and returns its fragment once it is on top.
     */
    private fun TvHome.library(): TvLibraryFragment {
        activity.navigateToTab(TvHomeActivity.LIBRARY_TAB)
        waitFor("library tab") { top is TvLibraryFragment }
        return top as TvLibraryFragment
    }

    /**
     * The child fragment in the library container: the empty state, the rows, or TvErrorFragment.
     */
    private fun TvLibraryFragment.shown() = childFragmentManager.findFragmentById(R.id.library_container)

    /** The rows shown, once there are [count]: each row's title and its cards' names. */
    private fun TvHome.rows(library: TvLibraryFragment, count: Int): List<List<String?>> {
        // Waits for the exact row count, so rows still loading are never read.
        waitFor("$count rows") { (library.shown() as? TvLibraryRowsFragment)?.adapter?.size() == count }
        val rows = (library.shown() as TvLibraryRowsFragment).adapter
        // Each row reads as its header name followed by the names of its items.
        return (0 until rows.size()).map { i -> (rows.get(i) as ListRow).let { row -> listOf(row.headerItem.name) + (0 until row.adapter.size()).map { (row.adapter.get(it) as Item).name } } }
    }

    /** From the signed-out library: Sign in, e-mail and password, then the success step's button closes the flow. */
    private fun TvHome.signInFromTheLibrary(library: TvLibraryFragment, email: String, password: String) {
        waitFor("empty state") { library.shown() is TvLibraryEmptyFragment && library.shown()!!.view != null }
        // Button 1 is "Sign in", as the button list in the signed-out test shows.
        library.shown()!!.requireView().findViewById<RecyclerView>(R.id.rv_buttons).getChildAt(1).findViewById<Button>(R.id.button).performClick()
        // Waits until the subscription flow is on top and its password option has been inflated.
        waitFor("flow") { top is TvSubscriptionFragment && top.view?.findViewById<View>(R.id.password_button) != null }
        val flow = top.requireView()
        flow.findViewById<View>(R.id.password_button).performClick()
        // The form counts as shown only once the email field is visible.
        waitFor("form") { flow.findViewById<View>(R.id.signin_email)?.isShown == true }
        flow.findViewById<TvIasActionView>(R.id.signin_email).findViewById<EditText>(R.id.input).setText(email)
        flow.findViewById<TvIasActionView>(R.id.signin_password).findViewById<EditText>(R.id.input).setText(password)
        flow.findViewById<View>(R.id.signin_continue).performClick()
        // The start-watching button appears on the success step only after the credentials are
        // accepted.
        waitFor("signed in") { flow.findViewById<View>(R.id.start_watching)?.isShown == true }
        flow.findViewById<View>(R.id.start_watching).performClick()
        // Closing the flow leaves the same library fragment instance on top.
        waitFor("flow closed") { top === library }
    }

    @Test fun signingInThroughTheFlowShowsThatCustomersOwnListsAsSoonAsItCloses() {
        val home = TvHome()
        val library = home.library()
        home.signInFromTheLibrary(library, "ann@example.com", "secret-ann")
        // The second customer below sees different rows and fewer of them, so each signed-in
        // customer gets their own lists.
        assertEquals(listOf(listOf("Continue watching", "Pancakes", "Chicken stir-fry"), listOf("My list", "Chocolate cake", "Soups"),
                listOf("Purchases", "Sunday live bake")), home.rows(library, 3))

        // Signing out restarts the home.
        home.activity.signOut()
        // The old activity is driven to destroyed before a fresh TvHome is built.
        home.controller.pause().stop().destroy()
        val again = TvHome()
        val bobs = again.library()
        again.signInFromTheLibrary(bobs, "bob@example.com", "secret-bob")
        // Two rows here: this customer has no purchases row.
        assertEquals(listOf(listOf("Continue watching", "Onion soup"), listOf("My list", "Cheesecake", "Lemon cake")), again.rows(bobs, 2))
    }

    @Test fun libraryErrorShowsRetryWhichLoadsTheRows() {
        // Signed in as Ann at the stand-in, as the e-mail sign-in does.
        val signIn = URL("${StandIn.url}/customers/authenticate").openConnection() as HttpURLConnection
        signIn.requestMethod = "POST"
        signIn.doOutput = true
        signIn.outputStream.use { it.write("""{"email": "ann@example.com", "password": "secret-ann"}""".toByteArray()) }
        // Stores the token returned by the authenticate call, so the app starts signed in without
        // the flow.
        VHXApplication.preferences.privateOAuthToken = RestClient.gson.fromJson(signIn.inputStream.reader(), OAuthToken::class.java)
        // A base URL with a path nothing answers: every product API request gets 404.
        val standIn = StandIn.url
        System.setProperty("app.host", "$standIn/offline")
        val home = TvHome()
        // The tab is opened inside the try, so its first requests hit the failing path; the host
        // is restored before the retry.
        val library = try { home.library().also { l -> home.waitFor("error") { l.shown() is TvErrorFragment } } }
                finally { System.setProperty("app.host", standIn) }

        library.shown()!!.requireView().findViewById<Button>(R.id.retryButton).performClick()
        // The retry loads the three rows this signed-in customer has.
        home.waitFor("rows after retry") { (library.shown() as? TvLibraryRowsFragment)?.adapter?.size() == 3 }
    }

    @Test fun signedOutLibraryOffersSignUpSignInRestoreAndRestoreWithoutPurchaseSaysNotFound() {
        val home = TvHome()
        val library = home.library()
        home.waitFor("empty state") { library.shown()?.view != null }
        val empty = library.shown() as TvLibraryEmptyFragment
        // Signed out, the empty state shows the signed-out description as its title.
        assertEquals(empty.getString(R.string.tv_library_empty_my_list_signed_out_description), empty.requireView().findViewById<TextView>(R.id.empty_library_title).text)
        val buttons = empty.requireView().findViewById<RecyclerView>(R.id.rv_buttons)
        fun button(i: Int) = buttons.getChildAt(i).findViewById<Button>(R.id.button)
        assertEquals(listOf("Start your free trial", "Sign in", "Restore a Google Play purchase"), (0 until buttons.childCount).map { button(it).text.toString() })

        // Button 2 restores a store purchase; with none, a full-screen dialog says nothing was
        // found.
        button(2).performClick()
        home.waitFor("not found") { empty.childFragmentManager.findFragmentByTag(TvFullScreenDialog::class.java.name)?.view != null }
        assertEquals(empty.getString(R.string.subscription_not_found),
                empty.childFragmentManager.findFragmentByTag(TvFullScreenDialog::class.java.name)!!.requireView().findViewById<TextView>(R.id.title).text)

        // Button 0 starts the sign-up flow.
        button(0).performClick()
        home.waitFor("sign-up flow") { home.top is TvSubscriptionFragment }
    }
}
