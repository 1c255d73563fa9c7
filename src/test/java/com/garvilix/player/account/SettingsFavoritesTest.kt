/*
 * Drives the settings and saved-videos screens under Robolectric. Each test starts signed out,
 * with settings loaded and no owned store purchases, and signs in by registering a new random
 * account. The tests cover which settings rows show in each account state, logging out through a
 * confirmation dialog, and restoring with and without an owned store purchase. They also cover
 * picking the content locale, the support e-mail intent, and the saved-videos list, including a
 * tap that opens the player and a refused content token.
 */
package com.garvilix.player.account

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvilix.player.R
import com.garvilix.player.billing.Billing
import com.garvilix.player.billing.Purchase
import com.garvilix.player.http.TmApiHelper
import com.garvilix.player.preferences.Preferences
import com.garvilix.player.widgets.SimplePreferenceButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import com.garvilix.player.fullscreen.FullscreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.AccountApi
import standin.StandIn
import standin.close
import standin.openStarted
import standin.waitFor
import java.util.UUID

/** P13 settings and P14 saved videos, against the stand-in account API and content, with the unpaid store. */
@RunWith(RobolectricTestRunner::class)
class SettingsFavoritesTest {
    /**
     * Runs before each test, so a signed-in user or owned purchases left by an earlier test do not
     * carry into the next one.
     */
    @Before fun signedOutWithSettings() {
        StandIn.url
        SettingsLoader().load().blockingFirst()
        AccountManager.user = null
        Billing.owned.clear()
    }

    /**
     * Registers with a random e-mail address, so each call makes a new account.
     */
    private fun signIn() {
        AccountManager.user = TmApiHelper().register("cook-${UUID.randomUUID()}@example.com", "secret").blockingFirst().content
    }

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Lists the visible account rows in this fixed order, so that assertions compare both which
     * rows show and their order.
     */
    private fun SettingsActivity.shown() = listOf(R.id.sign_in, R.id.email, R.id.subscription, R.id.subscribe, R.id.logout, R.id.restore_purchases)
        .filter { findViewById<View>(it).visibility == View.VISIBLE }

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog()

    /** Restores, then gives the answer shown once the progress dialog is gone. */
    private fun restore(settings: SettingsActivity): String {
        // Resetting means latestDialog can only return dialogs shown by this restore.
        ShadowAlertDialog.reset()
        settings.restorePurchasesButton.performClick()
        // The first dialog is the progress dialog. Waiting until a different dialog is the latest,
        // then checking that the first one is no longer showing, confirms the answer appeared
        // after the work ended.
        val worker = latestDialog()
        waitFor { latestDialog() !== worker }
        assertFalse(worker.isShowing)
        return shadowOf(latestDialog()).message.toString()
    }

    @Test fun rowsFollowTheAccountStateAndLogOutAfterConfirming() {
        val signedOutScreen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val signedOut = signedOutScreen.get()
        assertEquals(listOf(R.id.sign_in, R.id.subscribe, R.id.restore_purchases), signedOut.shown())
        signedOut.signInButton.performClick()
        val signInScreen = signedOutScreen.openStarted<AuthorizeActivity>()
        // The sign-in screen must open on starting page 1; the default of 0 would mean the extra
        // was missing.
        assertEquals(1, signInScreen.get().intent.getIntExtra(AuthorizeActivity.getStartingPageKey(), 0))
        signInScreen.close(signedOutScreen)

        signIn()
        val token = "t-${UUID.randomUUID()}"
        // The account API is told this store token is a yearly purchase, so verifyPurchase gives
        // the user a yearly subscription before the screen is built.
        AccountApi.storePurchases[token] = "yearly"
        AccountManager.verifyPurchase(token).blockingFirst()
        val signedIn = settings()
        assertEquals(listOf(R.id.email, R.id.subscription, R.id.logout), signedIn.shown())
        assertEquals(AccountManager.email(), signedIn.emailButton.summary)
        assertTrue(signedIn.subscriptionButton.summary.startsWith("yearly plan, renews "))

        signedIn.logoutButton.performClick()
        // Confirms the logout dialog, then idles the main looper so the posted logout work and its
        // toast run.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("You are logged out.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(R.id.sign_in, R.id.subscribe, R.id.restore_purchases), signedIn.shown())
    }

    @Test fun restoreFailsWithTheUnpaidStoreAndVerifiesAPurchaseTheStoreHolds() {
        signIn()
        val settings = settings()
        assertEquals("No purchase to restore was found.", restore(settings))

        val token = "t-${UUID.randomUUID()}"
        // The store now holds a monthly purchase whose token the account API knows, so the same
        // screen's restore succeeds and switches it to the subscriber rows.
        Billing.owned["monthly"] = Purchase("monthly", token)
        AccountApi.storePurchases[token] = "monthly"
        assertEquals("Your purchase was restored.", restore(settings))
        assertEquals(listOf(R.id.email, R.id.subscription, R.id.logout), settings.shown())
    }

    @Test fun contentLocalePickStoresTheChoiceAndSupportRowWritesAnEmail() {
        val settings = settings()
        // Waits for the locales to load before tapping; item 1 of the picker must be the de-DE
        // locale.
        waitFor { settings.contentLocaleButton.summary == "English" }
        settings.contentLocaleButton.performClick()
        shadowOf(latestDialog()).clickOnItem(1)
        waitFor { settings.contentLocaleButton.summary != "English" }
        assertEquals("de-DE", Preferences.localeStore.locale!!.code)
        // Resets the content locale to the first observed one, so later tests do not start on
        // de-DE.
        Preferences.setContentLocale(Preferences.observeLocales().blockingFirst()[0])

        settings.feedbackAndSupportButton.performClick()
        // The support row's ACTION_SENDTO intent is read back from the shadow activity, without
        // any mail app running.
        val email = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("support@player.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("How can we help?"))
    }

    @Test fun savedVideosListTheSignedInUsersSavesAndPlayOnTap() {
        val empty = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        waitFor { empty.progressBar.visibility == View.GONE }
        assertEquals(View.VISIBLE, empty.noFavoritesTextView.visibility)

        signIn()
        val ids = listOf("video-knife", "video-sauce", "video-stock", "video-pasta-dough", "video-eggs",
            "video-tacos", "video-arepas", "video-sourdough", "video-focaccia")
        // The nine videos are saved through the API directly, not through the screen.
        ids.forEach { TmApiHelper().save(it, "en-US").blockingFirst() }
        val favoritesScreen = Robolectric.buildActivity(FavoritesActivity::class.java).setup()
        val favorites = favoritesScreen.get()
        waitFor { favorites.progressBar.visibility == View.GONE }
        assertEquals(View.GONE, favorites.noFavoritesTextView.visibility)
        val list = favorites.recyclerView
        assertEquals(ids.size, list.adapter!!.itemCount)
        // Measuring and laying out the list by hand in a 1000 by 5000 area makes it bind view
        // holders, so position 0 can be found.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(first.findViewById<TextView>(R.id.title).text.isNotEmpty())
        first.findViewById<View>(R.id.button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The first row's button must open the player on the first saved id, which checks that the
        // list keeps the saving order.
        val player = favoritesScreen.openStarted<FullscreenActivity>()
        assertEquals("video-knife", player.get().intent.getStringExtra(FullscreenActivity.startingContentPageIdKey))
        player.close(favoritesScreen)

        // The content API refuses the locale's token: no list, and the progress bar goes.
        Preferences.localeStore.locale!!.androidContentfulAccessToken = "token-wrong"
        val failed = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        waitFor { failed.progressBar.visibility == View.GONE }
        assertEquals(0, failed.recyclerView.adapter!!.itemCount)
    }
}
