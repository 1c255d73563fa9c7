/*
 * Exercises TmApiHelper's account, purchase-check, saved-video and newsletter calls against the
 * StandIn server, taking the first value of each returned stream with blockingFirst. Each test
 * starts signed out with settings loaded, and uses an e-mail made unique by a random UUID, so
 * registrations from different tests never collide. Calls that act for a user go through
 * AccountManager.user, which signedIn() fills from a fresh registration; the saves test clears it
 * again to show that getSaves then returns nothing.
 */
package com.garvilix.player.http

import com.garvilix.player.account.AccountManager
import com.garvilix.player.account.SettingsLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.AccountApi
import standin.StandIn
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class TmApiHelperTest {
    private lateinit var helper: TmApiHelper
    private val email = "cook-${UUID.randomUUID()}@example.com"

    /**
     * Settings are loaded and the user is cleared before the helper is built, so every test begins
     * from the same signed-out state.
     */
    @Before fun signedOutWithSettings() {
        StandIn.url
        SettingsLoader().load().blockingFirst()
        AccountManager.user = null
        helper = TmApiHelper()
    }

    /**
     * Registers the test's e-mail and makes the new user the signed-in one; it returns the User
     * for tests that need it.
     */
    private fun signedIn(): User =
        helper.register(email, "secret").blockingFirst().content.also { AccountManager.user = it }

    @Test fun registerThenSignInAndFetchTheUser() {
        val registered = helper.register(email, "secret").blockingFirst()
        assertEquals(Status.success, registered.status)

        val signedIn = helper.signIn(email, "secret").blockingFirst()
        assertTrue(signedIn.succeeded)
        // Registering and then signing in with the same credentials must yield the same auth
        // token.
        assertEquals(registered.content.authToken, signedIn.content.authToken)
        assertEquals(email, helper.getUser(signedIn.content.id).blockingFirst().email)
    }

    @Test fun badCredentialsAndTakenEmailMapToTheirStatus() {
        helper.register(email, "secret").blockingFirst()
        assertEquals(Status.badEmailOrPassword, helper.signIn(email, "wrong").blockingFirst().status)
        assertEquals(Status.emailAlreadyRegistered, helper.register(email, "other").blockingFirst().status)
    }

    @Test fun facebookRegisterAndSignIn() {
        val id = UUID.randomUUID().toString()
        assertTrue(helper.registerFacebook(email, id, "fb-token").blockingFirst().succeeded)
        assertEquals(email, helper.signInFacebook(id, "fb-token").blockingFirst().content.email)
        // A wrong Facebook token for a known id maps to the same badEmailOrPassword status as a
        // wrong password.
        assertEquals(Status.badEmailOrPassword, helper.signInFacebook(id, "stolen").blockingFirst().status)
    }

    @Test fun verifyOnlyAStoreMadePurchaseThenFindItsSubscription() {
        signedIn()
        // A purchase token the store never recorded verifies to the shared Subscription.empty
        // instance, hence assertSame rather than equality.
        assertSame(Subscription.empty, helper.verify(TmParams(productId = "monthly", purchaseToken = "never-paid")).blockingFirst())

        val token = UUID.randomUUID().toString()
        // Recording the token in AccountApi.storePurchases is what lets the next verify succeed
        // and yield a monthly subscription.
        AccountApi.storePurchases[token] = "monthly"
        val subscription = helper.verify(TmParams(productId = "monthly", purchaseToken = token)).blockingFirst()
        assertEquals("monthly", subscription.planId)
        assertEquals(subscription.id, helper.getSubscription(token).blockingFirst().id)
        assertSame(Subscription.empty, helper.getSubscription("unknown").blockingFirst())
    }

    @Test fun savesListSaveUnsaveForTheSignedInUserAndLocale() {
        signedIn()
        // Saving answers HTTP 201, and saves are kept per locale, so video-2 saved under de-DE
        // does not appear in the en-US list.
        assertEquals(201, helper.save("video-1", "en-US").blockingFirst().code())
        helper.save("video-2", "de-DE").blockingFirst()
        assertEquals(listOf("video-1"), helper.getSaves("en-US").blockingFirst().map { it.videoId })

        helper.unsave("video-1", "en-US").blockingFirst()
        assertEquals(emptyList<SavedVideo>(), helper.getSaves("en-US").blockingFirst())
        AccountManager.user = null
        // With no signed-in user, getSaves yields an empty list even for de-DE, which still holds
        // video-2.
        assertEquals(emptyList<SavedVideo>(), helper.getSaves("de-DE").blockingFirst())
    }

    @Test fun newsletterSignUp() {
        // Only checks that the sign-up stream emits a non-null first value.
        assertNotEquals(null, helper.newsletterSignup(email, "en-US").blockingFirst())
    }
}
