package tv.vhx;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The TV app's stored settings and sign-in state, as a bean (Kotlin callers use both the property and the
 * method forms). Signed in means an OAuth token is stored.
 */
public class VHXPreferences {
    static final String PRIVATE_OAUTH_TOKEN = "private_oauth_token";
    private static final String[] USER_KEYS = {PRIVATE_OAUTH_TOKEN, "user_email"};

    private final SharedPreferences store;

    public VHXPreferences(Context context) {
        store = context.getSharedPreferences("vhx_preferences", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() { return store.contains(PRIVATE_OAUTH_TOKEN); }

    public String getUserEmail() { return store.getString("user_email", ""); }
    public void setUserEmail(String email) { store.edit().putString("user_email", email).apply(); }

    /** The product API's base URL chosen on this device; null for the app's default. */
    public String getBaseUrl() { return store.getString("base_url", null); }
    public void setBaseUrl(String url) { store.edit().putString("base_url", url).apply(); }

    public boolean getHasPassword() { return store.getBoolean("has_password", true); }
    public void setHasPassword(boolean value) { store.edit().putBoolean("has_password", value).apply(); }

    public boolean getEnableAnalytics() { return store.getBoolean("enable_analytics", true); }
    public void setEnableAnalytics(boolean value) { store.edit().putBoolean("enable_analytics", value).apply(); }

    public boolean isSignInOnly() { return store.getBoolean("sign_in_only", false); }
    public void setSignInOnly(boolean value) { store.edit().putBoolean("sign_in_only", value).apply(); }

    /** The app database's file name, chosen on first open. */
    public String getDatabaseName() { return store.getString("database_name", null); }
    public void setDatabaseName(String name) { store.edit().putString("database_name", name).apply(); }

    /** Downloads run over Wi-Fi (or Ethernet) only, not over mobile data. */
    public boolean isToSyncOverWifiOnly() { return store.getBoolean("sync_over_wifi_only", true); }
    public void setToSyncOverWifiOnly(boolean value) { store.edit().putBoolean("sync_over_wifi_only", value).apply(); }

    public boolean isHdDownloadsEnabled() { return store.getBoolean("hd_downloads", false); }
    public void setHdDownloadsEnabled(boolean value) { store.edit().putBoolean("hd_downloads", value).apply(); }

    public void clearUser() {
        SharedPreferences.Editor editor = store.edit();
        for (String key : USER_KEYS) editor.remove(key);
        editor.apply();
    }
}
