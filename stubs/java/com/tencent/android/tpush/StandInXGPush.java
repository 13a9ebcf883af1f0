// Stand-in for the Tencent XG push service that runs on a phone (not served, and absent here): it
// hands the app's XGPushBaseReceiver subclasses, as its manifest lists them, the events the real
// service sends them, on the main thread and to a new receiver each time as the system does; a test
// sends them as the push server would.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class StandInXGPush {
    interface Event {
        void to(XGPushBaseReceiver receiver, Context context);
    }

    /** The service showed a notification. */
    public static void notificationShowed(Context context, final XGPushShowedResult result) {
        deliver(context, (r, c) -> r.onNotifactionShowedResult(c, result));
    }

    private static void deliver(Context context, final Event event) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
                if (info.receivers == null) return;
                for (ActivityInfo receiver : info.receivers) {
                    Class<?> type = Class.forName(receiver.name);
                    if (XGPushBaseReceiver.class.isAssignableFrom(type)) {
                        event.to((XGPushBaseReceiver) type.newInstance(), app);
                    }
                }
            } catch (Exception e) {
                Log.w("StandInXGPush", "delivery failed", e);
            }
        });
    }
}
