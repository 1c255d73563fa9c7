/*
 * Holds a tag and a URL and carries them across Android Parcels. writeToParcel writes the tag and
 * then the url. readFromParcel reads them back in that same order into an existing object. CREATOR
 * builds an empty instance and fills it through readFromParcel, so any new field must be written
 * and read at the same position in both methods.
 */
package com.garvilix.player.ads;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TrackingEvent implements Parcelable {

        public static final Companion Companion = new Companion(null);

        private String tag;
        private String url;

        /**
         * Starts both fields as empty strings, which CREATOR relies on before it overwrites them
         * from the parcel.
         */
        public TrackingEvent() {
            this("", "");
        }

        public TrackingEvent(String tag, String url) {
            this.tag = tag;
            this.url = url;
        }

        public final String getTag() {
            return tag;
        }

        public final String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel p, int i) {
            Intrinsics.checkParameterIsNotNull(p, "p");
        p.writeString(tag);
        p.writeString(url);
    }

        public final void readFromParcel(Parcel p) {
            Intrinsics.checkParameterIsNotNull(p, "p");
        String tag = p.readString();
            // A null read here throws. A tag or url set to null through the two-argument
            // constructor is written as null, so it cannot make the round trip back.
            Intrinsics.checkExpressionValueIsNotNull(tag, "p.readString()");
        this.tag = tag;
        String url = p.readString();
            Intrinsics.checkExpressionValueIsNotNull(url, "p.readString()");
        this.url = url;
    }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        public static final Parcelable.Creator<TrackingEvent> CREATOR = new Parcelable.Creator<TrackingEvent>() {

        @Override
        public TrackingEvent createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "p");
            TrackingEvent event = new TrackingEvent();
            event.readFromParcel(parcel);
            return event;
        }


            @Override
            public TrackingEvent[] newArray(int i) {
                return new TrackingEvent[i];
            }

        };
    }
