// Stand-in for xUtils 2 LogUtils (com.lidroid.xutils, not served by Maven Central): logs through
// android.util.Log, written from its callers.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static String TAG = "LogUtils";

    public static void e(String content) {
        Log.e(TAG, content == null ? "null" : content);
    }
}
