/*
 * Shared Kotlin one-argument function that configures an Anko alert builder with a single OK
 * positive button handled by OkDialogListener.INSTANCE. Its invoke adapts the untyped Function1
 * call to build and returns Unit.
 */
package com.garvilix.player.subscribe;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AlertBuilder;

final class OkDialogBuilder extends Lambda implements Function1 {
    public static final OkDialogBuilder INSTANCE = new OkDialogBuilder();

    OkDialogBuilder() {
        // Arity 1 matches the single builder argument that invoke receives.
        super(1);
    }

    public final void build(AlertBuilder<? extends DialogInterface> builder) {
        Intrinsics.checkParameterIsNotNull(builder, "$receiver");
        builder.positiveButton(com.garvilix.player.R.string.action_ok, OkDialogListener.INSTANCE);
    }

    @Override
    public Object invoke(Object builder) {
        this.build((AlertBuilder) builder);
        return kotlin.Unit.INSTANCE;
    }

}
