package tv.vhx;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;
import tv.vhx.api.RestClient;
import tv.vhx.api.client.VimeoOTTApiClient;
import tv.vhx.api.models.Customer;
import tv.vhx.api.models.User;
import tv.vhx.api.models.authentication.OAuthToken;

/**
 * The TV app's stored settings and sign-in state, as a bean (Kotlin callers use both the property and the
 * method forms). Signed in means an OAuth token is stored.
 */
public class VHXPreferences {
    static final String PRIVATE_OAUTH_TOKEN = "private_oauth_token";
    private static final String[] USER_KEYS = {PRIVATE_OAUTH_TOKEN, "user_email", "user_name", "user_id", "user_details", "customer"};
    private static final Gson GSON = RestClient.getBaseGsonBuilder().create();

    private final SharedPreferences store;

    public VHXPreferences(Context context) {
        store = context.getSharedPreferences("vhx_preferences", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() { return store.contains(PRIVATE_OAUTH_TOKEN); }

    /** The stored e-mail, else the signed-in user's (from the user details). */
    public String getUserEmail() {
        User details = getUserDetails();
        return getUserEmail(details != null ? details.getEmail() : "");
    }
    public void setUserEmail(String email) { store.edit().putString("user_email", email).apply(); }
    public String getUserEmail(String defaultEmail) { return store.getString("user_email", defaultEmail); }

    // The subscription flow's account: the token (signed in), who the user is, and the flow's own state.
    public OAuthToken getPrivateOAuthToken() { return read(PRIVATE_OAUTH_TOKEN, OAuthToken.class); }
    public void setPrivateOAuthToken(OAuthToken token) { write(PRIVATE_OAUTH_TOKEN, token); }
    public Customer getCustomer() { return read("customer", Customer.class); }
    public void setCustomer(Customer customer) { write("customer", customer); }
    public User getUserDetails() { return read("user_details", User.class); }
    public void setUserDetails(User user) { write("user_details", user); }
    public String getUserName() { return store.getString("user_name", null); }
    public void setUserName(String name) { store.edit().putString("user_name", name).apply(); }
    public String getUserId() { return store.getString("user_id", null); }
    public void setUserId(String id) { store.edit().putString("user_id", id).apply(); }
    public String getSubscriptionEmail() { return store.getString("subscription_email", null); }
    public void setSubscriptionEmail(String email) { store.edit().putString("subscription_email", email).apply(); }
    public String getSubscriptionStep() { return store.getString("subscription_step", null); }
    public void setSubscriptionStep(String step) { store.edit().putString("subscription_step", step).apply(); }
    /** Where the magic link's sign-in is polled. */
    public String getStatusUrl() { return store.getString("status_url", VimeoOTTApiClient.INSTANCE.getBaseUrl() + "customers/magic_link/status"); }
    public boolean isAVODEnabled() { return store.getBoolean("avod_enabled", false); }
    /** The TV home opens on the browse tab (there is no sign-in gate before it), so browsing starts enabled. */
    public boolean isBrowsingEnabled() { return store.getBoolean("browsing_enabled", true); }
    public void setBrowsingEnabled(boolean value) { store.edit().putBoolean("browsing_enabled", value).apply(); }

    private <T> T read(String key, Class<T> type) { return GSON.fromJson(store.getString(key, null), type); }
    private void write(String key, Object value) {
        if (value == null) store.edit().remove(key).apply(); else store.edit().putString(key, GSON.toJson(value)).apply();
    }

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

    public boolean isHdDownloadsEnabled() { return store.getBoolean("hd_downloads", false); }

    public void clearUser() {
        SharedPreferences.Editor editor = store.edit();
        for (String key : USER_KEYS) editor.remove(key);
        editor.apply();
    }
}
