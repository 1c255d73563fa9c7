/*
 * Turns the outcome of a user call into a Result of Status and User. A User object becomes
 * success, and a Throwable becomes an error status paired with the shared empty User.
 */
package com.garvilix.player.http;

import com.garvilix.player.analytics.AnalyticsTracker;
import com.garvilix.player.utils.DefaultLocaleException;

import retrofit2.HttpException;

public final class TmApiResults {

    // Maps the HTTP error status of a Retrofit 2 call to a result status; anything else is unknown.
    static final Result<User> resultFromError(Throwable e) {
        Status status;
        if (e instanceof HttpException) {
            switch (((HttpException) e).code()) {
                case 401:
                    status = Status.badEmailOrPassword;
                    break;
                case 409:
                    status = Status.emailAlreadyRegistered;
                    break;
                default:
                    status = Status.unknown;
                    break;
            }
        } else {
            status = Status.unknown;
        }
        // For example, an HttpException with code 500, or a plain IOException, gives unknown.
        // Every error result carries User.Companion.getEmpty(), whose id and email are "", instead
        // of null.
        return new Result<>(status, User.Companion.getEmpty());
    }

    static final Result<User> resultFromUser(User user) {
        // Only this path produces success, and it passes the given user through as is.
        return new Result<>(Status.success, user);
    }

    private static final void trackError(Throwable e) {
        if (e instanceof DefaultLocaleException) {
            AnalyticsTracker.Companion.getInstance().trackEvent("DefaultLocaleFailure", "Couldn't get a content space locale in order to make register call");
        }
    }
}
