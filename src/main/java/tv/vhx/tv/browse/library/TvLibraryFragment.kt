/*
 * Shows the library screen as a page of a leanback browse fragment, swapping one child fragment
 * inside library_container: the rows list, an empty state or an error view. The view model is
 * shared at activity scope, and its networkState and listsFetched LiveData drive each swap. Each
 * resume triggers a refresh, and the observers registered in onViewCreated react to its results.
 */
package tv.vhx.tv.browse.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.extension.removeErrorFragment
import tv.vhx.extension.showErrorFragment
import tv.vhx.tv.browse.NoScaleMainFragmentAdapter
import tv.vhx.util.NetworkState

class TvLibraryFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * The TV browse fragment adapter, but one that does not scale.
     */
    private val fragmentAdapter by lazy { NoScaleMainFragmentAdapter(this) }

    /**
     * The ViewModel for this fragment.
     */
    internal lateinit var model: TvLibraryViewModel

    /**
     * The Fragment for displaying content.
     */
    internal lateinit var rowsFragment: TvLibraryRowsFragment

    /**
     * The Fragment for displaying an empty state.
     */
    private val emptyFragment by lazy { TvLibraryEmptyFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.also {
            // Scoped to the activity, so other fragments of the same activity get this same view
            // model instance.
            model = ViewModelProviders.of(it).get(TvLibraryViewModel::class.java)
        }
        rowsFragment = TvLibraryRowsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tv_library_fragment, container, false)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // An empty fragment still attached after restore would make the listsFetched observer skip
        // every later replacement, so it is removed here.
        if (emptyFragment.isAdded) {
            childFragmentManager
                .beginTransaction()
                .remove(emptyFragment)
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()

        // Refreshing on every resume reloads the lists; the outcome reaches the screen only
        // through the observers below.
        model.refresh()
        AnalyticsClient.onView(AnalyticsClient.View.USER_LISTS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model.networkState.observe(viewLifecycleOwner, Observer { state ->
            when (state?.status) {
                NetworkState.Status.SUCCESS -> {
                    removeErrorFragment(rowsFragment)
                }

                NetworkState.Status.FAILED -> {
                    showErrorFragment(
                        container = R.id.library_container,
                        action = {
                            model.refresh()
                        }
                    )
                }
                else -> Unit
            }
        })

        model.listsFetched.observe(viewLifecycleOwner, Observer { hasFetched ->
            val fragment = when {
                // Checked in order: logged out always shows empty; then any content shows rows;
                // then nothing changes until fetched or while empty is shown. For example, logged
                // in, no lists, fetched, empty not yet added, gives the empty fragment.
                VHXApplication.preferences.isLoggedIn.not() -> emptyFragment
                model.isEmpty().not() -> rowsFragment
                hasFetched.not() || emptyFragment.isAdded -> null
                else -> emptyFragment
            }

            // Replace for whichever fragment applies
            fragment?.also {
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.library_container, it)
                    .commit()

                // The loading overlay is hidden only once some fragment has been chosen.
                requireView().findViewById<View>(R.id.loadingOverlay)?.visibility = View.INVISIBLE
            }
        })

        // Tells the browse host this page's view is ready.
        fragmentAdapter.fragmentHost.notifyViewCreated(fragmentAdapter)
        AnalyticsClient.sendViewEvent(AnalyticsClient.View.USER_LISTS)
    }

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> = fragmentAdapter

}
