/*
 * Holds one image URL and the orientation label it was added under, such as portrait, landscape or
 * square, and copies both through a Parcel. writeToParcel writes url then orientation, and
 * readFromParcel reads them in that same order. readFromParcel returns this, so CREATOR and other
 * callers can use the filled object directly.
 */
package com.garvilix.player.legacy;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * This is the data object for a ImageAsset defined in Contentful.
 */
@SuppressWarnings("unused")
public final class ImageAsset implements Parcelable {
  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
  @NotNull
  private String url = "";
  @NotNull
  private String orientation = "";
  private static final ImageAsset EMPTY = new ImageAsset();
  public static final Creator<ImageAsset> CREATOR = (Creator) (new Creator() {
    @NotNull
    public ImageAsset createFromParcel(@NotNull Parcel p) {
      Intrinsics.checkParameterIsNotNull(p, "p");
      ImageAsset aObj = new ImageAsset();
      aObj.readFromParcel(p);
      return aObj;
    }

    @NotNull
    public ImageAsset[] newArray(int size) {
      return new ImageAsset[size];
    }
  });

  @NotNull
  public final String getUrl() {
    return this.url;
  }

  /**
   * Each setter throws through Intrinsics on null, so both fields stay non-null.
   */
  public final void setUrl(@NotNull String value) {
    Intrinsics.checkParameterIsNotNull(value, "<set-?>");
    this.url = value;
  }

  @NotNull
  public final String getOrientation() {
    return this.orientation;
  }

  public final void setOrientation(@NotNull String value) {
    Intrinsics.checkParameterIsNotNull(value, "<set-?>");
    this.orientation = value;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(@NotNull Parcel p, int flags) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    p.writeString(this.url);
    p.writeString(this.orientation);
  }

  @NotNull
  public final ImageAsset readFromParcel(@NotNull Parcel p) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    // Throws if either stored string is null, rather than leaving a null field.
    String str = p.readString();
    Intrinsics.checkExpressionValueIsNotNull(str, "p.readString()");
    this.url = str;
    str = p.readString();
    Intrinsics.checkExpressionValueIsNotNull(str, "p.readString()");
    this.orientation = str;
    return this;
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
