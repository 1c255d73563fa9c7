package com.garvilix.player.subscribe;

import android.content.DialogInterface;

import c.c.a.b_2;
import c.c.b.j;
import c.c.b.k;

import org.jetbrains.anko.AlertBuilder;

/**
 * Builds the purchase-failure dialog with only an OK button. Unlike showError's dialog, neither OK
 * nor cancelling closes the activity.
 */
final class OkDialogBuilder extends k implements b_2 {
    public static final OkDialogBuilder INSTANCE = new OkDialogBuilder();

    OkDialogBuilder() {
        super(1);
    }

    public final void build(AlertBuilder<? extends DialogInterface> $receiver) {
        j.b($receiver, "$receiver");
        $receiver.a(com.garvilix.player.R.string.action_ok, (b_2) OkDialogListener.INSTANCE);
    }

    @Override
    public Object invoke(Object builder) {
        this.build((AlertBuilder) builder);
        return c.k.a;
    }

}
