package com.garvilix.player.launch;

import androidx.core.app.TaskStackBuilder;

import io.reactivex.functions.Function4;

import kotlin.Unit;

/**
 * Object that selects the correct deep link builder between a Branch link and a native link. It is
 * the combiner of the startup streams in {@link SplashActivity#onStart()}. The first two inputs
 * only signal that startup may proceed, the third is the Branch deep link builder and the fourth
 * is the native deep link builder. The native builder wins when it has any intents.
 */
final class DeepLinkSelector implements Function4<Unit, Unit, TaskStackBuilder, TaskStackBuilder, TaskStackBuilder> {

	/** Singleton instance */
	public static final DeepLinkSelector INSTANCE = new DeepLinkSelector();

	/**
	 * A native builder with at least one intent wins. Otherwise the Branch builder is returned
	 * even when empty, and openDeepLink then opens MainActivity. The first two inputs only gate
	 * timing.
	 */
	@Override
	public TaskStackBuilder apply(final Unit ignore1,
	                              final Unit ignore2,
	                              final TaskStackBuilder branchDeepLinkIntent,
	                              final TaskStackBuilder nativeDeepLinkIntent) {
		final TaskStackBuilder selectedBuilder;

		if (nativeDeepLinkIntent.getIntents().length > 0) {
			selectedBuilder = nativeDeepLinkIntent;
		} else {
			selectedBuilder = branchDeepLinkIntent;
		}
		return selectedBuilder;
	}
}
