/*
 * Mutable request body shared by the account and newsletter calls. It holds fifteen optional
 * fields: strings plus one Facebook object. Nothing here checks a field: constructors and setters
 * store whatever they are given, null included. Callers either pass all values to the full
 * constructor or use the no-argument one, then fill in only the fields a request needs through the
 * setters. TmApiForNewsletter posts the whole object as a JSON body.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TmParams {
    private String about;
    private String caption;
    private String editorialPassword;
    private String email;
    private com.garvilix.player.http.Facebook facebook;
    private String facebookUserAccessToken;
    private String facebookUserId;
    private String locale;
    private String name;
    private String password;
    private String productId;
    private String purchaseToken;
    private String title;
    private String userId;
    private String username;

    public TmParams() {
        // 32767 is 0x7FFF, so all fifteen low bits are set and the masking constructor replaces
        // every argument with null. The null values passed here are never read.
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 32767, null);
    }

    /**
     * Stores all fifteen values exactly as given, with no null checks. Note the parameter order:
     * facebook comes fourteenth, just before locale, not next to the other Facebook fields.
     */
    public TmParams(String username, String email, String name, String password, String editorialPassword, String facebookUserId, String facebookUserAccessToken, String about, String title, String caption, String userId, String productId, String purchaseToken, Facebook facebook, String locale) {
        this.username = username;
        this.email = email;
        this.name = name;
        this.password = password;
        this.editorialPassword = editorialPassword;
        this.facebookUserId = facebookUserId;
        this.facebookUserAccessToken = facebookUserAccessToken;
        this.about = about;
        this.title = title;
        this.caption = caption;
        this.userId = userId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.facebook = facebook;
        this.locale = locale;
    }

    // Each set bit in mask replaces the matching argument with null.
    public TmParams(String username, String email, String name, String password, String editorialPassword, String facebookUserId, String facebookUserAccessToken, String about, String title, String caption, String userId, String productId, String purchaseToken, Facebook facebook, String locale, int mask, DefaultConstructorMarker marker) {
        // Bit k of mask nulls the k-th parameter, from bit 0 (1) for username up to bit 14
        // (0x4000) for locale. For example, mask 6 sets bits 1 and 2, so email and name become
        // null and the other thirteen arguments are kept. The marker is not used.
        this((mask & 1) != 0 ? null : username, (mask & 2) != 0 ? null : email, (mask & 4) != 0 ? null : name,
                (mask & 8) != 0 ? null : password, (mask & 0x10) != 0 ? null : editorialPassword,
                (mask & 0x20) != 0 ? null : facebookUserId, (mask & 0x40) != 0 ? null : facebookUserAccessToken,
                (mask & 0x80) != 0 ? null : about, (mask & 0x100) != 0 ? null : title,
                (mask & 0x200) != 0 ? null : caption, (mask & 0x400) != 0 ? null : userId,
                (mask & 0x800) != 0 ? null : productId, (mask & 0x1000) != 0 ? null : purchaseToken,
                (mask & 0x2000) != 0 ? null : facebook, (mask & 0x4000) != 0 ? null : locale);
    }

    /**
     * The accessors below are plain get/set pairs without Intrinsics checks, so any field can be
     * set back to null at any time.
     */
    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final String getCaption() {
        return this.caption;
    }

    public final void setFacebook(Facebook facebook) {
        this.facebook = facebook;
    }

    public final Facebook getFacebook() {
        return this.facebook;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setEditorialPassword(String editorialPassword) {
        this.editorialPassword = editorialPassword;
    }

    public final String getEditorialPassword() {
        return this.editorialPassword;
    }

    public final void setFacebookUserAccessToken(String facebookUserAccessToken) {
        this.facebookUserAccessToken = facebookUserAccessToken;
    }

    public final String getFacebookUserAccessToken() {
        return this.facebookUserAccessToken;
    }

    public final void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public final String getFacebookUserId() {
        return this.facebookUserId;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final String getLocale() {
        return this.locale;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setAbout(String about) {
        this.about = about;
    }

    public final String getAbout() {
        return this.about;
    }

    /**
     * username sits in the first constructor slot, so bit 1 of the mask controls it. It is
     * independent of name and email.
     */
    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getUsername() {
        return this.username;
    }
}
