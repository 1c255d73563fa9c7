/*
 * Pairs a Status with content of any type. getSucceeded compares the status with Status.success by
 * equals, and the content is kept whichever status is set.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.Intrinsics;

public final class Result<T> {

    private final Status status;
    private final T content;

    public final T getContent() {
        return content;
    }
    public Result(Status status, T content) {
        this.status = status;
        this.content = content;
    }

    public final boolean getSucceeded() {
        return Intrinsics.areEqual(this.status, Status.success);
    }

    public final Status getStatus() {
        return this.status;
    }

}
