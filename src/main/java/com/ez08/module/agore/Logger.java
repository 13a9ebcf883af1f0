/*
 * Static helpers writing info, error and verbose messages to the Android log under one fixed tag.
 */
package com.ez08.module.agore;

import android.util.Log;

public class Logger {
    private static final String androidTAG = "Logger";

    // 精简自己的Log控制
    public static void i(String txt) {
        Log.i(androidTAG, txt);
    }

    public static void e(String txt) {
        Log.e(androidTAG, txt);
    }

    public static void v(String txt) {
        Log.v(androidTAG, txt);
    }
}
