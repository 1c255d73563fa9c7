/*
 * Checks saving through SavedItems. Signed out, a save emits nothing and shows the sign-in toast.
 * Signed in as a freshly registered user, isSaved reflects each save and unsave per item.
 */
package com.garvilix.player.account

import com.garvilix.player.R
import com.garvilix.player.http.TmApiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SavedItemsTest {
    @Test fun signedOutSavesNothingSignedInSaveAndUnsaveShowInIsSaved() {
        StandIn.url
        SettingsLoader().load().blockingFirst()
        val context = RuntimeEnvironment.getApplication()
        AccountManager.user = null
        // toList collects every emission, so an empty list means the signed-out save emitted no
        // item.
        assertTrue(SavedItems.save(context, "video-knife").toList().blockingGet().isEmpty())
        assertEquals(context.getString(R.string.player_sign_in_to_save), ShadowToast.getTextOfLatestToast())

        // A random e-mail address makes a new account on each run, so saves from earlier runs
        // cannot show up.
        AccountManager.user = TmApiHelper().register("cook-${UUID.randomUUID()}@example.com", "secret").blockingFirst().content
        assertFalse(SavedItems.isSaved("video-knife").blockingFirst())
        SavedItems.save(context, "video-knife").blockingFirst()
        SavedItems.save(context, "video-stock").blockingFirst()
        assertTrue(SavedItems.isSaved("video-knife").blockingFirst())
        SavedItems.unsave("video-knife").blockingFirst()
        // Unsaving one item leaves the other one saved.
        assertEquals(listOf(false, true), listOf("video-knife", "video-stock").map { SavedItems.isSaved(it).blockingFirst() })
    }
}
