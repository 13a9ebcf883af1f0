/*
 * Two static helpers for the video call code. One scans the services that ActivityManager reports
 * and looks for a service of this app's own package. The other writes the keys of a uid-to-view
 * map to the log on one line.
 */
package com.ez08.module.agore;

import android.app.ActivityManager;
import android.content.Context;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.List;

/**
 * Helpers of the video call screens.
 */
public class AgeroUtil {

    /**
     * Whether a service of this app whose class has this simple name (e.g. "AgeroService") runs.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        if (context == null || serviceName == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service the system will report, so no size
        // limit cuts this app's service out of the list.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningServiceInfo info : services) {
            // Services of other packages are skipped, so a class with the same name in another app
            // never counts.
            if (info.service == null || !packageName.equals(info.service.getPackageName())) {
                continue;
            }
            String className = info.service.getClassName();
            // lastIndexOf returns -1 for a name with no dot, so the +1 keeps the whole name. For
            // "com.ez08.module.agore.AgeroService" this gives "AgeroService", and either form of
            // serviceName matches.
            String simpleName = className.substring(className.lastIndexOf('.') + 1);
            if (simpleName.equals(serviceName) || className.equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the uids of the map.
     */
    public static void printKeySet(HashMap<Integer, SurfaceView> map) {
        if (map == null) {
            Logger.i("uids: null");
            return;
        }
        // For keys 5 and 9 this gives "uids(2): 5 9", in HashMap key order, not sorted.
        StringBuilder sb = new StringBuilder("uids(" + map.size() + "):");
        for (Integer uid : map.keySet()) {
            sb.append(' ').append(uid);
        }
        Logger.i(sb.toString());
    }
}
