/*
 * Models a search response for Gson. The top level holds Hits, which holds a found count and a
 * list of Hit read from the JSON key hit. Each Hit holds an id and a Fields object with title,
 * subtitle, description and three thumbnail paths. Every constructor fills its fields with empty
 * values, so an absent key never leaves a null, and the setters reject null. Hit gives its title,
 * description and a chosen thumbnail by reading through its Fields.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;
import com.garvilix.player.utils.AssetDefaults;
import com.garvilix.player.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public final class SearchResults {

    public static final class Hits {

        @SerializedName("hit")
        private List<Hit> items;
        /**
         * Taken as the response reports it and never checked against the size of items.
         */
        private int found;

        public Hits() {
            // A mutable ArrayList, unlike the read-only empty list in ContentLocale, so callers
            // may add to the default.
            this.items = new ArrayList();
            this.found = 0;
        }

        public final int getFound() {
            return this.found;
        }

        public final List<Hit> getItems() {
            return this.items;
        }

        public final void setFound(int found) {
            this.found = found;
        }

        public final void setItems(List<Hit> items) {
            Intrinsics.checkParameterIsNotNull(items, "<set-?>");
            this.items = items;
        }

    }

    public static final class Hit {

        private Fields fields;
        private String id;

        public Hit() {
            this.id = "";
            // A fresh Fields, so the accessors below can read through it without a null check when
            // the JSON has no fields key.
            this.fields = new Fields();
        }

        public final String getDescription() {
            // Reads through fields, so a null fields object, which a JSON null could produce,
            // makes this throw NullPointerException.
            return this.fields.getDescription();
        }

        public final Fields getFields() {
            return this.fields;
        }

        public final String getId() {
            return this.id;
        }

        // Prefers landscape, then portrait, then square; falls back to the default thumbnail.
        public final String getThumbnail() {
            String thumbnail;
            // Only https: is put in front of the stored path, so a path is usable as a full URL
            // only if it already starts with the two slashes of a scheme-relative URL.
            if (HttpUtils.hasValue(this.fields.getLandscape_thumbnail())) {
                thumbnail = "https:" + this.fields.getLandscape_thumbnail();
            } else if (HttpUtils.hasValue(this.fields.getPortrait_thumbnail())) {
                thumbnail = "https:" + this.fields.getPortrait_thumbnail();
            } else if (HttpUtils.hasValue(this.fields.getSquare_thumbnail())) {
                thumbnail = "https:" + this.fields.getSquare_thumbnail();
            } else {
                // Returned as is, without the https: prefix, when all three paths fail the
                // hasValue check.
                thumbnail = AssetDefaults.INSTANCE.getDefaultThumbnail();
            }

            return thumbnail;
        }

        public final String getTitle() {
            return this.fields.getTitle();
        }

        public final void setFields(Fields fields) {
            Intrinsics.checkParameterIsNotNull(fields, "<set-?>");
            this.fields = fields;
        }

        public final void setId(String id) {
            Intrinsics.checkParameterIsNotNull(id, "<set-?>");
            this.id = id;
        }

        /**
         * The field names match the JSON keys directly, underscores included, since none has
         * SerializedName; renaming one breaks parsing of its key.
         */
        public static final class Fields {

            private String description;
            private String landscape_thumbnail;
            private String portrait_thumbnail;
            private String square_thumbnail;
            private String subtitle;
            private String title;

            /**
             * All six strings start empty, so an absent key reaches getThumbnail's checks as an
             * empty string, not null.
             */
            public Fields() {
                this.title = "";
                this.description = "";
                this.subtitle = "";
                this.landscape_thumbnail = "";
                this.portrait_thumbnail = "";
                this.square_thumbnail = "";
            }

            public final String getDescription() {
                return this.description;
            }

            public final String getLandscape_thumbnail() {
                return this.landscape_thumbnail;
            }

            public final String getPortrait_thumbnail() {
                return this.portrait_thumbnail;
            }

            public final String getSquare_thumbnail() {
                return this.square_thumbnail;
            }

            public final String getSubtitle() {
                return this.subtitle;
            }

            public final String getTitle() {
                return this.title;
            }

            public final void setDescription(String description) {
                Intrinsics.checkParameterIsNotNull(description, "<set-?>");
                this.description = description;
            }

            public final void setLandscape_thumbnail(String landscape_thumbnail) {
                Intrinsics.checkParameterIsNotNull(landscape_thumbnail, "<set-?>");
                this.landscape_thumbnail = landscape_thumbnail;
            }

            public final void setPortrait_thumbnail(String portrait_thumbnail) {
                Intrinsics.checkParameterIsNotNull(portrait_thumbnail, "<set-?>");
                this.portrait_thumbnail = portrait_thumbnail;
            }

            public final void setSquare_thumbnail(String square_thumbnail) {
                Intrinsics.checkParameterIsNotNull(square_thumbnail, "<set-?>");
                this.square_thumbnail = square_thumbnail;
            }

            public final void setSubtitle(String subtitle) {
                Intrinsics.checkParameterIsNotNull(subtitle, "<set-?>");
                this.subtitle = subtitle;
            }

            public final void setTitle(String title) {
                Intrinsics.checkParameterIsNotNull(title, "<set-?>");
                this.title = title;
            }

        }

    }

    private Hits hits;

    /**
     * Starts with an empty Hits, so a response without a hits key gives zero found and no items.
     */
    public SearchResults() {
        this.hits = new Hits();
    }

    public final Hits getHits() {
        return this.hits;
    }

    public final void setHits(Hits hits) {
        Intrinsics.checkParameterIsNotNull(hits, "<set-?>");
        this.hits = hits;
    }

}
