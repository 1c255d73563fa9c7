/*
 * Holds a Facebook user id and access token, either of which may be null.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Facebook {
    private String facebookUserAccessToken;
    private String facebookUserId;

    public Facebook() {
        // Mask 3 sets both default bits, so both fields end up null whatever the first two
        // arguments hold.
        this(null, null, 3, null);
    }

    // Bit 1 of the mask defaults the user id to null, bit 2 the access token.
     public Facebook(String userId, String accessToken, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : userId, (mask & 2) != 0 ? null : accessToken);
    }
    /**
     * Stores both values as given; neither this constructor nor the setters reject null.
     */
    public Facebook(String userId, String accessToken) {
        this.facebookUserId = userId;
        this.facebookUserAccessToken = accessToken;
    }

    public final String getFacebookUserAccessToken() {
        return this.facebookUserAccessToken;
    }

    public final String getFacebookUserId() {
        return this.facebookUserId;
    }

    public final void setFacebookUserAccessToken(String accessToken) {
        this.facebookUserAccessToken = accessToken;
    }

    public final void setFacebookUserId(String userId) {
        this.facebookUserId = userId;
    }

}
