/*
 * Shows the TV library's empty state: a title and a vertical list of action buttons chosen by
 * whether the user is logged in. onViewCreated picks the signed-in or signed-out setup, and each
 * one sets the title text and gives the RecyclerView a ButtonsAdapter built from Action objects. A
 * button click goes through actionsListener. That listener either switches the home activity to
 * the browse tab, checks Google Play purchases before opening the subscription screen in restore
 * mode, or opens the subscription screen directly. The hosting activity must be a TvHomeActivity.
 */
package tv.vhx.tv.browse.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.tv_library_emtpy_fragment.*

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.inflate
import tv.vhx.inapp.InAppManager
import tv.vhx.tv.browse.TvFullScreenDialog
import tv.vhx.tv.home.TvHomeActivity
import tv.vhx.tv.subscription.TvSubscriptionFragment
import tv.vhx.util.Branded
import tv.vhx.util.ui.theme.ThemeManager

class TvLibraryEmptyFragment: Fragment() {

    /**
     * Each Action pairs a label resource, an optional subscription launch mode and a layout
     * resource that also serves as the RecyclerView view type. Explore is the only action with a
     * null launch mode.
     */
    private sealed class Action(
            @StringRes private val stringResource: Int,
            val launchMode: TvSubscriptionFragment.LaunchMode?,
            val type: Int = TYPE_BUTTON_COLORED
    ) {
        object SignIn: Action(R.string.tv_sign_in, TvSubscriptionFragment.LaunchMode.SIGN_IN)
        object SignUp: Action(signUpButtonTitle, TvSubscriptionFragment.LaunchMode.SIGN_UP)
        object Explore: Action(R.string.tv_library_explore, null)
        object Restore: Action(R.string.tv_restore_google_play_purchase, TvSubscriptionFragment.LaunchMode.RESTORE, TYPE_BUTTON_FLAT)

        fun getButtonText(context: Context) = context.getString(stringResource)

        companion object {
            /**
             * These are layout ids used as view type ints, so onCreateViewHolder can inflate the
             * viewType it receives directly.
             */
            const val TYPE_BUTTON_COLORED = R.layout.tv_empty_list_button_colored
            const val TYPE_BUTTON_FLAT = R.layout.tv_empty_list_button_flat

            /**
             * The SignUp object reads this when it is first initialized, so its label stays fixed
             * after that. AVOD takes precedence over a free trial, and a free trial takes
             * precedence over the plain subscribe label.
             */
            val signUpButtonTitle: Int
                get() = when {
                    VHXApplication.preferences.isAVODEnabled() -> R.string.avod_create_free_account
                    Branded.hasFreeTrial -> R.string.subscription_item_1_title
                    else -> R.string.subscription_subscribe
                }
        }
    }

    fun getHomeActivity(): TvHomeActivity {
        // This cast throws if the fragment is detached or is hosted by any other activity type.
        return activity as TvHomeActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tv_library_emtpy_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (VHXApplication.preferences.isLoggedIn()) {
            setupSignedInViews()
        } else {
            setupSignedOutViews()
        }

        rv_buttons.layoutManager = LinearLayoutManager(context)
    }

    private fun setupSignedInViews() {
        empty_library_title.text = getString(R.string.tv_library_empty_my_list_signed_in_description)
        rv_buttons.adapter = ButtonsAdapter(listOf(Action.Explore), actionsListener)
    }

    private fun setupSignedOutViews() {
        empty_library_title.text = getString(R.string.tv_library_empty_my_list_signed_out_description)

        // SignUp is inserted at index 0 so it comes before sign-in. For example, if signInOnly is
        // false and hasRestoreButton is true, the list becomes SignUp, SignIn, Restore. If
        // signInOnly is true and there is no restore button, only SignIn remains.
        rv_buttons.adapter = ButtonsAdapter(mutableListOf<Action>(Action.SignIn).apply {
            if (!Branded.signInOnly) {
                add(0, Action.SignUp)
            }

            if (Branded.hasRestoreButton) {
                add(Action.Restore)
            }
        }, actionsListener)
    }

    private val actionsListener: (Action) -> Unit = { action ->
        val launchMode = action.launchMode
        if (launchMode == null) {
            // Actions without a launch mode lead to the explore tab
            this@TvLibraryEmptyFragment.getHomeActivity().navigateToTab(TvHomeActivity.BROWSE_TAB)
        } else {
            when(launchMode) {
                TvSubscriptionFragment.LaunchMode.RESTORE -> {
                    // If the subscription handler is null, the click does nothing. Only Completed
                    // results are handled, and any other result shows nothing. An empty purchase
                    // list opens the not-found dialog, while any purchases open the subscription
                    // screen in restore mode.
                    this@TvLibraryEmptyFragment.getHomeActivity().googlePlaySubscriptionHandler?.getPurchases { requestResult ->
                        if (requestResult is InAppManager.RequestResult.Completed) {
                            if (requestResult.value.isEmpty()) {
                                TvFullScreenDialog
                                        .newInstance("", VHXApplication.getString(R.string.subscription_not_found))
                                        .setupConfirmButton(R.string.info_dialog_dismiss, null)
                                        .show(childFragmentManager)
                            } else {
                                this@TvLibraryEmptyFragment.getHomeActivity().navigateToFragment(TvSubscriptionFragment.newInstance(launchMode))
                            }
                        }
                    }
                }
                else -> {
                    this@TvLibraryEmptyFragment.getHomeActivity().navigateToFragment(TvSubscriptionFragment.newInstance(launchMode))
                }
            }
        }
    }

    private class ButtonsAdapter(
            private val actions: List<Action>,
            private val actionListener: (Action) -> Unit
    ): RecyclerView.Adapter<ButtonsAdapter.ButtonViewHolder>() {

        class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            fun bind(action: Action, actionListener: (Action) -> Unit) {
                // The safe call means that a layout without R.id.button binds no text, focus or
                // click behaviour.
                itemView.findViewById<Button>(R.id.button)?.apply {
                    text = action.getButtonText(context)
                    // Colored buttons change their text colour only when they gain focus, using a
                    // text colour that ThemeManager derives from the accent colour. They keep that
                    // colour after losing focus. Flat buttons switch between white and white_60 on
                    // every focus change.
                    onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                        when (itemViewType) {
                            Action.TYPE_BUTTON_COLORED -> {
                                if (hasFocus) {
                                    val accentColor = VHXApplication.getColor(R.color.ias_button_color)
                                    setTextColor(ThemeManager.getButtonTextColor(accentColor))
                                }
                            }
                            Action.TYPE_BUTTON_FLAT -> {
                                if (hasFocus) {
                                    setTextColor(ContextCompat.getColor(context, R.color.white))
                                } else {
                                    setTextColor(ContextCompat.getColor(context, R.color.white_60))
                                }
                            }
                        }
                    }
                    // The listener captures the bound action, so rebinding a recycled holder
                    // replaces it with the new position's action.
                    setOnClickListener { actionListener(action) }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            return ButtonViewHolder(parent.inflate(viewType))
        }

        override fun getItemCount(): Int = actions.size

        /**
         * This returns the action's layout resource, which onCreateViewHolder then inflates as the
         * row view.
         */
        override fun getItemViewType(position: Int): Int = actions[position].type

        override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) = holder.bind(actions[position], actionListener)
    }
}
