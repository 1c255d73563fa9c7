/*
 * Shows the settings actions as a single-row leanback grid and handles clicks on them. The nested
 * Adapter supplies the Action objects, and TvSettingsCardPresenter renders them. onItemClicked
 * opens a full-screen dialog, navigates the home activity to another fragment, or asks the user to
 * confirm sign-out. The sign-out dialog reports back through onActivityResult, which signs out and
 * restarts the app. Cards are rebound on resume and after sign-out, so the authentication card
 * always reflects the current login state.
 */
package tv.vhx.tv.browse.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridPresenter
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.tv.browse.TvFullScreenDialog
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.tv.subscription.TvSubscriptionFragment
import tv.vhx.util.Branded

class TvSettingsGridFragment : VerticalGridSupportFragment(), OnItemViewClickedListener {

    /**
     * Null when the fragment is detached or hosted by another activity type; in that case
     * navigation clicks do nothing.
     */
    private val homeActivity get() = activity as? TvHomeActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter must be set before the presenter, because its size fixes the column count.
        adapter = Adapter()
        // Cards zoom slightly on focus; one column per action puts every card in a single row (3, or
        // 4 with QA settings).
        gridPresenter = VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false).also {
            it.numberOfColumns = adapter.size()
        }
        onItemViewClickedListener = this
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every card so the Authentication card switches between its sign-in title and the
        // sign-out email text after the login state changes elsewhere.
        adapter?.notifyItemRangeChanged(0, adapter.size())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Sign-out confirmed: sign out and restart the app
            TvFullScreenDialog.SIGN_OUT_CODE ->
                if (resultCode == TvFullScreenDialog.CODE_CONFIRM) {
                    VHXApplication.signOut()
                    activity?.apply {
                        VHXApplication.restart(this)
                    } ?: run {
                        adapter.notifyItemRangeChanged(0, adapter.size())
                    }
                }
        }
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        when (item as Adapter.Action) {
            Adapter.Action.Authentication -> {
                // Logged in: ask for sign-out confirmation, passing this fragment, whose
                // onActivityResult handles SIGN_OUT_CODE.
                if (VHXApplication.preferences.isLoggedIn) {
                    fragmentManager?.apply {
                        TvFullScreenDialog.newInstanceForSignOut(this@TvSettingsGridFragment).show(this)
                    }
                } else {
                    homeActivity?.navigateToFragment(
                            TvSubscriptionFragment.newInstance(if (Branded.signInOnly && !Branded.hasRestoreButton) {
                                TvSubscriptionFragment.LaunchMode.SIGN_IN
                            } else {
                                TvSubscriptionFragment.LaunchMode.START
                            })
                    )
                }
            }
            Adapter.Action.Info -> {
                fragmentManager?.apply {
                    TvFullScreenDialog.newInstance(
                            getString(R.string.tv_settings_info_header),
                            "${Branded.termsOfServiceUrl}\n${Branded.privacyPolicyUrl}".replace("http.*://".toRegex(), "")
                    ).show(this)
                }
            }
            Adapter.Action.Support -> {
                fragmentManager?.apply {
                    TvFullScreenDialog.newInstance(
                            getString(R.string.tv_settings_support_header),
                            "${Branded.helpUrl}\n${Branded.supportEmail}".replace("http.*://".toRegex(), "")
                    ).show(this)
                }
            }
            Adapter.Action.QaSettings ->
                homeActivity?.navigateToFragment(TvQaSettingsFragment())
        }
    }

    /**
     * Holds an ordered list of settings actions. The order here is the left-to-right card order,
     * and the list's size sets the grid's column count.
     */
    class Adapter : ObjectAdapter(TvSettingsCardPresenter()) {
        private var dataSet = arrayOf(
                Action.Authentication,
                Action.Info,
                Action.Support
        )

        override fun size(): Int {
            return dataSet.size
        }

        override fun get(position: Int): Action {
            return dataSet[position]
        }

        /**
         * Runs after dataSet's initializer, so QaSettings is appended as the last card, giving
         * four cards when the app uses the QA server.
         */
        init {
            if (VHXApplication.isUsingQaServer) {
                dataSet += Action.QaSettings
            }
        }

        /**
         * Each action carries a title string and an icon drawable, both chosen once when the
         * object is first used. The Authentication title depends on the brand's sign-in-only flag.
         * Below API 24 (N), the first three actions use PNG icons instead of their default
         * drawables.
         */
        sealed class Action(@StringRes val titleRes: Int, @DrawableRes val drawableRes: Int) {
            object Authentication : Action(
                    if (Branded.signInOnly) R.string.tv_settings_authenticate_sign_in_only else R.string.tv_settings_authenticate,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) R.drawable.ic_settings_profile else R.drawable.ic_settings_profile_png
            )
            object Info : Action(R.string.tv_settings_legal_info,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) R.drawable.ic_settings_legal_info else R.drawable.ic_settings_legal_info_png
            )
            object Support : Action(R.string.tv_settings_support,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) R.drawable.ic_settings_support else R.drawable.ic_settings_support_png
            )
            object QaSettings : Action(R.string.qa_settings, R.drawable.ic_settings)
        }
    }
}
