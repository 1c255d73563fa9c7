/*
 * Builds an ad item from a Contentful entry: the shared content item texts and assets, plus
 * advertiser, click-through and tracking URLs. populate first lets ContentfulEntry record the
 * entry id and content type. It then fills the title texts and appends up to three videos and
 * three images tagged by orientation. Last, it reads the four ad strings by literal field keys.
 * CREATOR rebuilds instances from a Parcel using the inherited readFromParcel.
 */
package com.garvilix.player.legacy;

import android.os.Parcel;

import com.contentful.java.cda.CDAEntry;
import com.contentful.java.cda.LocalizedResource;
import com.garvilix.player.ads.AdFormat;
import com.garvilix.player.utils.ContentfulUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is the data object for an AdUnit defined in Contentful.
 */
@SuppressWarnings("unused")
public final class AdUnit extends ContentItem {
  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
  private String advertiser = "";
  private String clickThruUrl = "";
  private String viewTrackingUrl = "";
  private String clickTrackingUrl = "";
  /**
   * Starts as AdFormat's default, and populate never changes it, so getAdFormat returns that
   * default for any entry.
   */
  private AdFormat adFormat = AdFormat.Companion.getDefault();
  /**
   * CREATOR builds an empty AdUnit and fills it through the inherited readFromParcel, so the
   * parcel layout is the one written by the ContentfulEntry and ContentItem writeToParcel methods.
   */
  public static final Creator<AdUnit> CREATOR = (Creator) (new Creator() {
    @NotNull
    public AdUnit createFromParcel(@NotNull Parcel p) {
      Intrinsics.checkParameterIsNotNull(p, "p");
      AdUnit aObj = new AdUnit();
      aObj.readFromParcel(p);
      return aObj;
    }

    @NotNull
    public AdUnit[] newArray(int size) {
      return new AdUnit[size];
    }
  });

  @NotNull
  public final AdFormat getAdFormat() {
    return this.adFormat;
  }

  @NotNull
  public final String getViewTrackingUrl() {
    return this.viewTrackingUrl;
  }

  @Override
  public void populate(@Nullable CDAEntry e) {
    // Runs before the null check, and ContentfulEntry.populate ignores null too, so a null entry
    // leaves every field at its default.
    super.populate(e);
    if ((e) != null) {
      this.setTitle(ContentfulUtils.getString(e,
          ContentfulFields.Companion.getTitle()));
      this.setSubtitle(ContentfulUtils
          .getString(e, ContentfulFields.Companion.getSubtitle()));
      this.setDescription(ContentfulUtils
          .getString(e, ContentfulFields.Companion.getDescription()));
      this.setSummary(ContentfulUtils
          .getString(e, ContentfulFields.Companion.getSummary()));
      // Assets are appended, never cleared, so a second populate call on the same object adds a
      // second set. Within each list the order is portrait, landscape, square.
      LocalizedResource assetV = ContentfulUtils
          .getResource(e, ContentfulFields.Companion.getPortraitVideo());
      if ((assetV) != null) {
        this.getVideoAssets()
            .add(AssetFactory.toVideoAsset(assetV, "portrait"));
      }

      assetV = ContentfulUtils.getResource(e, ContentfulFields.Companion.getLandscapeVideo());
      if ((assetV) != null) {
        this.getVideoAssets()
            .add(AssetFactory.toVideoAsset(assetV, "landscape"));
      }

      assetV = ContentfulUtils.getResource(e, ContentfulFields.Companion.getSquareVideo());
      if ((assetV) != null) {
        this.getVideoAssets()
            .add(AssetFactory.toVideoAsset(assetV, "square"));
      }

      assetV = ContentfulUtils.getResource(e, ContentfulFields.Companion.getPortraitImage());
      if ((assetV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(assetV, "portrait"));
      }

      assetV = ContentfulUtils.getResource(e, ContentfulFields.Companion.getLandscapeImage());
      if ((assetV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(assetV, "landscape"));
      }

      assetV = ContentfulUtils.getResource(e, ContentfulFields.Companion.getSquareImage());
      if ((assetV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(assetV, "square"));
      }

      // These four fields use literal keys rather than ContentfulFields constants, and the
      // click-through URL is taken from the Android-specific key.
      this.advertiser = ContentfulUtils.getString(e,
          "advertiser");
      this.clickThruUrl = ContentfulUtils
          .getString(e, "clickThruUrlAndroid");
      this.viewTrackingUrl = ContentfulUtils
          .getString(e, "createViewTrackingUrl");
      this.clickTrackingUrl = ContentfulUtils
          .getString(e, "clickThroughTrackingUrl");
    }

  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
