package com.garvilix.player.http;

import kotlin.jvm.internal.Intrinsics;

public final class ModelsKt {
    /**
     * ContentLocale has no equals of its own, so this is an identity check. Only the shared empty
     * instance counts; a fresh blank one does not.
     */
    public static final boolean isEmpty(ContentLocale $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        return Intrinsics.areEqual($receiver, ContentLocale.Companion.getEmpty());
    }

    public static final boolean isNotEmpty(ContentLocale $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        return !isEmpty($receiver);
    }
}
