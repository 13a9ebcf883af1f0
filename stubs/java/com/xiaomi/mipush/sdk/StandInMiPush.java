// Stand-in for the Xiaomi push service that runs on a phone (not served, and absent here): it hands
// the app's PushMessageReceiver subclasses, as its manifest lists them, the events the real service
// sends them, on the main thread and to a new receiver each time as the system does: the result of
// MiPushClient.registerPush, and the messages a test sends as the push server would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

public class StandInMiPush {
    /** The registration id the service gave this app at its last registerPush; null when unregistered. */
    public static volatile String regId;

    interface Event {
        void to(PushMessageReceiver receiver, Context context);
    }

    static void register(Context context, String appId) {
        regId = appId + "-" + UUID.randomUUID().toString().replace("-", "");
        final MiPushCommandMessage result = new MiPushCommandMessage("register",
                Collections.singletonList(regId), 0L, null);
        deliver(context, (r, c) -> r.onReceiveRegisterResult(c, result));
    }

    /** A pass-through (silent) message from the push server. */
    public static void passThrough(Context context, final MiPushMessage message) {
        deliver(context, (r, c) -> r.onReceivePassThroughMessage(c, message));
    }

    /** The user tapped a notification the service showed. */
    public static void notificationClicked(Context context, final MiPushMessage message) {
        deliver(context, (r, c) -> r.onNotificationMessageClicked(c, message));
    }

    private static void deliver(Context context, final Event event) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
                if (info.receivers == null) return;
                for (ActivityInfo receiver : info.receivers) {
                    Class<?> type = Class.forName(receiver.name);
                    if (PushMessageReceiver.class.isAssignableFrom(type)) {
                        event.to((PushMessageReceiver) type.newInstance(), app);
                    }
                }
            } catch (Exception e) {
                Logger.log("delivery failed: " + e);
            }
        });
    }
}
