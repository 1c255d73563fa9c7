/*
 * Gson-mapped user record returned by the account calls. It holds strings plus nested Avatar and
 * Subscription objects. A single shared empty User, reached through Companion.getEmpty(), stands
 * in for the user on every failed call in TmApiResults.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

/**
 * User record. The JSON key _id fills id. id and email start as empty strings and are the only
 * fields whose setters call Intrinsics.checkParameterIsNotNull; the rest may be null.
 */
public final class User {
    /**
     * Static initializers run in order: Companion is built first, then empty. getEmpty reads the
     * private field at call time.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * A single shared instance. Its setters are public, so a change made to it is seen by every
     * caller of getEmpty.
     */
    private static final User empty = new User();
    private String about;
    private String authToken;
    private Avatar avatar;
    private String createdAt;
    private String email;
    @SerializedName("_id")
    private String id;
    private String level;
    private String name;
    /**
     * Starts null. It is not the shared Subscription.empty unless it is set to that.
     */
    private Subscription subscription;
    private String username;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final User getEmpty() {
            return empty;
        }
    }

    /**
     * Gson runs this no-argument constructor before filling fields, so a response without _id or
     * email keeps the "" defaults.
     */
    public User() {
        this.id = "";
        this.email = "";
    }

    public final String getAbout() {
        return this.about;
    }

    public final String getAuthToken() {
        return this.authToken;
    }

    public final Avatar getAvatar() {
        return this.avatar;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLevel() {
        return this.level;
    }

    public final String getName() {
        return this.name;
    }

    public final Subscription getSubscription() {
        return this.subscription;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setAbout(String about) {
        this.about = about;
    }

    public final void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public final void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public final void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public final void setEmail(String email) {
        // The null check only covers calls made from code. Gson assigns the email and id fields
        // directly, without calling these setters.
        Intrinsics.checkParameterIsNotNull(email, "<set-?>");
        this.email = email;
    }

    public final void setId(String id) {
        Intrinsics.checkParameterIsNotNull(id, "<set-?>");
        this.id = id;
    }

    public final void setLevel(String level) {
        this.level = level;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public final void setUsername(String username) {
        this.username = username;
    }
}
