/*
 * Fills a course from a Contentful entry. It sets the title and collection description, falling
 * back to AssetDefaults values when either field is absent. It adds at most one landscape image,
 * from the landscape art field. Parceling is inherited from ContentItem with no extra fields.
 */
package com.garvilix.player.legacy;

import android.os.Parcel;

import com.contentful.java.cda.CDAEntry;
import com.contentful.java.cda.LocalizedResource;
import com.garvilix.player.utils.AssetDefaults;
import com.garvilix.player.utils.ContentfulUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is the data object for a Course defined in Contentful.
 */
@SuppressWarnings("unused")
public final class Course extends ContentItemSet {
  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
  public static final Creator<Course> CREATOR = (Creator) (new Creator() {
    @NotNull
    public Course createFromParcel(@NotNull Parcel p) {
      Intrinsics.checkParameterIsNotNull(p, "p");
      Course aObj = new Course();
      aObj.readFromParcel(p);
      return aObj;
    }

    @NotNull
    public Course[] newArray(int size) {
      return new Course[size];
    }
  });

  @Override
  public void populate(@Nullable CDAEntry e) {
    super.populate(e);
    if (e != null) {
      Object title = e.getField(ContentfulFields.Companion.getTitle());
      // Unlike the other items, an absent title or description takes AssetDefaults values instead
      // of an empty string, and a present field of another type throws on the String cast.
      this.setTitle(title != null ? (String) title : AssetDefaults.Companion.getDefaultTitle());
      title = e.getField(ContentfulFields.Companion.getCollectionDescription());
      this.setDescription(title != null ? (String) title : AssetDefaults.Companion.getDefaultDescription());
      LocalizedResource artV = ContentfulUtils
          .getResource(e, ContentfulFields.Companion.getLandscapeArt());
      // Only landscape art is read, so the image list holds zero or one entry.
      if ((artV) != null) {
        this.getImageAssets().add(
            AssetFactory.toImageAsset(artV, "landscape"));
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
