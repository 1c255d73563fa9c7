package com.garvilix.player.http;

/**
 * Holds the endpoints, API key and user agent. The static block runs the constructor once, which
 * sets INSTANCE and every field. The system property app.host, when set, replaces every host.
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
        tmHostUrl = System.getProperty("app.host", "https://api.player.example");
        tmHostForNewsletterUrl = System.getProperty("app.host", "https://www.player.example");
        settingsHostUrl = System.getProperty("app.host", "https://settings.player.example");
        apiKey = "YOUR_API_KEY";
        // Reads the platform http.agent property, empty where it is unset (e.g. JVM tests).
        userAgent = System.getProperty("http.agent", "");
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
