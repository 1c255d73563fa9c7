package com.garvilix.player.subscribe;

import android.content.DialogInterface;

import c.c.a.b_2;
import c.c.b.j;
import c.c.b.k;

/**
 * Shared OK handler with no action of its own, so the plan screen stays open after a purchase
 * failure.
 */
final class OkDialogListener extends k implements b_2 {
    public static final OkDialogListener INSTANCE = new OkDialogListener();

    OkDialogListener() {
        super(1);
    }

    public final void onClick(DialogInterface it) {
        j.b(it, "it");
    }

    @Override
    public Object invoke(Object dialog) {
        this.onClick((DialogInterface) dialog);
        return c.k.a;
    }

}
