package com.garvilix.player.utils;

/** Texts and images used where content gives none. Reached as INSTANCE and as Companion. */
public final class AssetDefaults {
    public static final AssetDefaults INSTANCE = new AssetDefaults();
    public static final AssetDefaults Companion = INSTANCE;

    private AssetDefaults() {
    }

    public String getDefaultTitle() {
        return "Untitled";
    }

    public String getDefaultDescription() {
        return "No description yet.";
    }

    public String getFallbackImageUrl() {
        return System.getProperty("app.host", "https://images.player.example") + "/images/fallback.png";
    }

    public String getDefaultThumbnail() {
        return getFallbackImageUrl();
    }
}
