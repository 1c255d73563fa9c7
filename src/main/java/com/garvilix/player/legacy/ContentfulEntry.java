/*
 * Root of the parcelable content model: stores the entry id and content type id of a Contentful
 * entry. Every subclass calls super in populate, readFromParcel and writeToParcel, so these two
 * strings lead each parcel.
 */
package com.garvilix.player.legacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.contentful.java.cda.CDAContentType;
import com.contentful.java.cda.CDAEntry;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parcelable base class holding the id and the content type id of a Contentful entry.
 */
abstract public class ContentfulEntry implements Parcelable {
  private String entryId = "";
  private String contentType = "";

  @NotNull
  public final String getEntryId() {
    return this.entryId;
  }

  public void readFromParcel(@NotNull Parcel p) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    String str = p.readString();
    Intrinsics.checkExpressionValueIsNotNull(str, "p.readString()");
    this.entryId = str;
    str = p.readString();
    Intrinsics.checkExpressionValueIsNotNull(str, "p.readString()");
    this.contentType = str;
  }

  /**
   * Returns 0 because the parcel holds no file descriptors.
   */
  public int describeContents() {
    return 0;
  }

  public void writeToParcel(@NotNull Parcel p, int flags) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    p.writeString(this.entryId);
    p.writeString(this.contentType);
  }

  public void populate(@Nullable CDAEntry e) {
    if ((e) != null) {
      String it = e.id();
      // Throws if the entry reports a null id.
      Intrinsics.checkExpressionValueIsNotNull(it, "e.id()");
      this.entryId = it;
      // A missing content type, or one with a null id, yields an empty string rather than null.
      CDAContentType type = e.contentType();
      String typeId = type != null ? type.id() : null;
      if (typeId == null) {
        typeId = "";
      }

      this.contentType = typeId;
    }

  }
}
