/*
 * Every tracking method ends in log, which writes one info line of kind and text, tagged with the
 * user id and client IP set earlier. The overloads and aliases only join their arguments with
 * spaces before that.
 */
package com.garvilix.player.analytics;

import android.util.Log;

import com.garvilix.player.content.ContentKeys;
import com.garvilix.player.model.DetailItem;

import org.json.JSONObject;

/**
 * The app's analytics tracker. The analytics service is outside this program, so every screen and
 * event is written to the log (tag "Analytics").
 */
public class Tracker {
    private static final String TAG = "Analytics";

    private String userId;
    private String clientIp = "";

    private void log(String kind, String text) {
        // userId starts null and prints as "null" until setUserId runs; the IP starts empty.
        Log.i(TAG, kind + ": " + text + " (user " + userId + ", ip " + clientIp + ")");
    }

    /**
     * Package-private: callers set it through AnalyticsTracker.Companion.setClientIp.
     */
    void setClientIp(String ip) {
        clientIp = ip;
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** Sends the user properties again, after sign-in, sign-out or a subscription change. */
    public void refresh() {
        // Logs only the current id; a null id logs as "null".
        log("user", String.valueOf(userId));
    }

    public void trackScreen(String name) {
        log("screen", name);
    }

    public void screen(String name) {
        trackScreen(name);
    }

    public void trackEvent(String event) {
        log("event", event);
    }

    public void trackEvent(String event, String value) {
        log("event", event + " " + value);
    }

    public void trackEvent(String event, String value, String label) {
        log("event", event + " " + value + " " + label);
    }

    public void track(String event) {
        trackEvent(event);
    }

    public void track(String event, String id, String label) {
        trackEvent(event, id, label);
    }

    public void trackDetailsOpened(DetailItem item) {
        // The item's id is the value and its title the label, e.g. id 42 titled Intro logs
        // "Details Opened 42 Intro".
        trackEvent("Details Opened", item.getId(), item.getString(ContentKeys.title));
    }

    public void trackShare(DetailItem item) {
        trackEvent("Share", item.getId(), item.getString(ContentKeys.title));
    }

    public void trackReferral(JSONObject referringParams) {
        // The referral parameters are logged as their JSON text.
        log("referral", referringParams.toString());
    }

    public void trackCancel() {
        trackEvent("Purchase Cancelled");
    }

    public void trackError(String error) {
        // The error text becomes the event's value, logging "Purchase Error" followed by the
        // error.
        trackEvent("Purchase Error", error);
    }

    public void trackPlanSelected(String plan, String sku) {
        trackEvent("Plan Selected", plan, sku);
    }

    public void trackPurchaseStart(String sku) {
        trackEvent("Purchase Started", sku);
    }

    public void trackAuthCancelled() {
        trackEvent("Authorization Cancelled");
    }
}
