/*
 * Gson-mapped subscription record whose five String fields all start null and have unchecked
 * setters. The JSON keys _id and gpToken fill id and token; the other fields use their own names.
 * A single shared empty instance is reachable both as the static field and through
 * Companion.getEmpty().
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.google.gson.annotations.SerializedName;

public final class Subscription {
    public static final Companion Companion;
    /**
     * Static initializers run in textual order, so empty is built before the static block assigns
     * Companion. getEmpty reads the field at call time, so it sees this object either way.
     */
    public static final Subscription empty = new Subscription();
    /**
     * With no explicit constructor, every field of empty, and of any Subscription Gson builds
     * without the matching key, is null rather than "".
     */
    private String createdAt;
    private String currentPeriodEnd;
    @SerializedName("_id")
    private String id;
    private String planId;
    @SerializedName("gpToken")
    private String token;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Subscription getEmpty() {
            return Subscription.empty;
        }
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getCurrentPeriodEnd() {
        return this.currentPeriodEnd;
    }

    public final String getId() {
        return this.id;
    }

    public final String getPlanId() {
        return this.planId;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public final void setCurrentPeriodEnd(String currentPeriodEnd) {
        this.currentPeriodEnd = currentPeriodEnd;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setPlanId(String planId) {
        this.planId = planId;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    static {
        Companion companion = new Companion(null);
        Companion = companion;
    }
}
