/*
 * Fills a topic from a Contentful entry with its title and up to three images. They are added
 * landscape, portrait, then square, unlike the portrait-first order of the other items. Parceling
 * is inherited from ContentItem with no extra fields.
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
public final class Topic extends ContentItem {
  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
  public static final Creator<Topic> CREATOR = (Creator) (new Creator() {
    @NotNull
    public Topic createFromParcel(@NotNull Parcel p) {
      Intrinsics.checkParameterIsNotNull(p, "p");
      Topic aObj = new Topic();
      aObj.readFromParcel(p);
      return aObj;
    }

    @NotNull
    public Topic[] newArray(int size) {
      return new Topic[size];
    }
  });

  @Override
  public void populate(@Nullable CDAEntry e) {
    super.populate(e);
    if ((e) != null) {
      // Only the title is set: subtitle, description and summary keep their empty defaults, and no
      // videos are added.
      this.setTitle(ContentfulUtils.getString(e,
          ContentfulFields.Companion.getTitle()));
      LocalizedResource assetV = ContentfulUtils
          .getResource((CDAEntry) e, ContentfulFields.Companion.getLandscapeImage());
      if ((assetV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(assetV, "landscape"));
      }

      assetV = ContentfulUtils.getResource((CDAEntry) e, ContentfulFields.Companion.getPortraitImage());
      if ((assetV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(assetV, "portrait"));
      }

      assetV = ContentfulUtils.getResource((CDAEntry) e, ContentfulFields.Companion.getSquareImage());
      if ((assetV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(assetV, "square"));
      }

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
