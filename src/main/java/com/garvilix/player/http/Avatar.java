/*
 * Maps an avatar JSON object for Gson: a sizes object whose keys original, 100, 200, 400 and 50
 * each hold a string and are read into named fields. No defaults are set, so any key the JSON
 * lacks leaves its field null, and sizes itself is null if absent.
 */
package com.garvilix.player.http;

import com.google.gson.annotations.SerializedName;

public final class Avatar {
    private Sizes sizes;

    public final Sizes getSizes() {
        return sizes;
    }

    public final void setSizes(Sizes sizes) {
        this.sizes = sizes;
    }

    public static final class Sizes {
        private String original;
        /**
         * A Java field name cannot start with a digit, so SerializedName binds each numeric key to
         * its field; renaming a field does not change the key it reads.
         */
        @SerializedName("100")
        private String size100;
        @SerializedName("200")
        private String size200;
        @SerializedName("400")
        private String size400;
        @SerializedName("50")
        private String size50;

        public final String getOriginal() {
            return original;
        }

        public final String getSize100() {
            return size100;
        }

        public final String getSize200() {
            return size200;
        }

        public final String getSize400() {
            return size400;
        }

        public final String getSize50() {
            return size50;
        }

        public final void setOriginal(String original) {
            this.original = original;
        }

        public final void setSize100(String size100) {
            this.size100 = size100;
        }

        public final void setSize200(String size200) {
            this.size200 = size200;
        }

        public final void setSize400(String size400) {
            this.size400 = size400;
        }

        public final void setSize50(String size50) {
            this.size50 = size50;
        }
    }
}
