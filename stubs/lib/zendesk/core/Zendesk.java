// Stand-in for the Zendesk SDK's core entry (zendesk.core.Zendesk; the SDK is not served): it keeps the
// help-centre URL and the identity that Support's request provider sends requests with.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String url;
    private AnonymousIdentity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        url = zendeskUrl;
    }

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }

    /** The URL given to init; the system property "app.host", when set, replaces it. */
    public String getUrl() {
        return System.getProperty("app.host", url);
    }

    public AnonymousIdentity getIdentity() {
        return identity;
    }
}
