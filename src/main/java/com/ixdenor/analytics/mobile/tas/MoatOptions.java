/*
 * Groups four public boolean flags, each false until a caller sets it.
 */
package com.ixdenor.analytics.mobile.tas;

public class MoatOptions {
    public boolean disableAdIdCollection = false;
    public boolean autoTrackGMAInterstitials = false;
    public boolean disableLocationServices = false;
    public boolean loggingEnabled = false;


}
