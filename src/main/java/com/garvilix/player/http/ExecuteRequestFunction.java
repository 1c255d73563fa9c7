/*
 * Adapts one fixed OkHttp request into an RxJava map function: given a client, it runs the request
 * synchronously and returns the response.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

final class ExecuteRequestFunction<T, R> implements Function {
    final Request request;

    @Override
    public Object apply(Object o) throws IOException {
        return apply((OkHttpClient) o);
    }

    public final Response apply(OkHttpClient c) throws IOException {
        Intrinsics.checkParameterIsNotNull(c, "c");
        // Blocks the calling thread, and an IOException thrown here reaches subscribers as an
        // error.
        return c.newCall(request).execute();
    }

    ExecuteRequestFunction(Request request) {
        this.request = request;
    }
}
