/*
 * RxJava retryWhen handler. It turns the stream of errors into a stream of timers, and each timer
 * emission triggers a resubscribe. Only IOExceptions are retried. The delay grows linearly:
 * retryDelay times (1 + count × backOffRate). Once the count reaches maxRetries, or any other
 * error arrives, the error is re-emitted, which ends the retries.
 */
package com.garvilix.player.http;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class TmBackOffRetry implements Function<Observable<? extends Throwable>, Observable<Object>> {
    private final double backOffRate;
    /**
     * Lives on the instance and is never reset. An instance reused across subscriptions therefore
     * keeps counting from where it stopped.
     */
    private int retryCount;
    private final int retryDelay;
    private final int maxRetries;

    public TmBackOffRetry(int maxRetries, int retryDelay, double backOffRate) {
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        this.backOffRate = backOffRate;
    }

    // Network errors (IOException from Retrofit 2 calls) are retried after a growing delay until
    // maxRetries is reached; others, HTTP errors included, are passed on.
    private Observable<? extends Object> maybeRetry(Throwable e) {
        if (!(e instanceof IOException) || this.retryCount >= this.maxRetries) {
            return Observable.error(e);
        }
        // Worked example with TmDefaultRetry's values (200, 2.0). Count 0 gives 200 ms, count 1
        // gives 600 ms, count 2 gives 1000 ms, and count 9 gives 200 + 9×400 = 3800 ms.
        double delay = this.retryDelay + this.retryCount * this.retryDelay * this.backOffRate;
        // The count is incremented after the delay is computed, so the first retry waits exactly
        // retryDelay.
        this.retryCount++;
        return Observable.timer((long) delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<Object> apply(Observable<? extends Throwable> errors) {
        Intrinsics.checkParameterIsNotNull(errors, "errors");
        // flatMap sends each error through maybeRetry. A timer emission makes retryWhen
        // resubscribe, and an error Observable ends the stream with that error.
        return errors.flatMap(new Function() {
            public final Observable<? extends Object> apply(Throwable e) {
                return TmBackOffRetry.this.maybeRetry(e);
            }

            @Override
            public Object apply(Object o) {
                // This raw-typed bridge receives the Object that Rx passes in and casts it to
                // Throwable before calling the typed method above.
                return apply((Throwable) o);
            }
        });
    }
}
