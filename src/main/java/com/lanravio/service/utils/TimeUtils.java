/*
 * Formats a duration as a clock string.
 */
package com.lanravio.service.utils;

import java.util.Locale;

public class TimeUtils {
    /**
     * Milliseconds as HH:MM:SS.
     */
    public static String format(long millis) {
        long seconds = millis / 1000;
        // For example, 3725000 ms is 3725 s, which gives "01:02:05". Hours past 99 print more
        // digits.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
