// Stand-in for an attribution SDK's install-referrer receiver (the library is not served): it records the
// Play Store referrer of the install broadcast in the app's shared preferences "install_referrer".
package com.attribution.install.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences("install_referrer", Context.MODE_PRIVATE).edit()
                    .putString("referrer", referrer).apply();
        }
    }
}
