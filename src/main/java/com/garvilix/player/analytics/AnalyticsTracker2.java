package com.garvilix.player.analytics;

import java.util.function.Supplier;

/** Second name of the analytics tracker, with the home screen's name. */
public final class AnalyticsTracker2 {
    public static final String screenName = "Home";
    public static final Supplier<Tracker> instance = () -> com.garvilix.player.analytics.AnalyticsTracker.instance;
    public static final Companion Companion = new Companion();

    private AnalyticsTracker2() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Tracker getInstance() {
            return com.garvilix.player.analytics.AnalyticsTracker.instance;
        }
    }

    public static final class AnalyticsTracker {
        private AnalyticsTracker() {
        }

        public static Tracker instance() {
            return com.garvilix.player.analytics.AnalyticsTracker.instance;
        }
    }
}
