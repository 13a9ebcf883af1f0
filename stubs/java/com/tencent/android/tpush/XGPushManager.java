// Stand-in for the Tencent XG push SDK (not served): there is no push service on this machine;
// unregisterPush only records that it was called.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    private static boolean sUnregistered;

    public static void unregisterPush(Context context) {
        sUnregistered = true;
    }
}
