/*
 * Creates, once per class load, three shared HTTP clients: an OkHttp 2 client, a Retrofit OkClient
 * that wraps that same client, and an OkHttp 3 client with ten-second connect, read and write
 * timeouts. headers does the work behind the OkHttp 3 interceptor. It copies each outgoing
 * request, adds auth, identity, date and locale headers, and sends it on. It reads these values
 * per request, so a login or locale change reaches the next call without rebuilding any client.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.Intrinsics;

import com.garvilix.player.account.AccountManager;
import com.garvilix.player.preferences.Preferences;
import com.garvilix.player.utils.HttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit.client.OkClient;

public final class Http {
    /**
     * Set by the private constructor during static initialisation; HttpHeadersInterceptor reaches
     * headers through it.
     */
    public static Http INSTANCE;
    private static OkClient okClient;
    private static OkHttpClient okHttp3Client;
    private static com.squareup.okhttp.OkHttpClient okHttpClient;

    static {
        new Http();
    }

    private Http() {
        INSTANCE = this;
        okHttpClient = new com.squareup.okhttp.OkHttpClient();
        okClient = new OkClient(okHttpClient);
        // Of these clients only the OkHttp 3 one gets the header interceptor. Requests sent through
        // okHttpClient or okClient do not get these headers from here.
        okHttp3Client =
                new OkHttpClient().newBuilder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(HttpHeadersInterceptor.INSTANCE).build();
    }

    public final OkClient getOkClient() {
        return this.okClient;
    }

    public final OkHttpClient getOkHttp3Client() {
        return this.okHttp3Client;
    }


    public final com.squareup.okhttp.OkHttpClient getOkHttpClient() {
        return this.okHttpClient;
    }

    public final Response headers(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        Request.Builder builder = chain.request().newBuilder();
        // Authorization is added only while logged in, as the word token, a space, then the stored
        // token.
        if (AccountManager.INSTANCE.isLoggedIn()) {
            builder.addHeader("Authorization", "token " + AccountManager.INSTANCE.getToken());
        }

        builder.addHeader("User-Agent", TmConfig.INSTANCE.getUserAgent());
        builder.addHeader("X-Api-Key", TmConfig.INSTANCE.getApiKey());
        builder.addHeader("X-Date", HttpUtils.getDate());
        ContentLocale locale = Preferences.localeStore.getLocale();
        // An absent locale or a null code both send an empty header value; the null case can arise
        // because Gson may write null into code.
        String code = "";
        if(locale != null && (code = locale.getCode()) == null) code = "";
        builder.addHeader("X-TM-LOCALE", code);
        builder.addHeader("X-TM-PLATFORM", "android");
        return chain.proceed(builder.build());
    }
}
