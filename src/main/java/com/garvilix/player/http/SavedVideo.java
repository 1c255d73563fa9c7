/*
 * Maps one saved-video record from JSON for Gson: an id read from the _id key, the createdAt
 * string, a user id and a video id.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class SavedVideo {

    @SerializedName("_id")
    private String id;
    private String createdAt;
    private String userId;
    private String videoId;

    /**
     * Each field starts as an empty string, so a missing JSON key reads as empty. The setters
     * throw on null, but a JSON null written by Gson bypasses them.
     */
    public SavedVideo() {
        this.id = "";
        this.createdAt = "";
        this.userId = "";
        this.videoId = "";
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getId() {
        return this.id;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getVideoId() {
        return this.videoId;
    }

    public final void setCreatedAt(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.createdAt = str;
    }

    public final void setId(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.id = str;
    }

    public final void setUserId(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.userId = str;
    }

    public final void setVideoId(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.videoId = str;
    }

}
