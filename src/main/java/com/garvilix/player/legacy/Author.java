/*
 * Fills an author's content item fields from a Contentful entry: the name becomes the title, the
 * author description becomes the description, and portrait, landscape and square images are
 * appended in that order when present. Parceling is inherited unchanged, so CREATOR reads back
 * only the ContentfulEntry and ContentItem fields.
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
public final class Author extends ContentItemSet {
  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
  public static final Creator<Author> CREATOR = (Creator) (new Creator() {
    @NotNull
    public Author createFromParcel(@NotNull Parcel p) {
      Intrinsics.checkParameterIsNotNull(p, "p");
      Author aObj = new Author();
      aObj.readFromParcel(p);
      return aObj;
    }

    @NotNull
    public Author[] newArray(int size) {
      return new Author[size];
    }
  });

  @Override
  public void populate(@Nullable CDAEntry e) {
    super.populate(e);
    if ((e) != null) {
      // Subtitle and summary are not set here and keep their empty defaults.
      this.setTitle(ContentfulUtils.getString(e,
          ContentfulFields.Companion.getName()));
      this.setDescription(ContentfulUtils
          .getString(e, ContentfulFields.Companion.getAuthorDescription()));
      // Each missing image field is skipped, so the image list ends with zero to three entries.
      LocalizedResource artV = ContentfulUtils
          .getResource(e, ContentfulFields.Companion.getAuthorPortraitImage());
      if ((artV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(artV, "portrait"));
      }

      artV = ContentfulUtils.getResource(e, ContentfulFields.Companion.getAuthorLandscapeImage());
      if ((artV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(artV, "landscape"));
      }

      artV = ContentfulUtils.getResource(e, ContentfulFields.Companion.getAuthorSquareImage());
      if ((artV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(artV, "square"));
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
