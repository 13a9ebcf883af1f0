// Stand-in for the Xiaomi MiPush SDK (not served): registerPush records the app id and key and asks
// the stand-in push service (StandInMiPush) to register, which hands the app's receiver a register
// result with a new registration id; unregisterPush forgets them.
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
        Logger.log("registerPush recorded for app " + appId);
        StandInMiPush.register(context, appId);
    }

    public static void unregisterPush(Context context) {
        sRegistered = false;
        sAppId = null;
        sAppKey = null;
        StandInMiPush.regId = null;
        Logger.log("unregisterPush recorded");
    }
}
