package com.ixdenor.analytics.mobile.tas;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

public interface NativeVideoTracker {

    /**
     * @param adIds            ad identifiers
     * @param player           The Media Player instance
     * @param videoView        The view on which the video is rendered
     * @return boolean         Whether tracking is successfully instantiated
     */
    boolean trackVideoAd(Map<String, String> adIds, MediaPlayer player, View videoView);

    /**
     * Events go to whichever tracker trackVideoAd set up.
     */
    void dispatchEvent(MoatAdEvent ev);

    void stopTracking();

    /**
     * Takes a boxed Double, so callers can pass null.
     */
    void setPlayerVolume(Double volume);

    void changeTargetView(View videoView);

    /**
     * Deprecated, but every implementation must still provide it.
     */
    @Deprecated
    void setActivity(Activity currentActivity);
}
