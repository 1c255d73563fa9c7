/*
 * Groups the sets linked from a Contentful entry into a list of ContentItemSet objects, alongside
 * the usual title, description and summary. populate converts each linked entry through
 * EntryConverter and keeps only the results that are ContentItemSet instances. writeToParcel
 * writes that list after the inherited fields, and readFromParcel reads it back from the same
 * position.
 */
package com.garvilix.player.legacy;

import android.os.Parcel;

import com.contentful.java.cda.CDAEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public final class ContentItemSetFamily extends ContentItem {
  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
  /**
   * Starts as an empty ArrayList that readFromParcel appends into; populate replaces it with a new
   * list built from the entry.
   */
  private List<? extends ContentItemSet> sets = new ArrayList<>();
  public static final Creator<ContentItemSetFamily> CREATOR = (Creator) (new Creator() {
    @NotNull
    public ContentItemSetFamily createFromParcel(@NotNull Parcel p) {
      Intrinsics.checkParameterIsNotNull(p, "p");
      ContentItemSetFamily aObj = new ContentItemSetFamily();
      aObj.readFromParcel(p);
      return aObj;
    }

    @NotNull
    public ContentItemSetFamily[] newArray(int size) {
      return new ContentItemSetFamily[size];
    }
  });

  @NotNull
  public final List<ContentItemSet> getSets() {
    return (List<ContentItemSet>) this.sets;
  }

  public void readFromParcel(@NotNull Parcel p) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    super.readFromParcel(p);
    p.readList(this.sets, ContentItemSet.class.getClassLoader());
  }

  @Override
  public void populate(@Nullable CDAEntry e) {
    super.populate(e);
    if (e != null) {
      // A missing field becomes an empty string, while a present field is cast to String, so a
      // field of another type throws ClassCastException.
      Object title = e.getField(ContentfulFields.Companion.getTitle());
      this.setTitle(title != null ? (String) title : "");
      title = e.getField(ContentfulFields.Companion.getCollectionDescription());
      this.setDescription(title != null ? (String) title : "");
      title = e.getField(ContentfulFields.Companion.getSummary());
      this.setSummary(title != null ? (String) title : "");
      // A missing sets field is treated as an empty list, which leaves sets empty.
      List fieldV = (List) e
          .getField(ContentfulFields.Companion.getSets());
      if (fieldV == null) {
        fieldV = CollectionsKt.emptyList();
      }

      Iterable members = fieldV;
      Collection destination = new ArrayList();

      // Keep only the linked entries that convert to content item sets.
      for (Object member : members) {
        // Every member is cast to CDAEntry, and a converted item that is null or any ContentItem
        // other than a ContentItemSet is dropped. For example, members converting to a Course, a
        // Lesson and a Series give a two-element list.
        CDAEntry it = (CDAEntry) member;
        ContentItem item = EntryConverter.Companion.toContentItem(it);
        ContentItemSet set = item instanceof ContentItemSet ? (ContentItemSet) item : null;
        if ((set) != null) {
          destination.add(set);
        }
      }

      this.sets = CollectionsKt.toList(destination);
    }

  }

  public void writeToParcel(@NotNull Parcel p, int flags) {
    Intrinsics.checkParameterIsNotNull(p, "p");
    super.writeToParcel(p, flags);
    p.writeList(this.sets);
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
