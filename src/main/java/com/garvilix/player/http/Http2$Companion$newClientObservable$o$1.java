package com.garvilix.player.http;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;

/**
 * Builds one client per upstream subscription. Because newClientObservable caches the result, this
 * runs at most once for each Observable it returns. It emits the single client and then completes.
 */
final class Http2$Companion$newClientObservable$o$1 implements ObservableOnSubscribe<OkHttpClient> {
    public static final Http2$Companion$newClientObservable$o$1 INSTANCE = new Http2$Companion$newClientObservable$o$1();

    @Override
    public final void subscribe(ObservableEmitter<OkHttpClient> s) {
        Intrinsics.checkParameterIsNotNull(s, "s");
        OkHttpClient c = (new OkHttpClient()).newBuilder().addInterceptor(Http2$Companion$newClientObservable$o$1$c$1.INSTANCE).build();
        s.onNext(c);
        s.onComplete();
    }
}
