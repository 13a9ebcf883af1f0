/*
 * Wraps android.util.Log so each call is skipped unless the caller passes debug as true.
 */
package com.ez08.net.utils;

import android.util.Log;

/**
 * 推送模块日志；第一个参数为 false 时不输出
 */
public class EzLog {

    public static void i(boolean debug, String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null msg into the text "null".
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(boolean debug, String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
