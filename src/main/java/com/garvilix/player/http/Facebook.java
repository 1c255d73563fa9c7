package com.garvilix.player.http;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Both fields may be null. The no-arg constructor passes mask 3, which leaves both null.
 */
public final class Facebook {
    private String facebookUserAccessToken;
    private String facebookUserId;

    public Facebook() {
        this(null, null, 3, null);
    }

    // Bit 1 of the mask defaults the user id to null, bit 2 the access token.
     public Facebook(String str, String str2, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : str2);
    }
    /**
     * The user id comes first and the access token second, the reverse of the order the fields are
     * declared in.
     */
    public Facebook(String str, String str2) {
        this.facebookUserId = str;
        this.facebookUserAccessToken = str2;
    }

    public final String getFacebookUserAccessToken() {
        return this.facebookUserAccessToken;
    }

    public final String getFacebookUserId() {
        return this.facebookUserId;
    }

    public final void setFacebookUserAccessToken(String str) {
        this.facebookUserAccessToken = str;
    }

    public final void setFacebookUserId(String str) {
        this.facebookUserId = str;
    }

}
