/*
 * Runs the settings screen for the account, subscription, content locale, notifications and
 * support rows. onCreate binds the layout, wires each row's click handler and waits for the locale
 * list before it sets up the locale picker. On every resume, and after each action that changes
 * account state, refreshButtons reads AccountManager and chooses which rows are visible. Restoring
 * purchases goes from the billing inventory to AccountManager.restorePurchase and then to a result
 * dialog, with a progress dialog covering the work. The billing object is created in onCreate and
 * disposed in onDestroy, so its lifetime matches this activity's.
 */
package com.garvilix.player.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.TextView
import com.garvilix.player.R
import com.garvilix.player.analytics.AnalyticsEvents
import com.garvilix.player.analytics.AnalyticsTracker
import com.garvilix.player.analytics.AnalyticsUser
import com.garvilix.player.billing.Billing as BillingManager
import com.garvilix.player.billing.SkuIds
import com.garvilix.player.preferences.Preferences
import com.garvilix.player.notifications.NotificationSettings
import com.garvilix.player.http.ContentLocale
import com.garvilix.player.http.Subscription
import com.garvilix.player.legacy.ContentRepository
import com.garvilix.player.main.MainActivity
import com.garvilix.player.subscribe.SubscriptionPlanActivity
import com.garvilix.player.utils.Analytics
import com.garvilix.player.utils.NotificationSettingsNavigator
import com.garvilix.player.utils.BaseActivity
import com.garvilix.player.utils.ViewFinder
import com.garvilix.player.utils.ViewVisibility
import com.garvilix.player.widgets.SimplePreferenceButton
import com.garvilix.player.widgets.TogglePreferenceButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.jetbrains.anko.alert
import org.jetbrains.anko.email
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.toast

class SettingsActivity : BaseActivity() {

    /**
     * Each view is looked up through a delegate given this activity and an id from
     * activity_settings, so these properties are meant to be read only after setContentView in
     * onCreate.
     */
    val toolbar: Toolbar by ViewFinder.find(this, R.id.toolbar)
    val signInButton: SimplePreferenceButton by ViewFinder.find(this, R.id.sign_in)
    val emailButton: SimplePreferenceButton by ViewFinder.find(this, R.id.email)
    val subscriptionButton: SimplePreferenceButton by ViewFinder.find(this, R.id.subscription)
    val subscribeButton: SimplePreferenceButton by ViewFinder.find(this, R.id.subscribe)
    val logoutButton: SimplePreferenceButton by ViewFinder.find(this, R.id.logout)
    val restorePurchasesButton: SimplePreferenceButton by ViewFinder.find(this, R.id.restore_purchases)
    val contentLocaleButton: SimplePreferenceButton by ViewFinder.find(this, R.id.content_locale)
    val showNotificationsButton: SimplePreferenceButton by ViewFinder.find(this, R.id.show_notifications)
    val feedbackAndSupportButton: SimplePreferenceButton by ViewFinder.find(this, R.id.support)
    val testControls: View by ViewFinder.find(this, R.id.test_controls)
    val forceProductionServerSettingsButton: TogglePreferenceButton by ViewFinder.find(this, R.id.force_production_server_settings)

    /**
     * Assigned in onCreate and disposed in onDestroy; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billing: BillingManager

    companion object {
        private var TAG = "SettingsActivity"

        fun getTag(): String {
            return TAG
        }

        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // The test controls are hidden on every launch, and nothing here makes them visible again.
        testControls.visibility = View.GONE

        (findViewById(R.id.terms) as TextView).movementMethod = LinkMovementMethod.getInstance()
        (findViewById(R.id.privacy_policy) as TextView).movementMethod = LinkMovementMethod.getInstance()

        toolbar.title = getString(R.string.action_settings)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        // The back arrow starts MainActivity rather than calling finish, so going back always
        // lands on the main screen.
        toolbar.setNavigationOnClickListener{ MainActivity.launcher.start(this) }

        billing = BillingManager(this)

        signInButton.setOnClickListener {
            AuthorizeActivity.launcher.start(this, AuthorizeActivity.launcher.getDefaultTab())
        }
        subscribeButton.setOnClickListener { openSubscriptionPlans() }
        logoutButton.setOnClickListener { confirmLogout() }
        restorePurchasesButton.setOnClickListener { restorePurchases() }
        showNotificationsButton.setOnClickListener { openNotificationSettings() }
        feedbackAndSupportButton.setOnClickListener { sendSupportEmail() }

        // The locale row gets its click listener only after the locale list emits, and it gets it
        // again on each later emission; a failure only logs, so the row may never open a picker.
        Preferences.observeLocales()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(autoDispose())
            .subscribe(
                { showLocaleDialog(it) },
                { Log.e(getTag(), "Error initializing locale button", it) }
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        billing.dispose()
    }

    override fun onResume() {
        super.onResume()
        // The analytics user id is set again on each resume, so a sign-in or logout done in
        // another activity is reflected before further tracking.
        AnalyticsTracker.get().setUserId(AnalyticsUser.getUserId())
        // Refreshing here updates the rows when the user comes back from sign-in, subscription
        // plans or notification settings.
        refreshButtons()
    }

    /**
     * The dialog lists names in the same order as locales, so the tapped position is the index
     * passed to selectLocale.
     */
    fun showLocaleDialog(locales: List<ContentLocale>) {
        contentLocaleButton.setOnClickListener {
            alert {
                items(locales.map { it.name }) { _, index -> selectLocale(index) }
            }.show()
        }
    }

    /**
     * This re-subscribes to the locale list and applies the dialog index to the list it emits, for
     * example picking the second name uses it[1]. The saved preference, the video service locale,
     * the rows and analytics are updated on every emission.
     */
    fun selectLocale(index: Int) {
        Preferences.observeLocales()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(autoDisposeMain())
            .subscribe(
                {
                    val locale = it[index]

                    Preferences.setContentLocale(locale)

                    ContentRepository.VideoService.setLocale(locale)
                    refreshButtons()
                    Analytics.refresh()
                },
                { Log.e(getTag(), "Error selecting locale", it) }
            )
    }

    /**
     * Only NotificationToggleHandler calls this; the rows are refreshed after the setting is
     * written.
     */
    fun setNotificationsEnabled(enabled: Boolean) {
        NotificationSettings(this).setEnabled(enabled)
        refreshButtons()
    }

    fun openSubscriptionPlans() {
        AnalyticsTracker.get().track(AnalyticsEvents.settingsSubscribeClick())
        SubscriptionPlanActivity.start(this)
    }

    fun openNotificationSettings() {
        NotificationSettingsNavigator.open(this)
    }

    fun restorePurchases() {
        // Touching outside cannot cancel this dialog, so every result path below has to dismiss
        // it.
        val worker = progressDialog(R.string.work_in_progress)
        worker.setCanceledOnTouchOutside(false)
        worker.show()

        AnalyticsTracker.get().refresh()

        billing
            .queryInventory()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(autoDisposeOnStop())
            .subscribe(
                { inventory ->

                    val purchase =
                        when {
                            // The first owned SKU in this fixed order wins. For example, an
                            // inventory holding both yearly and legacy restores only yearly.
                            inventory.hasPurchase(SkuIds.monthly())   -> inventory.getPurchase(SkuIds.monthly())
                            inventory.hasPurchase(SkuIds.yearly())    -> inventory.getPurchase(SkuIds.yearly())
                            inventory.hasPurchase(SkuIds.vip())       -> inventory.getPurchase(SkuIds.vip())
                            inventory.hasPurchase(SkuIds.freeShipping()) -> inventory.getPurchase(SkuIds.freeShipping())
                            inventory.hasPurchase(SkuIds.classes())   -> inventory.getPurchase(SkuIds.classes())
                            inventory.hasPurchase(SkuIds.legacy())    -> inventory.getPurchase(SkuIds.legacy())
                            else                                         -> {
                                // When none of these SKUs is owned, the user sees the failure
                                // dialog and the progress dialog closes here. The null result then
                                // skips the server call below.
                                alert(R.string.restore_purchases_fail) {
                                    positiveButton(R.string.action_ok) {}
                                }.show()
                                worker.dismiss()
                                null
                            }
                        }

                    if (purchase != null) {

                        // The purchase goes to AccountManager, and its reply decides the message:
                        // Subscription.empty counts as a failed restore.
                        AccountManager
                            .restorePurchase(purchase)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(autoDispose())
                            .subscribe({ subscription ->
                                if (subscription == Subscription.empty) {
                                    alert(R.string.restore_purchases_fail) {
                                        positiveButton(R.string.action_ok) {}
                                    }.show()
                                } else {
                                    alert(R.string.restore_purchases_success) {
                                        positiveButton(R.string.action_ok) {}
                                    }.show()
                                }

                                // The progress dialog is dismissed after either message, and the
                                // rows are refreshed so the subscribe and restore rows match the
                                // new subscription state.
                                worker.dismiss()
                                refreshButtons()
                            }, {
                                // On a server error the failure is logged and the progress dialog
                                // closes, but no message is shown.
                                Log.e(getTag(), "Error restoring purchase", it)
                                worker.dismiss()
                            })
                    }

                },
                {
                    // An inventory query error is handled the same way: logged and dismissed with
                    // no dialog.
                    Log.e(getTag(), "Error restoring purchase", it)
                    worker.dismiss()
                }
            )
    }

    fun sendSupportEmail() {
        val address = getString(R.string.support_email)
        val subject = getString(R.string.support_email_subject)
        // The body is the support info, a newline, the prompt, then a blank line so the user
        // starts typing below the prompt.
        val body = "${SupportInfo.text()}\n${getString(R.string.support_email_prompt)}\n\n"

        // Anko's email builds a mailto intent and returns whether an app took it; that result is
        // not used here.
        this.email(address, subject, body)
    }

    fun confirmLogout() {
        alert(R.string.confirm_logout) {
            // Logout runs only on Yes. The rows are refreshed before the toast, so the screen
            // already shows the signed-out state.
            positiveButton(R.string.action_yes) {
                AccountManager.logout()
                refreshButtons()
                toast(R.string.logged_out)
            }
            negativeButton(R.string.action_no) {}
        }.show()
    }

    /**
     * Two independent checks pick the visible rows. A logged-in user sees email and logout instead
     * of sign-in; a subscriber sees the subscription row instead of subscribe and restore.
     */
    private fun refreshButtons() {
        if (AccountManager.isLoggedIn()) {
            ViewVisibility.show(emailButton)
            emailButton.setSummary(AccountManager.email())
            ViewVisibility.hide(signInButton)
            ViewVisibility.show(logoutButton)
        } else {
            ViewVisibility.hide(emailButton)
            ViewVisibility.show(signInButton)
            ViewVisibility.hide(logoutButton)
        }

        if (AccountManager.isSubscribed()) {
            ViewVisibility.show(subscriptionButton)
            ViewVisibility.hide(subscribeButton)
            ViewVisibility.hide(restorePurchasesButton)
        } else {
            ViewVisibility.hide(subscriptionButton)
            ViewVisibility.show(subscribeButton)
            ViewVisibility.show(restorePurchasesButton)
        }

        // The summary is set whether or not the row is visible, so it is already current when the
        // row appears.
        subscriptionButton.setSummary(AccountManager.subscriptionSummary())

        // The locale row summary shows the name of each locale this stream emits; every call adds
        // a new subscription.
        Preferences.observeContentLocale()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(autoDisposeMain())
            .subscribe {
                contentLocaleButton.setSummary(it.name)
            }

        // TODO should we be the one doing this?
        emailButton.updateDividerVisibility()
        // Dividers are updated after all visibility changes above, so each row works out its
        // divider from the final set of visible rows.
        signInButton.updateDividerVisibility()
        subscriptionButton.updateDividerVisibility()
        subscribeButton.updateDividerVisibility()
        logoutButton.updateDividerVisibility()
        restorePurchasesButton.updateDividerVisibility()
        showNotificationsButton.updateDividerVisibility()
        contentLocaleButton.updateDividerVisibility()
    }

    @Suppress("UNUSED")
    private class NotificationToggleHandler(
            private val activity: SettingsActivity
    ) : Consumer<Boolean> {
        /**
         * Passes each Boolean it receives to setNotificationsEnabled, which saves
         * NotificationSettings and then refreshes the rows.
         */
        override fun accept(it: Boolean) {
            activity.setNotificationsEnabled(it)
        }
    }

}
