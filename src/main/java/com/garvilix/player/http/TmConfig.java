package com.garvilix.player.http;

import c.c.b.j;

/**
 * Holds the endpoints, API key and user agent. The static block runs the constructor once, which
 * sets INSTANCE and every field.
 */
public final class TmConfig {
    public static TmConfig INSTANCE = null;
    private static String apiKey = "YOUR_API_KEY";
    private static String settingsHostUrl = "https://settings.player.example";
    private static String tmHostForNewsletterUrl = null;
    private static String tmHostUrl = null;
    private static String userAgent = null;

    static {
        new TmConfig();
    }

    private TmConfig() {
        INSTANCE = this;
        tmHostUrl = "https://api.player.example";
        tmHostForNewsletterUrl = "https://www.player.example";
        settingsHostUrl = "https://settings.player.example";
        apiKey = "YOUR_API_KEY";
        // Reads the platform http.agent property. System.getProperty returns null when the
        // property is unset.
        String property = System.getProperty("http.agent");
        j.a((Object) property, "System.getProperty(\"http.agent\")");
        userAgent = property;
    }

    public final String getApiKey() {
        return apiKey;
    }

    public final String getSettingsHostUrl() {
        return settingsHostUrl;
    }

    public final String getTmHostForNewsletterUrl() {
        return tmHostForNewsletterUrl;
    }

    public final String getTmHostUrl() {
        return tmHostUrl;
    }

    public final String getUserAgent() {
        return userAgent;
    }
}
