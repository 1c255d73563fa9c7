/*
 * Holds two Content-Type header lines, form-encoded and JSON, both UTF-8, as compile-time
 * constants on a singleton.
 */
package com.garvilix.player.http;

public final class ContentTypes {
    public static ContentTypes INSTANCE;
    public static final String formUrlEncoded = "Content-Type: application/x-www-form-urlencoded; charset=utf-8";
    public static final String json = "Content-Type: application/json; charset=utf-8";

    static {
        new ContentTypes();
    }

    private ContentTypes() {
        INSTANCE = this;
    }
}
