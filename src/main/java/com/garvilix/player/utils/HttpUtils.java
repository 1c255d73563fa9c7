package com.garvilix.player.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class HttpUtils {
    private HttpUtils() {
    }

    /** The current time as an HTTP date, e.g. "Thu, 17 Dec 2026 20:45:00 GMT". */
    public static String getDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    public static boolean hasValue(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean hasText(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }
}
