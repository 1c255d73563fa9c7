package com.ixdenor.analytics.mobile.tas;

import android.app.Activity;

/**
 * Tracker that is started, stopped and told of user interactions.
 */
public interface NativeDisplayTracker {

    public enum MoatUserInteractionType {
        TOUCH, CLICK
    }

    /**
     * Reports a user interaction event to the tracker.
     * @param ev the user interaction type
     */
    void reportUserInteractionEvent(MoatUserInteractionType ev);

    void stopTracking();

    void startTracking();

    /**
     * Deprecated, but implementers must still provide it.
     */
    @Deprecated
    void setActivity(Activity activity);

}
