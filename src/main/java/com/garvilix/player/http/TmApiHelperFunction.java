package com.garvilix.player.http;

import c.c.a.b_2;

import io.a.d.f_2;

// Adapts a Kotlin function to an Rx function.
final class TmApiHelperFunction implements f_2 {
    private final b_2 function;

    TmApiHelperFunction(b_2 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object o) {
        // The argument is passed through unchanged and the result is returned as is.
        return this.function.invoke(o);
    }
}
