package com.garvilix.player.http;

import c.c.b.j;

import io.a.d.f_2;
import io.a.g_2;

import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

/**
 * Retry handler. Each incoming error is mapped to whatever maybeRetry returns.
 */
public class TmBackOffRetry implements f_2<g_2<? extends Throwable>, g_2<Object>> {
    private final double backOffRate;
    /**
     * Only ever incremented, so one instance's retry limit covers every error it handles over its
     * whole life.
     */
    private int retryCount;
    private final int retryDelay;
    private final int maxRetries;

    public TmBackOffRetry(int maxRetries, int retryDelay, double backOffRate) {
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        this.backOffRate = backOffRate;
    }

    // Network errors are retried after a growing delay until maxRetries is reached; others are passed on.
    private g_2<? extends Object> maybeRetry(Throwable e) {
        if (!(e instanceof RetrofitError) || !j.a(((RetrofitError) e).getKind(), RetrofitError.Kind.NETWORK) || this.retryCount >= this.maxRetries) {
            g_2<? extends Object> error = g_2.a(e);
            j.a(error, "Observable.error(e)");
            return error;
        }
        // Grows linearly. With delay 200 and rate 2.0: 200, 600, 1000, 1400 ms.
        double delay = this.retryDelay + this.retryCount * this.retryDelay * this.backOffRate;
        this.retryCount++;
        // The cast drops fractional milliseconds.
        g_2<Long> timer = g_2.b((long) delay, TimeUnit.MILLISECONDS);
        j.a(timer, "Observable.timer(delay.t…), TimeUnit.MILLISECONDS)");
        return timer;
    }

    @Override
    public g_2<Object> apply(g_2<? extends Throwable> errors) {
        j.b(errors, "errors");
        return errors.c((f_2) new f_2() {
            public final g_2<? extends Object> apply(Throwable e) {
                return TmBackOffRetry.this.maybeRetry(e);
            }

            @Override
            public Object apply(Object o) {
                return apply((Throwable) o);
            }
        });
    }
}
