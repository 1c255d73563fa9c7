package com.garvilix.player.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * A stateless forwarder to Http.headers, so one instance serves every call of Http's and RxHttp's
 * OkHttp 3 clients. Http.INSTANCE is read only when a request runs.
 */
final class HttpHeadersInterceptor implements Interceptor {
    public static final HttpHeadersInterceptor INSTANCE = new HttpHeadersInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain ch) throws IOException {
        return Http.INSTANCE.headers(ch);
    }
}
