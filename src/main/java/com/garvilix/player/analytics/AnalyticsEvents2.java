package com.garvilix.player.analytics;

/** Names of the tracked detail screens. */
public final class AnalyticsEvents2 {
    public static final Companion Companion = new Companion();

    private AnalyticsEvents2() {
    }

    /** The course details screen. */
    public static String screenName() {
        return "Course Details";
    }

    public static String seriesDetails() {
        return "Series Details";
    }

    public static final class Companion {
        private Companion() {
        }

        public String getTopicsScreen() {
            return "Topics";
        }
    }
}
