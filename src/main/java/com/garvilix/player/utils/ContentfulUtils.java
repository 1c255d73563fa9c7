/*
 * Gives Java code static access to the Kotlin extension readers, passing the resource as their
 * receiver. getResource and getInt take a CDAEntry, which the readers accept as a
 * LocalizedResource.
 */
package com.garvilix.player.utils;

import com.contentful.java.cda.CDAEntry;
import com.contentful.java.cda.LocalizedResource;

/** Static forms of the field readers in ContentfulFields.kt. */
public final class ContentfulUtils {
    private ContentfulUtils() {
    }

    public static String getString(LocalizedResource resource, String key) {
        return ContentfulFieldsKt.getString(resource, key);
    }

    public static LocalizedResource getResource(CDAEntry entry, String key) {
        return ContentfulFieldsKt.getResource(entry, key);
    }

    public static int getInt(CDAEntry entry, String key) {
        return ContentfulFieldsKt.getInt(entry, key);
    }
}
