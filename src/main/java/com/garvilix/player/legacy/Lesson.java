/*
 * Fills a lesson from a Contentful entry with its texts, up to five videos including two promo
 * videos, up to three images, a numeric order and the id of its linked class entry. order and
 * courseId are appended to the parcel after the ContentItem fields, in the same order by
 * writeToParcel and readFromParcel. A positive order also marks the lesson as featured.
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

/**
 * This is the data object for a Lesson defined in Contentful.
 */
@SuppressWarnings("unused")
public final class Lesson extends ContentItem {
  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
  /**
   * Whole-number position taken from the entry; 0 when the field is absent.
   */
  private int order;
  /**
   * Id of the entry linked in the class field; stays empty when no entry is linked.
   */
  private String courseId = "";
  public static final Creator<Lesson> CREATOR = (Creator) (new Creator() {
    @NotNull
    public Lesson createFromParcel(@NotNull Parcel p) {
      Intrinsics.checkParameterIsNotNull(p, "p");
      Lesson aObj = new Lesson();
      aObj.readFromParcel(p);
      return aObj;
    }

    @NotNull
    public Lesson[] newArray(int size) {
      return new Lesson[size];
    }
  });

  public final int getOrder() {
    return this.order;
  }

  public void readFromParcel(@NotNull Parcel p) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    super.readFromParcel(p);
    this.order = p.readInt();
    String str = p.readString();
    Intrinsics.checkExpressionValueIsNotNull(str, "p.readString()");
    this.courseId = str;
  }

  @Override
  public void populate(@Nullable CDAEntry e) {
    super.populate(e);
    if ((e) != null) {
      // Absent texts become empty strings, and the variable named title is reused for the subtitle
      // and description fields too.
      Object title = e.getField(ContentfulFields.Companion.getTitle());
      this.setTitle(title != null ? (String) title : "");
      title = e.getField(ContentfulFields.Companion.getSubtitle());
      this.setSubtitle(title != null ? (String) title : "");
      title = e.getField(ContentfulFields.Companion.getDescription());
      this.setDescription(title != null ? (String) title : "");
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

      // Promo videos are tagged portraitPromo and landscapePromo, which keeps them distinct from
      // the regular portrait and landscape videos in the same list.
      assetV = ContentfulUtils
          .getResource(e, ContentfulFields.Companion.getPortraitPromoVideo());
      if ((assetV) != null) {
        this.getVideoAssets()
            .add(AssetFactory.toVideoAsset(assetV, "portraitPromo"));
      }

      assetV = ContentfulUtils
          .getResource(e, ContentfulFields.Companion.getLandscapePromoVideo());
      if ((assetV) != null) {
        this.getVideoAssets()
            .add(AssetFactory.toVideoAsset(assetV, "landscapePromo"));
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

      // The field is expected as a Double, and any other stored type throws ClassCastException.
      // The int cast truncates toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
      Double orderValue = (Double) e
          .getField(ContentfulFields.Companion.getOrder());
      this.order = orderValue != null ? (int) orderValue.doubleValue() : 0;
      // Only a positive order sets featured. A zero, negative or missing order leaves the flag as
      // it was, false on a fresh object. For example, an order of 3.0 gives 3 and featured true.
      if (this.order > 0) {
        this.setFeatured(true);
      }

      // The class field must hold a linked CDAEntry, and only its id is kept, not the entry
      // itself.
      CDAEntry courseEntry = (CDAEntry) e.getField("class");
      if ((courseEntry) != null) {
        String it = courseEntry.id();
        Intrinsics.checkExpressionValueIsNotNull(it, "courseEntry.id()");
        this.courseId = it;
      }

    }
  }

  public void writeToParcel(@NotNull Parcel p, int flags) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    super.writeToParcel(p, flags);
    p.writeInt(this.order);
    p.writeString(this.courseId);
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
