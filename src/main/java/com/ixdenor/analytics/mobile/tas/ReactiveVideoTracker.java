package com.ixdenor.analytics.mobile.tas;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * Like NativeVideoTracker, but it is given a video length instead of a MediaPlayer.
 */
public interface ReactiveVideoTracker {

    void changeTargetView(View videoView);

    /**
     * @param adParam ad parameters
     * @param videoLength The length of the video
     * @param videoView The view on which the video is playing
     * @return a boolean telling you whether tracking setup was successful
     */
    boolean trackVideoAd(Map<String, String> adParam, Integer videoLength, View videoView );

    /**
     * Takes a boxed Double, so callers can pass null.
     */
    void setPlayerVolume(Double volume);

    void dispatchEvent(MoatAdEvent ev);

    void stopTracking();

    /**
     * Deprecated, but implementers must still provide it.
     */
    @Deprecated
    void setActivity(Activity currentActivity);

}
