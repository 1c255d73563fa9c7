/*
 * Common base type for Author, Course and Series, and the element type that ContentItemSetFamily
 * collects.
 */
package com.garvilix.player.legacy;

@SuppressWarnings("unused")
public class ContentItemSet extends ContentItem {
}
