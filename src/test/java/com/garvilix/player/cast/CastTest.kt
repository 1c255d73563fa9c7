/*
 * Checks the Cast set-up without Google Play services. It covers the options provider named in the
 * app's manifest and the route button in the expanded controller's menu. The provider is found
 * through the manifest meta-data and built by reflection, so renaming the class means updating the
 * manifest entry too. The activity is built but never created, and its options menu is filled
 * directly.
 */
package com.garvilix.player.cast

import android.content.pm.PackageManager
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.MenuItemCompat
import androidx.mediarouter.app.MediaRouteActionProvider
import com.garvilix.player.R
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CastTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test fun castOptionsNameTheReceiverAndOpenTheExpandedController() {
        // The Cast framework finds the options provider through the manifest.
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        // Needs a public no-argument constructor. A missing meta-data entry fails here through the
        // !! on the class name.
        val provider = Class.forName(metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")!!)
            .getDeclaredConstructor().newInstance() as OptionsProvider
        val options = provider.getCastOptions(context)

        // The receiver id must match this literal exactly.
        assertEquals("CC1AD845", options.receiverApplicationId)
        val media = options.castMediaOptions!!
        assertEquals(ExpandedControlsActivity::class.java.name, media.expandedControllerActivityClassName)
        val notification = media.notificationOptions!!
        assertEquals(ExpandedControlsActivity::class.java.name, notification.targetActivityClassName)
        // compatActionIndices are positions into actions, so mapping them gives the action names.
        // The compact notification must show toggle playback, then stop casting, in that order.
        assertEquals(listOf(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_STOP_CASTING),
            notification.compatActionIndices.map { notification.actions[it] })
    }

    @Test fun expandedControlsMenuHoldsTheRouteButton() {
        // The framework's onCreate needs CastContext, whose module only Google Play services holds (absent here),
        // so the menu is asked of the activity as built.
        val activity = Robolectric.buildActivity(ExpandedControlsActivity::class.java).get()
        // A bare MenuBuilder gives the activity a menu to inflate into without running its
        // lifecycle.
        val menu = MenuBuilder(activity)
        activity.onCreateOptionsMenu(menu)

        // The route item must carry a MediaRouteActionProvider, which is read through
        // MenuItemCompat.
        assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item)) is MediaRouteActionProvider)
    }
}
