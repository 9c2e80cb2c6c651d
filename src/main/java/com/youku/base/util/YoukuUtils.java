/*
 * Accepts a click only 500 ms after the last accepted one: clicks at 1000, 1300 and 1600 ms pass,
 * fail, pass.
 */
package com.youku.base.util;

import android.os.SystemClock;

public class YoukuUtils {

    private static final long MIN_CLICK_INTERVAL = 500;

    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    public static boolean checkClickEvent() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
