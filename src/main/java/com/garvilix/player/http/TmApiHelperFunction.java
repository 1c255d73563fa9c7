/*
 * Passes each value from an RxJava operator straight to a Kotlin Function1 and returns its result
 * unchanged.
 */
package com.garvilix.player.http;

import kotlin.jvm.functions.Function1;

import io.reactivex.functions.Function;

// Adapts a Kotlin function to an Rx function.
final class TmApiHelperFunction implements Function {
    private final Function1 function;

    TmApiHelperFunction(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object o) {
        // Any exception the wrapped function throws leaves apply and reaches the Rx stream as an
        // error.
        return this.function.invoke(o);
    }
}
