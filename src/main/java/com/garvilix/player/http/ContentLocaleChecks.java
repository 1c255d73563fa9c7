/*
 * Tells whether a content locale equals the empty locale from ContentLocale.Companion; isNotEmpty
 * is its negation, and both throw on a null argument.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.Intrinsics;

public final class ContentLocaleChecks {
    public static final boolean isEmpty(ContentLocale locale) {
        Intrinsics.checkParameterIsNotNull(locale, "$receiver");
        return Intrinsics.areEqual(locale, ContentLocale.Companion.getEmpty());
    }

    public static final boolean isNotEmpty(ContentLocale locale) {
        Intrinsics.checkParameterIsNotNull(locale, "$receiver");
        return !isEmpty(locale);
    }
}
