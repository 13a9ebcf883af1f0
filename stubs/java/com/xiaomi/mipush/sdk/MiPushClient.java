// Stand-in for the Xiaomi MiPush SDK (not served): there is no push service on this machine, so
// registerPush only records the app id and key it was given and delivers nothing; unregisterPush
// forgets them.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static String sAppId;
    private static String sAppKey;
    private static boolean sRegistered;

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
        sRegistered = true;
        Logger.log("registerPush recorded for app " + appId + " (no push service available)");
    }

    public static void unregisterPush(Context context) {
        sRegistered = false;
        sAppId = null;
        sAppKey = null;
        Logger.log("unregisterPush recorded");
    }
}
