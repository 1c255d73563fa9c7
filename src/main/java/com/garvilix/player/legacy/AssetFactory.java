/*
 * Builds image and video assets from a linked content resource, reading the url and content type
 * from its "file" map. The create methods only delegate to the to methods. Both kinds take the
 * orientation their caller passes.
 */
package com.garvilix.player.legacy;

import com.contentful.java.cda.LocalizedResource;
import com.garvilix.player.utils.ContentfulUtils;

import java.util.Map;

/** Builds image and video assets from linked content assets (their "file" field). */
public final class AssetFactory {
    /**
     * Only static methods are used, so instances are not made.
     */
    private AssetFactory() {
    }

    public static ImageAsset toImageAsset(LocalizedResource resource, String orientation) {
        ImageAsset asset = new ImageAsset();
        asset.setUrl(fileField(resource, "url"));
        asset.setOrientation(orientation);
        return asset;
    }

    public static VideoAsset toVideoAsset(LocalizedResource resource, String orientation) {
        VideoAsset asset = new VideoAsset();
        asset.setUrl(fileField(resource, "url"));
        asset.setMimeType(fileField(resource, "contentType"));
        // The title comes from the resource's own field, not from the file map.
        asset.setTitle(ContentfulUtils.getString(resource, "title"));
        // The video asset keeps the orientation in its name.
        asset.setName(orientation);
        return asset;
    }

    public static ImageAsset createImageAsset(LocalizedResource resource, String orientation) {
        return toImageAsset(resource, orientation);
    }

    public static VideoAsset createVideoAsset(LocalizedResource resource, String orientation) {
        return toVideoAsset(resource, orientation);
    }

    /** A file value; protocol-relative URLs ("//host/path") get https. */
    private static String fileField(LocalizedResource resource, String key) {
        Object file = resource.getField("file");
        // A "file" that is missing or not a map yields null here, and so an empty string below.
        Object value = file instanceof Map ? ((Map<?, ?>) file).get(key) : null;
        String text = value instanceof String ? (String) value : "";
        return text.startsWith("//") ? "https:" + text : text;
    }
}
