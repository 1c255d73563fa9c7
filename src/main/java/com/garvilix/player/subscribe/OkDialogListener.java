/*
 * Shared Kotlin one-argument function used as the OK button handler. onClick only checks that its
 * dialog argument is non-null and takes no further action, and invoke casts the argument and
 * returns Unit.
 */
package com.garvilix.player.subscribe;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class OkDialogListener extends Lambda implements Function1 {
    public static final OkDialogListener INSTANCE = new OkDialogListener();

    OkDialogListener() {
        super(1);
    }

    public final void onClick(DialogInterface it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    @Override
    public Object invoke(Object dialog) {
        this.onClick((DialogInterface) dialog);
        return kotlin.Unit.INSTANCE;
    }

}
