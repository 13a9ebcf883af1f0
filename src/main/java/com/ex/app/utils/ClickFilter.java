package com.ex.app.utils;

import android.os.SystemClock;

/**
 * Drops repeat taps: isCanClick is true at most once per second, shared by every caller.
 */
public class ClickFilter {

    public static final long INTERVAL = 1000L;
    private static long lastClickTime = 0;

    public static synchronized boolean isCanClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
