/*
 * Holds one content locale as Gson reads it from JSON: a locale code, a name, ids and URLs, an
 * access token and a list of available sections. Every field starts as an empty string or an empty
 * list, and each setter throws on null. Gson writes fields by reflection, not through the setters,
 * so a JSON null can still land in a field; Http.headers guards the code against that.
 * Companion.getEmpty hands out one shared default instance.
 */
package com.garvilix.player.http;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ContentLocale {

    public static final Companion Companion = new Companion(null);

    /**
     * The JSON key locale fills code, which Http.headers sends as the X-TM-LOCALE header value.
     */
    @SerializedName("locale")
    private String code;
    private String name;
    private String spaceId;
    private String cloudSearchUrl;
    private String androidContentfulAccessToken;
    private String webUrl;
    private String postId;
    /**
     * Read from the JSON key availableSections; an absent key leaves the empty list in place.
     */
    @SerializedName("availableSections")
    private List<String> sections;

    public ContentLocale() {
        this.code = "";
        this.name = "";
        this.spaceId = "";
        this.cloudSearchUrl = "";
        this.androidContentfulAccessToken = "";
        this.webUrl = "";
        this.postId = "";
        // Kotlin's emptyList is read-only, so adding to this default throws; replace the whole
        // list through setSections instead.
        this.sections = CollectionsKt.emptyList();
    }

    public final String getAndroidContentfulAccessToken() {
        return androidContentfulAccessToken;
    }

    public final String getCloudSearchUrl() {
        return cloudSearchUrl;
    }

    public final String getCode() {
        return code;
    }

    public final String getName() {
        return name;
    }

    public final String getPostId() {
        return postId;
    }

    public final List<String> getSections() {
        return sections;
    }

    public final String getSpaceId() {
        return spaceId;
    }

    public final String getWebUrl() {
        return webUrl;
    }

    public final void setAndroidContentfulAccessToken(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.androidContentfulAccessToken = str;
    }

    public final void setCloudSearchUrl(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.cloudSearchUrl = str;
    }

    public final void setCode(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.code = str;
    }

    public final void setName(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.name = str;
    }

    public final void setPostId(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.postId = str;
    }

    public final void setSections(List<String> list) {
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        this.sections = list;
    }

    public final void setSpaceId(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.spaceId = str;
    }

    public final void setWebUrl(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.webUrl = str;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the same instance on every call.
         */
        public final ContentLocale getEmpty() {
            return empty;
        }
    }

    /**
     * Shared sentinel returned by Companion.getEmpty. ContentLocaleChecks.isEmpty matches it by identity, and
     * every caller gets this same object, so it must never be changed through the setters.
     */
    private static final ContentLocale empty = new ContentLocale();

}
