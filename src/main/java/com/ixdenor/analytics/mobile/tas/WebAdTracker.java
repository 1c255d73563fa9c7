/*
 * Declares start and stop tracking calls plus a deprecated activity setter.
 */
package com.ixdenor.analytics.mobile.tas;

import android.app.Activity;

public interface WebAdTracker {

    void startTracking();

    void stopTracking();

    @Deprecated
    void setActivity(Activity currentActivity);
}
