/*
 * Holds the details of one video source, such as URL, MIME type, quality, language, profile,
 * title, name and duration in milliseconds, behind plain getters and setters. The object is moved
 * between Android components with Parcel. writeToParcel writes every field in declaration order
 * and readFromParcel reads them back in that same order, while CREATOR builds a fresh instance and
 * fills it from the parcel.
 */
package com.garvilix.player.legacy;

import android.os.Parcel;
import android.os.Parcelable;

public final class VideoAsset implements Parcelable {
    public static final Companion Companion = new Companion();
    public static final Parcelable.Creator<VideoAsset> CREATOR = new Parcelable.Creator<VideoAsset>() {
        @Override
        public VideoAsset createFromParcel(Parcel source) {
            VideoAsset videoAsset = new VideoAsset();
            videoAsset.readFromParcel(source);
            return videoAsset;
        }

        @Override
        public VideoAsset[] newArray(int size) {
            return new VideoAsset[size];
        }
    };
    /**
     * A shared instance made with the no-argument constructor, so it holds empty strings and a
     * zero duration.
     */
    private static final VideoAsset EMPTY = new VideoAsset();
    /**
     * The string fields start as "". The setters and readFromParcel store whatever they are given,
     * so a null from a caller or from the parcel replaces the default.
     */
    private String url = "";
    private String mimeType = "";
    private String quality = "";
    private String language = "";
    private String profile = "";
    private String title = "";
    private String name = "";
    /**
     * Defaults to 0 until it is set or read from a parcel.
     */
    private long durationMillis;

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String str) {
        this.url = str;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final void setMimeType(String str) {
        this.mimeType = str;
    }

    public final String getQuality() {
        return this.quality;
    }

    public final void setQuality(String str) {
        this.quality = str;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final void setLanguage(String str) {
        this.language = str;
    }

    public final String getProfile() {
        return this.profile;
    }

    public final void setProfile(String str) {
        this.profile = str;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final long getDurationMillis() {
        return this.durationMillis;
    }

    public final void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Seven strings are written and then one long. For example, url goes first and
        // durationMillis goes last, after name.
        parcel.writeString(this.url);
        parcel.writeString(this.mimeType);
        parcel.writeString(this.quality);
        parcel.writeString(this.language);
        parcel.writeString(this.profile);
        parcel.writeString(this.title);
        parcel.writeString(this.name);
        parcel.writeLong(this.durationMillis);
    }

    public final void readFromParcel(Parcel parcel) {
        // Each readString must match the writeString at the same position in writeToParcel. Adding
        // a field means inserting it at the same spot in both methods.
        String readString = parcel.readString();
        this.url = readString;
        readString = parcel.readString();
        this.mimeType = readString;
        readString = parcel.readString();
        this.quality = readString;
        readString = parcel.readString();
        this.language = readString;
        readString = parcel.readString();
        this.profile = readString;
        readString = parcel.readString();
        this.title = readString;
        readString = parcel.readString();
        this.name = readString;
        // The duration is read last as a long, matching writeLong. Reading it as an int would
        // desynchronize whatever follows in the parcel.
        this.durationMillis = parcel.readLong();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
