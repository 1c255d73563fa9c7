/*
 * Sends the store's install-referrer broadcast to this package and checks that both Branch's
 * preferences and the app's own install_referrer preferences record it.
 */
package com.garvilix.player.launch

import android.content.Intent
import android.os.Looper
import io.branch.referral.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallReferrerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test fun installReferrerReachesBranchAndTheAttributionReceiver() {
        val referrer = "utm_source=newsletter&link_click_id=12345"
        context.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.packageName).putExtra("referrer", referrer))
        // Broadcast receivers run on the main looper, so it is idled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle()

        // Branch takes the link_click_id value from the referrer query string, 12345 here.
        assertEquals("12345", PrefHelper.getInstance(context).linkClickIdentifier)
        assertEquals(referrer, context.getSharedPreferences("install_referrer", 0).getString("referrer", null))
    }
}
