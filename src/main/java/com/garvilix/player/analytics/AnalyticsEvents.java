/*
 * Screen and event names as strings, reached through static fields, static methods, one instance
 * method and a nested Companion holder. Several names return the same value: subscribeClick,
 * subscribeClicked and settingsSubscribeClick all give one event.
 */
package com.garvilix.player.analytics;

/** Names of the tracked screens and events. */
public final class AnalyticsEvents {
    public static final String subscribeClick = "Subscribe Click";
    public static final String searchResultsScreen = "Search Results";
    public static final AnalyticsEvents instance = new AnalyticsEvents();
    public static final Companion Companion = new Companion();

    private AnalyticsEvents() {
    }

    public static String subscribeClick() {
        return subscribeClick;
    }

    public static String subscribeClicked() {
        return subscribeClick;
    }

    /** The subscribe tap on the settings screen. */
    public static String settingsSubscribeClick() {
        return subscribeClick;
    }

    public static String favoritesScreen() {
        return "Favorites";
    }

    public static String fullscreenScreen() {
        return "Fullscreen";
    }

    public static String tastemakerDetailsRequest() {
        return "Tastemaker Details Request";
    }

    /**
     * The only instance method here; it always returns the plans screen's name.
     */
    public String getCurrentScreen() {
        return "Subscription Plans";
    }

    /** The course details screen. */
    public static String courseDetails() {
        return "Course Details";
    }

    public static String seriesDetails() {
        return "Series Details";
    }

    /**
     * Reachable only through the static Companion field, since its constructor is private.
     */
    public static final class Companion {
        private Companion() {
        }

        public String getTopicsScreen() {
            return "Topics";
        }
    }
}
