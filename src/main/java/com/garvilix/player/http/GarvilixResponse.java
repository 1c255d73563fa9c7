/*
 * Base response type that holds one error code string; it starts as "" and its setter throws when
 * given null.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.Intrinsics;

public class GarvilixResponse {
    private String errorCode = "";

    public final String getErrorCode() {
        return this.errorCode;
    }

    public final void setErrorCode(String errorCode) {
        Intrinsics.checkParameterIsNotNull(errorCode, "<set-?>");
        this.errorCode = errorCode;
    }
}
