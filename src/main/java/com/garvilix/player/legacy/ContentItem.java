/*
 * Holds the display texts, slug, featured flag and the video and image asset lists that subclasses
 * fill in populate. It serializes them to a Parcel after the ContentfulEntry id fields.
 * readFromParcel and writeToParcel must keep the same order: title, subtitle, description,
 * summary, videos, images, featured, slug. Subclasses call super first and then append their own
 * fields after these.
 */
package com.garvilix.player.legacy;

import android.os.Parcel;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Parcelable base class for Contentful content items, holding their texts and their
 * video and image assets.
 */
@SuppressWarnings("unused")
public class ContentItem extends ContentfulEntry {
  private String title = "";
  private String subtitle = "";
  private String description = "";
  private String summary = "";
  /**
   * The asset getters return these live lists, so subclasses add to them directly, and
   * readFromParcel also appends into them instead of replacing them.
   */
  private ArrayList<VideoAsset> videoAssets = new ArrayList<>();
  private ArrayList<ImageAsset> imageAssets = new ArrayList<>();
  private boolean featured;
  private String slug = "";

  @NotNull
  public final String getTitle() {
    return this.title;
  }

  /**
   * Each String setter throws through Intrinsics when given null, which keeps every text field
   * non-null.
   */
  public final void setTitle(@NotNull String value) {
    Intrinsics.checkParameterIsNotNull(value, "<set-?>");
    this.title = value;
  }

  @NotNull
  public final String getSubtitle() {
    return this.subtitle;
  }

  public final void setSubtitle(@NotNull String value) {
    Intrinsics.checkParameterIsNotNull(value, "<set-?>");
    this.subtitle = value;
  }

  @NotNull
  public final String getDescription() {
    return this.description;
  }

  public final void setDescription(@NotNull String value) {
    Intrinsics.checkParameterIsNotNull(value, "<set-?>");
    this.description = value;
  }

  @NotNull
  public final String getSummary() {
    return this.summary;
  }

  public final void setSummary(@NotNull String value) {
    Intrinsics.checkParameterIsNotNull(value, "<set-?>");
    this.summary = value;
  }

  @NotNull
  public final ArrayList<VideoAsset> getVideoAssets() {
    return this.videoAssets;
  }

  @NotNull
  public final ArrayList<ImageAsset> getImageAssets() {
    return this.imageAssets;
  }

  public final boolean isFeatured() {
    return this.featured;
  }

  public final void setFeatured(boolean value) {
    this.featured = value;
  }

  @NotNull
  public final String getSlug() {
    return this.slug;
  }

  public final void setSlug(@NotNull String value) {
    Intrinsics.checkParameterIsNotNull(value, "<set-?>");
    this.slug = value;
  }

  public void readFromParcel(@NotNull Parcel p) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    super.readFromParcel(p);
    // Each string read is checked, so a null string in the parcel makes readFromParcel throw
    // instead of storing null.
    String str = p.readString();
    Intrinsics.checkExpressionValueIsNotNull(str, "p.readString()");
    this.title = str;
    str = p.readString();
    Intrinsics.checkExpressionValueIsNotNull(str, "p.readString()");
    this.subtitle = str;
    str = p.readString();
    Intrinsics.checkExpressionValueIsNotNull(str, "p.readString()");
    this.description = str;
    str = p.readString();
    Intrinsics.checkExpressionValueIsNotNull(str, "p.readString()");
    this.summary = str;
    // readList appends into the existing lists, so reading into an object that already has assets
    // keeps the old entries ahead of the parcel's.
    p.readList(this.videoAssets, VideoAsset.class.getClassLoader());
    p.readList(this.imageAssets, ImageAsset.class.getClassLoader());
    // The flag travels as an int, 1 for true and 0 for false, and any value other than 1 reads
    // back as false.
    this.featured = p.readInt() == 1;
    str = p.readString();
    Intrinsics.checkExpressionValueIsNotNull(str, "p.readString()");
    this.slug = str;
  }

  public void writeToParcel(@NotNull Parcel p, int flags) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    super.writeToParcel(p, flags);
    p.writeString(this.title);
    p.writeString(this.subtitle);
    p.writeString(this.description);
    p.writeString(this.summary);
    p.writeList(this.videoAssets);
    p.writeList(this.imageAssets);
    if (this.featured) {
      p.writeInt(1);
    } else {
      p.writeInt(0);
    }

    p.writeString(this.slug);
  }
}
