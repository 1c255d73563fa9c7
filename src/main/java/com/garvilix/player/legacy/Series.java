/*
 * Fills a series from a Contentful entry with its title, description, landscape and square art,
 * episode ordering text and season count. The last two are parceled after the ContentItem fields.
 * It also exposes the field key and the entry id that together select the videos linked to this
 * series.
 */
package com.garvilix.player.legacy;

import android.os.Parcel;

import com.contentful.java.cda.CDAEntry;
import com.contentful.java.cda.LocalizedResource;
import com.garvilix.player.utils.ContentfulUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public final class Series extends ContentItemSet {
  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
  private int numberOfSeasons;
  @NotNull
  private String episodeOrdering = "";
  public static final Creator<Series> CREATOR = (Creator) (new Creator() {
    @NotNull
    public Series createFromParcel(@NotNull Parcel p) {
      Intrinsics.checkParameterIsNotNull(p, "p");
      Series aObj = new Series();
      aObj.readFromParcel(p);
      return aObj;
    }

    @NotNull
    public Series[] newArray(int size) {
      return new Series[size];
    }
  });

  @NotNull
  public final String getEpisodeOrdering() {
    return this.episodeOrdering;
  }

  /**
   * Reads episodeOrdering and numberOfSeasons after all ContentItem fields, matching writeToParcel.
   */
  public void readFromParcel(@NotNull Parcel p) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    super.readFromParcel(p);
    String str = p.readString();
    Intrinsics.checkExpressionValueIsNotNull(str, "p.readString()");
    this.episodeOrdering = str;
    this.numberOfSeasons = p.readInt();
  }

  @Override
  public void populate(@Nullable CDAEntry e) {
    // Subtitle and summary stay empty, and the image list ends with zero, one or two entries,
    // landscape before square.
    super.populate(e);
    if ((e) != null) {
      this.setTitle(ContentfulUtils.getString(e,
          ContentfulFields.Companion.getTitle()));
      this.setDescription(ContentfulUtils
          .getString(e, ContentfulFields.Companion.getDescription()));
      LocalizedResource assetV = ContentfulUtils
          .getResource(e, ContentfulFields.Companion.getLandscapeArt());
      // The fallback field is read only when the primary landscape art is missing, so at most one
      // landscape image is added. For example, an entry with only the fallback field still gets
      // one landscape image.
      if ((assetV) == null) {
        assetV = ContentfulUtils
            .getResource(e, ContentfulFields.Companion.getLandscapeArtFallback());
      }

      if ((assetV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(assetV, "landscape"));
      }

      assetV = ContentfulUtils.getResource(e, ContentfulFields.Companion.getSquareArt());
      if ((assetV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(assetV, "square"));
      }

      // These two are read by literal keys rather than ContentfulFields constants.
      this.episodeOrdering = ContentfulUtils.getString(e,
          "episodeOrdering");
      this.numberOfSeasons = ContentfulUtils
          .getInt((CDAEntry) e, "numberOfSeasons");
    }
  }

  public final int getNumberOfSeasons() {
    return this.numberOfSeasons;
  }

  public void writeToParcel(@NotNull Parcel p, int flags) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    super.writeToParcel(p, flags);
    p.writeString(this.episodeOrdering);
    p.writeInt(this.numberOfSeasons);
  }

  /** The field of a video entry that links it to its series, for the series' video source. */
  public final String videoSourceKey() {
    return ContentfulFields.Companion.getSeries();
  }

  /**
   * Returns the entry id that the video field named by videoSourceKey must link to.
   */
  public final String videoSourceId() {
    return getEntryId();
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
