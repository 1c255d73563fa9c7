/*
 * Supplies the Cast framework's options: the receiver application id from a string resource, an
 * image picker, and media options that send both the notification and the expanded controller to
 * ExpandedControlsActivity. getCastOptions builds the notification options first, then the media
 * options that wrap them, then the top-level options. getAdditionalSessionProviders adds no
 * providers.
 */
package com.garvilix.player.cast;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.garvilix.player.R;

import java.util.Arrays;
import java.util.List;

public final class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String applicationId = context.getString(R.string.google_cast_app_id);
        // The int array picks, by index, which of the three listed actions appear in the compact
        // notification. Here 1 and 2 select toggle playback and stop casting, so skip next shows
        // only in the expanded notification.
        NotificationOptions notificationOptions =
                new NotificationOptions.Builder()
                        .setActions(Arrays.asList(
                                "com.google.android.gms.cast.framework.action.SKIP_NEXT",
                                "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                                "com.google.android.gms.cast.framework.action.STOP_CASTING"), new int[] {1, 2})
                        .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                        .build();

        CastMediaOptions castMediaOptions =
                new CastMediaOptions.Builder()
                        .setImagePicker(new MediaImagePicker())
                        .setNotificationOptions(notificationOptions)
                        .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                        .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(applicationId)
                .setCastMediaOptions(castMediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Returns null rather than a list, so no extra session providers are registered.
        return null;
    }

}
