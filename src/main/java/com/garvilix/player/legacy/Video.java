/*
 * Builds a video item from a Contentful entry and carries it between Android components as a
 * Parcelable. populate first runs the parent's population, then copies the linked author's id,
 * name and images, the entry's text fields, numbers, video and image assets and series data. It
 * then decides the featured flag from the paywall date and reads the recipe JSON. writeToParcel
 * and readFromParcel extend the parent's parcel layout with this class's fields, and the two must
 * stay in the same order. CREATOR rebuilds an instance by calling readFromParcel on a fresh Video.
 */
package com.garvilix.player.legacy;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.contentful.java.cda.CDAEntry;
import com.contentful.java.cda.LocalizedResource;
import com.garvilix.player.utils.AssetDefaults;
import com.garvilix.player.utils.ContentfulFieldsKt;
import com.garvilix.player.utils.LogTags;
import com.garvilix.player.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class Video extends ContentItem {
    /**
     * One ImageAsset shared by the whole class. The same object is appended to the image assets of
     * every populated Video.
     */
    private static final ImageAsset fallbackAsset;
    public static final Companion Companion = new Companion();
    /**
     * Builds each Video with the no-argument constructor and then readFromParcel, so the field
     * defaults below are in place before the parcel data overwrites them.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            Video video = new Video();
            video.readFromParcel(source);
            return video;
        }

        @Override
        public Video[] newArray(int i) {
            return new Video[i];
        }
    };

    static {
        // Runs once when the class loads. It points the shared fallback image at the default URL
        // from AssetDefaults and tags it with the orientation "fallback" so it can be told apart
        // from real entry images.
        ImageAsset imageAsset = new ImageAsset();
        imageAsset.setUrl(AssetDefaults.Companion.getFallbackImageUrl());
        imageAsset.setOrientation("fallback");
        fallbackAsset = imageAsset;
    }

    /**
     * populate fills this with the linked author's id and fills title2 with the author's name.
     * Both fall back to "" when there is no author or the value is null.
     */
    private String entryId2 = "";
    private String title2 = "";
    private String seriesId = "";
    private String seriesName = "";
    /**
     * Starts as an empty list. populate replaces it only when recipeJSON is a List or a Map.
     */
    private List<? extends Map<String, ? extends Object>> recipes = new ArrayList();
    private int duration;
    private int order;
    private String publishDate = "";

    public static final ImageAsset getFallbackAsset() {
        return fallbackAsset;
    }

    public final String getEntryId2() {
        return this.entryId2;
    }

    public final String getTitle2() {
        return this.title2;
    }

    public final String getSeriesId() {
        return this.seriesId;
    }

    public final String getSeriesName() {
        return this.seriesName;
    }

    /**
     * An unchecked cast of the wildcard-typed list to a list of maps. No copy is made, so callers
     * see the stored list itself.
     */
    public final List<Map<String, Object>> getRecipes() {
        return (List) this.recipes;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final int getOrder() {
        return this.order;
    }

    public final String getPublishDate() {
        return this.publishDate;
    }

    @Override
    public void populate(CDAEntry entry) {
        // The parent is populated even for a null entry. Every field read below is skipped on
        // null, so the Video keeps its defaults.
        super.populate(entry);
        if (entry != null) {
            // The author field is cast straight to CDAEntry. A field holding any other type throws
            // a ClassCastException here, which populate does not catch.
            CDAEntry author = (CDAEntry) entry.getField(ContentfulFields.Companion.getAuthor());
            String authorId;
            if (author == null || (authorId = author.id()) == null) {
                authorId = "";
            }
            this.entryId2 = authorId;
            String authorName;
            if (author == null || (authorName = ContentfulFieldsKt.getString(author, ContentfulFields.Companion.getAuthorName())) == null) {
                authorName = "";
            }
            this.title2 = authorName;
            // Author images are added before the entry's own images, so they come first among the
            // image assets this method adds.
            if (author != null) {
                LocalizedResource authorSquare = ContentfulFieldsKt.getResource(author, ContentfulFields.Companion.getAuthorSquareImage());
                if (authorSquare != null) {
                    getImageAssets().add(AssetFactory.createImageAsset(authorSquare, "authorSquare"));
                }
                LocalizedResource authorLandscape = ContentfulFieldsKt.getResource(author, ContentfulFields.Companion.getAuthorLandscapeImage());
                if (authorLandscape != null) {
                    getImageAssets().add(AssetFactory.createImageAsset(authorLandscape, "authorLandscape"));
                }
                LocalizedResource authorPortrait = ContentfulFieldsKt.getResource(author, ContentfulFields.Companion.getAuthorPortraitImage());
                if (authorPortrait != null) {
                    getImageAssets().add(AssetFactory.createImageAsset(authorPortrait, "authorPortrait"));
                }
            }
            setTitle(ContentfulFieldsKt.getString(entry, ContentfulFields.Companion.getTitle()));
            setSubtitle(ContentfulFieldsKt.getString(entry, ContentfulFields.Companion.getSubtitle()));
            setDescription(ContentfulFieldsKt.getString(entry, ContentfulFields.Companion.getDescription()));
            // Duration and order both come through getInt and are stored as ints with no range
            // check.
            this.duration = ContentfulFieldsKt.getInt(entry, ContentfulFields.Companion.getDuration());
            this.order = ContentfulFieldsKt.getInt(entry, ContentfulFields.Companion.getOrder());
            setSummary(ContentfulFieldsKt.getString(entry, ContentfulFields.Companion.getSummary()));
            // Read by the literal key "publishDate" rather than through ContentfulFields.
            this.publishDate = ContentfulFieldsKt.getString(entry, "publishDate");
            // The portrait video uses the fallback field only when the main portrait field is
            // missing. At most one portrait asset is added.
            LocalizedResource resource = ContentfulFieldsKt.getResource(entry, ContentfulFields.Companion.getPortraitVideo());
            if (resource == null) {
                resource = ContentfulFieldsKt.getResource(entry, ContentfulFields.Companion.getPortraitVideoFallback());
            }
            if (resource != null) {
                getVideoAssets().add(AssetFactory.createVideoAsset(resource, "portrait"));
            }
            // Video assets are appended in a fixed order: portrait, landscape, square,
            // portraitPromo, landscapePromo, then the series promos if a series is linked.
            resource = ContentfulFieldsKt.getResource(entry, ContentfulFields.Companion.getLandscapeVideo());
            if (resource != null) {
                getVideoAssets().add(AssetFactory.createVideoAsset(resource, "landscape"));
            }
            resource = ContentfulFieldsKt.getResource(entry, ContentfulFields.Companion.getSquareVideo());
            if (resource != null) {
                getVideoAssets().add(AssetFactory.createVideoAsset(resource, "square"));
            }
            resource = ContentfulFieldsKt.getResource(entry, ContentfulFields.Companion.getPortraitPromo());
            if (resource != null) {
                getVideoAssets().add(AssetFactory.createVideoAsset(resource, "portraitPromo"));
            }
            resource = ContentfulFieldsKt.getResource(entry, ContentfulFields.Companion.getLandscapePromo());
            if (resource != null) {
                getVideoAssets().add(AssetFactory.createVideoAsset(resource, "landscapePromo"));
            }
            resource = ContentfulFieldsKt.getResource(entry, ContentfulFields.Companion.getPortraitImage());
            if (resource != null) {
                getImageAssets().add(AssetFactory.createImageAsset(resource, "portrait"));
            }
            // Like the portrait video, the landscape image uses its fallback field only when the
            // primary field is absent.
            resource = ContentfulFieldsKt.getResource(entry, ContentfulFields.Companion.getLandscapeImage());
            if (resource == null) {
                resource = ContentfulFieldsKt.getResource(entry, ContentfulFields.Companion.getLandscapeImageFallback());
            }
            if (resource != null) {
                getImageAssets().add(AssetFactory.createImageAsset(resource, "landscape"));
            }
            resource = ContentfulFieldsKt.getResource(entry, ContentfulFields.Companion.getSquareImage());
            if (resource != null) {
                getImageAssets().add(AssetFactory.createImageAsset(resource, "square"));
            }
            // The fallback image is always appended after the entry's images, so it sits behind
            // every real image from this entry.
            getImageAssets().add(Companion.getFallbackAsset());
            CDAEntry series = (CDAEntry) entry.getField(ContentfulFields.Companion.getSeries());
            if (series != null) {
                // The series id and title are stored only when a series entry is linked. Otherwise
                // seriesId and seriesName keep their defaults.
                this.seriesId = series.id();
                this.seriesName = ContentfulFieldsKt.getString(series, ContentfulFields.Companion.getTitle());
                resource = ContentfulFieldsKt.getResource(series, ContentfulFields.Companion.getPortraitPromo());
                if (resource != null) {
                    getVideoAssets().add(AssetFactory.createVideoAsset(resource, "portraitSeriesPromo"));
                }
                resource = ContentfulFieldsKt.getResource(series, ContentfulFields.Companion.getLandscapePromo());
                if (resource != null) {
                    getVideoAssets().add(AssetFactory.createVideoAsset(resource, "landscapeSeriesPromo"));
                }
            }
            // The video counts as paywalled while its paywall date lies in the future.
            String paywallUntilDate = "";
            try {
                // If the field holds a non-String, this cast throws a ClassCastException, which
                // the last catch below logs.
                paywallUntilDate = (String) entry.getField(ContentfulFields.Companion.getPaywallUntilDate());
                if (paywallUntilDate == null) {
                    paywallUntilDate = "";
                }
                if (Utils.isNotEmpty(paywallUntilDate)) {
                    // The format expects year-month-day, the letter T, then hours and minutes,
                    // with no seconds or zone. It is parsed in the device's default time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(simpleDateFormat.parse(paywallUntilDate));
                    // Featured is set to true only when the current moment is before the parsed
                    // time. A past date or an empty field leaves the flag as the parent left it;
                    // this method never sets it to false.
                    if (Calendar.getInstance().before(calendar)) {
                        setFeatured(true);
                    }
                }
            } catch (ParseException e) {
                // A malformed date is logged and the featured flag is not changed, so populate
                // continues with the slug and recipes.
                Log.e(LogTags.Companion.getTag(),
                        "Couldn't parse paywallUntilDate from the server, " + paywallUntilDate + ". " + e.getMessage());
            } catch (IllegalArgumentException e2) {
                Log.e(LogTags.Companion.getTag(),
                        "Error comparing current time with th paywall time, " + paywallUntilDate + ". " + e2.getMessage());
            } catch (Exception e3) {
                // This catch covers any other runtime failure, including a ClassCastException from
                // the cast above.
                Log.e(LogTags.Companion.getTag(),
                        "Base class Exception caught while trying to determine if a video is behind the paywall. "
                        + e3.getMessage());
            }
            // The slug is set after the paywall block, so a paywall failure never prevents it from
            // being set.
            setSlug(ContentfulFieldsKt.getString(entry, ContentfulFields.Companion.getSlug()));
            // recipeJSON holds either a list of recipes or a single recipe map.
            try {
                // Any other type, including null, leaves recipes unchanged.
                Object recipeJson = entry.getField("recipeJSON");
                if (recipeJson instanceof List) {
                    // The list is copied into a new list, so later changes to the entry's field do
                    // not reach recipes.
                    this.recipes = CollectionsKt.toList((Iterable) recipeJson);
                } else if (recipeJson instanceof Map) {
                    // A single map is wrapped into a one-element list. For example, a map with two
                    // keys becomes a list of size one holding that map.
                    this.recipes = CollectionsKt.toList(CollectionsKt.listOf(new Map[]{(Map) recipeJson}));
                }
            } catch (ClassCastException castException) {
                Log.e("Recipe", "Error while getting recipe JSON for a video", castException);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parent's data is written first. After it come entryId2, title2, seriesId, recipes,
        // seriesName, duration, order and publishDate, and readFromParcel must read them back in
        // exactly this order.
        super.writeToParcel(parcel, i);
        parcel.writeString(this.entryId2);
        parcel.writeString(this.title2);
        parcel.writeString(this.seriesId);
        parcel.writeList(this.recipes);
        parcel.writeString(this.seriesName);
        parcel.writeInt(this.duration);
        parcel.writeInt(this.order);
        parcel.writeString(this.publishDate);
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // Reads must mirror writeToParcel field for field. Swapping any two reads would shift
        // every value that follows, for example putting seriesName into seriesId.
        super.readFromParcel(parcel);
        String readString = parcel.readString();
        this.entryId2 = readString;
        readString = parcel.readString();
        this.title2 = readString;
        readString = parcel.readString();
        this.seriesId = readString;
        // readList adds items into the existing recipes list. For a Video made by CREATOR, that
        // list is the empty one from the field initializer.
        parcel.readList(this.recipes, String.class.getClassLoader());
        this.seriesName = parcel.readString();
        this.duration = parcel.readInt();
        this.order = parcel.readInt();
        readString = parcel.readString();
        this.publishDate = readString;
    }

    /**
     * Exposes the shared fallback image through a static Companion instance. Its constructor is
     * private, so only the enclosing class creates it.
     */
    public static final class Companion {
        private Companion() {
        }

        public final ImageAsset getFallbackAsset() {
            return Video.getFallbackAsset();
        }
    }
}
