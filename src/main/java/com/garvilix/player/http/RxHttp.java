/*
 * Shares one OkHttp 3 client through a cached RxJava Observable held in a static field. The client
 * is built on the first subscription and replayed to every later one. All requests from
 * makeRequest therefore use one client until reset puts in a new Observable that has not yet built
 * its client. makeRequest maps that client to the response of running its request.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class RxHttp {
    public static final Companion Companion;
    private static Observable<OkHttpClient> clientObservable;

    public final Observable<OkHttpClient> getClient() {
        return Companion.getClientObservable();
    }

    public final Observable<Response> makeRequest(final Request request) {
        Intrinsics.checkParameterIsNotNull(request, "request");
        // Nothing runs until the result is subscribed, and each subscription runs the request
        // again while reusing the cached client.
        return getClient().map(new ExecuteRequestFunction(request));
    }

    // Replaces the cached client so the next request builds a fresh one.
    public final void reset() {
        Companion.setClientObservable(Companion.newClientObservable());
    }

    static {
        Companion = new Companion(null);
        clientObservable = RxHttp.Companion.newClientObservable();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final Observable<OkHttpClient> getClientObservable() {
            return RxHttp.clientObservable;
        }

        private final Observable<OkHttpClient> newClientObservable() {
            return Observable.create(NewClientOnSubscribe.INSTANCE).cache();
        }

        private final void setClientObservable(Observable<OkHttpClient> o) {
            RxHttp.clientObservable = o;
        }

     }
}
