package com.garvilix.player.analytics;

import android.content.Context;

/** The one analytics tracker, under every name its callers reach it by. */
public final class AnalyticsTracker {
    /** The home screen's name. */
    public static final String homeScreen = "Home";
    public static final Tracker instance = new Tracker();
    public static final Companion Companion = new Companion();

    private AnalyticsTracker() {
    }

    public static Tracker getInstance() {
        return instance;
    }

    public static Tracker instance() {
        return instance;
    }

    public static Tracker get() {
        return instance;
    }

    public static final class Companion {
        private Companion() {
        }

        public Tracker getInstance() {
            return instance;
        }

        /** Tags what follows with the client's IP address as the settings host saw it. */
        public void setClientIp(Context context, String ip) {
            instance.setClientIp(ip);
        }
    }
}
