package com.garvilix.player.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * A stateless forwarder to Http2.Companion.headers. That method is package-private, so this class
 * must stay in the same package.
 */
final class Http2HeadersInterceptor implements Interceptor {
    public static final Http2HeadersInterceptor INSTANCE = new Http2HeadersInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain c) throws IOException {
        return Http2.Companion.headers(c);
    }
}
