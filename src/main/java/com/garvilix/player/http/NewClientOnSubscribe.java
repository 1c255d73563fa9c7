package com.garvilix.player.http;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;

/**
 * Builds one client per upstream subscription. Because newClientObservable caches the result, this
 * runs at most once for each Observable it returns. It emits the single client and then completes.
 * The client adds Http's headers and sets no timeouts of its own, so OkHttp's defaults apply.
 */
final class NewClientOnSubscribe implements ObservableOnSubscribe<OkHttpClient> {
    public static final NewClientOnSubscribe INSTANCE = new NewClientOnSubscribe();

    @Override
    public final void subscribe(ObservableEmitter<OkHttpClient> s) {
        Intrinsics.checkParameterIsNotNull(s, "s");
        OkHttpClient c = (new OkHttpClient()).newBuilder().addInterceptor(HttpHeadersInterceptor.INSTANCE).build();
        s.onNext(c);
        s.onComplete();
    }
}
