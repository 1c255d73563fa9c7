package com.garvilix.player.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * A stateless forwarder to RxHttp.Companion.headers. That method is package-private, so this class
 * must stay in the same package.
 */
final class RxHttpHeadersInterceptor implements Interceptor {
    public static final RxHttpHeadersInterceptor INSTANCE = new RxHttpHeadersInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain c) throws IOException {
        return RxHttp.Companion.headers(c);
    }
}
