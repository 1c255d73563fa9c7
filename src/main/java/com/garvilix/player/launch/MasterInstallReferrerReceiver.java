package com.garvilix.player.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.attribution.install.referrer.ReferrerReceiver;

import io.branch.referral.InstallListener;

/**
 * Forwards install referrer broadcasts to both the {@link io.branch.referral.InstallListener} and
 * {@link com.attribution.install.referrer.ReferrerReceiver} receivers.
 */
public final class MasterInstallReferrerReceiver extends BroadcastReceiver {

	/**
	 * Each receiver gets a fresh instance with the same context and intent. An exception from the
	 * first skips the second.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		new InstallListener().onReceive(context, intent);
		new ReferrerReceiver().onReceive(context, intent);
	}
}
