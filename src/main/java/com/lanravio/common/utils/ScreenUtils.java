/*
 * Converts dp to pixels with the system display density, and throttles clicks by remembering the
 * time of the last accepted click.
 */
package com.lanravio.common.utils;

import android.content.res.Resources;
import android.os.SystemClock;

public class ScreenUtils {
    private static long lastClickTime;

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True for a click within 500 ms of the previous accepted one.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime != 0 && now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
