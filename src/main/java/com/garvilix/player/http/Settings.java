/*
 * Gson target for the settings response. The root holds a few top-level strings, a locale list and
 * two nested groups: a root-level AdSpace, and an Android block that nests its own, different
 * AdSpace plus a TestControl. Every reference field starts non-null, as an empty string, an empty
 * list or a fresh nested object. So when Gson builds these classes through their implicit
 * no-argument constructors, a group missing from the JSON still yields usable defaults. Setters
 * for reference fields throw on null via Intrinsics, but Gson writes fields directly and never
 * calls them.
 */
package com.garvilix.player.http;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Settings {

    /**
     * Root-level ad space with two strings, both "" until set. It is a different type from
     * Android.AdSpace, even though the two share a simple name.
     */
    public static final class AdSpace {
        private String spaceId = "";
        private String contentfulAccessToken = "";

        public final String getContentfulAccessToken() {
            return this.contentfulAccessToken;
        }

        public final String getSpaceId() {
            return this.spaceId;
        }

        public final void setContentfulAccessToken(String contentfulAccessToken) {
            Intrinsics.checkParameterIsNotNull(contentfulAccessToken, "<set-?>");
            this.contentfulAccessToken = contentfulAccessToken;
        }

        public final void setSpaceId(String spaceId) {
            Intrinsics.checkParameterIsNotNull(spaceId, "<set-?>");
            this.spaceId = spaceId;
        }
    }

    public static final class Android {
        /**
         * Inside Android, the name Android.AdSpace means the nested class declared below, which
         * has frequency and url. It does not mean the root Settings.AdSpace.
         */
        private Android.AdSpace adSpace = new Android.AdSpace();
        /**
         * If the JSON omits them, maintenance and shouldUseNewPlaylists stay false and minVersion
         * stays 0, the Java defaults for boolean and int.
         */
        private boolean maintenance;
        private int minVersion;
        private boolean shouldUseNewPlaylists;
        /**
         * TestControl is declared at the Settings level, but each Android instance gets its own
         * fresh object here.
         */
        private Settings.TestControl testControl = new Settings.TestControl();

        public final Android.AdSpace getAdSpace() {
            return this.adSpace;
        }

        public final boolean getMaintenance() {
            return this.maintenance;
        }

        public final int getMinVersion() {
            return this.minVersion;
        }

        public final boolean getShouldUseNewPlaylists() {
            return this.shouldUseNewPlaylists;
        }

        public final Settings.TestControl getTestControl() {
            return this.testControl;
        }

        public final void setAdSpace(Android.AdSpace adSpace) {
            Intrinsics.checkParameterIsNotNull(adSpace, "<set-?>");
            this.adSpace = adSpace;
        }

        public final void setMaintenance(boolean maintenance) {
            this.maintenance = maintenance;
        }

        public final void setMinVersion(int minVersion) {
            this.minVersion = minVersion;
        }

        public final void setShouldUseNewPlaylists(boolean shouldUseNewPlaylists) {
            this.shouldUseNewPlaylists = shouldUseNewPlaylists;
        }

        public final void setTestControl(Settings.TestControl testControl) {
            Intrinsics.checkParameterIsNotNull(testControl, "<set-?>");
            this.testControl = testControl;
        }

        /**
         * frequency defaults to 0 and url to "". Nothing in this class ties the two values
         * together.
         */
        public static final class AdSpace {
            private int frequency;
            private String url = "";

            public final int getFrequency() {
                return this.frequency;
            }

            public final String getUrl() {
                return this.url;
            }

            public final void setFrequency(int frequency) {
                this.frequency = frequency;
            }

            public final void setUrl(String url) {
                Intrinsics.checkParameterIsNotNull(url, "<set-?>");
                this.url = url;
            }
        }
    }

    /**
     * Three independent strings, each "" by default. Every setter throws on null, so the fields
     * stay non-null unless Gson writes a null directly.
     */
    public static final class TestControl {
        private String field1 = "";
        private String field2 = "";
        private String field3 = "";

        public final String getField1() {
            return this.field1;
        }

        public final String getField2() {
            return this.field2;
        }

        public final String getField3() {
            return this.field3;
        }

        public final void setField1(String field1) {
            Intrinsics.checkParameterIsNotNull(field1, "<set-?>");
            this.field1 = field1;
        }

        public final void setField2(String field2) {
            Intrinsics.checkParameterIsNotNull(field2, "<set-?>");
            this.field2 = field2;
        }

        public final void setField3(String field3) {
            Intrinsics.checkParameterIsNotNull(field3, "<set-?>");
            this.field3 = field3;
        }
    }
    /**
     * Gson reads the JSON key IP into clientIp. On this field and the next annotated ones, the
     * Java names differ from the JSON keys. Renaming the Java field keeps the key the same, while
     * editing the annotation string changes which key is read.
     */
    @SerializedName("IP")
    private String clientIp = "";
    /**
     * Starts as Kotlin's read-only empty list, so getLocales() returns an empty list rather than
     * null when languages2 is absent.
     */
    @SerializedName("languages2")
    private List<ContentLocale> locales = CollectionsKt.emptyList();
    @SerializedName("contentHost")
    private String contentUrl = "";
    /**
     * android and adSpace have no annotation, so under Gson's default naming their JSON keys are
     * the field names themselves.
     */
    private Android android = new Android();
    private Settings.AdSpace adSpace = new Settings.AdSpace();
    /**
     * Kept as the raw string from lastUpdatedTermsDate. Nothing here parses it or checks its
     * format.
     */
    @SerializedName("lastUpdatedTermsDate")
    private String termsUpdateTime = "";

    public final Android getAndroid() {
        return this.android;
    }

    public final Settings.AdSpace getAdSpace() {
        return this.adSpace;
    }

    public final List<ContentLocale> getLocales() {
        return this.locales;
    }

    public final String getTermsUpdateTime() {
        return this.termsUpdateTime;
    }

    public final String getClientIp() {
        return this.clientIp;
    }

    public final String getContentUrl() {
        return this.contentUrl;
    }

    public final void setAndroid(Android android) {
        Intrinsics.checkParameterIsNotNull(android, "<set-?>");
        this.android = android;
    }

    public final void setAdSpace(Settings.AdSpace adSpace) {
        Intrinsics.checkParameterIsNotNull(adSpace, "<set-?>");
        this.adSpace = adSpace;
    }

    public final void setLocales(List<ContentLocale> locales) {
        Intrinsics.checkParameterIsNotNull(locales, "<set-?>");
        this.locales = locales;
    }

    public final void setTermsUpdateTime(String termsUpdateTime) {
        Intrinsics.checkParameterIsNotNull(termsUpdateTime, "<set-?>");
        this.termsUpdateTime = termsUpdateTime;
    }

    public final void setClientIp(String clientIp) {
        Intrinsics.checkParameterIsNotNull(clientIp, "<set-?>");
        this.clientIp = clientIp;
    }

    public final void setContentUrl(String contentUrl) {
        Intrinsics.checkParameterIsNotNull(contentUrl, "<set-?>");
        this.contentUrl = contentUrl;
    }
}
