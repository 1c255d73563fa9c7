/*
 * Retry policy allowing up to 10 network retries, with delays of 200, 600, 1000 ms and so on.
 */
package com.garvilix.player.http;

public final class TmDefaultRetry extends TmBackOffRetry {
    public TmDefaultRetry() {
        super(10, 200, 2.0d);
    }
}
