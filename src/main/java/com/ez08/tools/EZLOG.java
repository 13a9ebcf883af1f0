/*
 * Writes messages to Android logcat and, while remote debugging is on, also uploads them as Drupal
 * "ez_log" nodes. Both i and e log locally only when the global DEBUG flag and the caller's d flag
 * are both true. Uploading is a separate check: REMOTEDEBUG must be on, and less than ten minutes
 * may have passed since setREMOTEDEBUG was last called. A net state of "2" limits uploads to
 * Wi-Fi, and any other value accepts any connection. uploadLog packs the device, app and message
 * details into one-element field lists and hands them to EZDrupalNode.
 */
package com.ez08.tools;

import android.os.Build;
import android.util.Log;

import com.ez08.drupal.EZDrupalNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EZLOG {
    private static String PRE = "EZLOG:";
    public static boolean DEBUG = true;
    private static boolean REMOTEDEBUG = false;
    /**
     * Start of the ten-minute upload window; only setREMOTEDEBUG sets it.
     */
    private static long startlogupoadtime;
    /**
     * Only i checks this: any value other than "1" stops info uploads but not error uploads.
     */
    private static String REMOTEDEBUGLEVEL = "1";
    private static String REMOTEDEBUGNETSTATE = "1";

    public static boolean isREMOTEDEBUG() {
        return REMOTEDEBUG;
    }

    public static void setREMOTEDEBUG(boolean REMOTEDEBUG) {

        EZLOG.REMOTEDEBUG = REMOTEDEBUG;
        // The window restarts on every call, even when disabling. For example, enabling at time t
        // lets an i call at t+9 min upload, but not one at t+11 min.
        startlogupoadtime = System.currentTimeMillis();
    }

    public static String getREMOTEDEBUGLEVEL() {
        return REMOTEDEBUGLEVEL;
    }

    public static void setREMOTEDEBUGLEVEL(String REMOTEDEBUGLEVEL) {
        EZLOG.REMOTEDEBUGLEVEL = REMOTEDEBUGLEVEL;
    }

    public static String getREMOTEDEBUGNETSTATE() {
        return REMOTEDEBUGNETSTATE;
    }

    public static void setREMOTEDEBUGNETSTATE(String REMOTEDEBUGNETSTATE) {
        EZLOG.REMOTEDEBUGNETSTATE = REMOTEDEBUGNETSTATE;
    }

    public static void close() {
        DEBUG = false;
    }

    public static void open() {
        DEBUG = true;
    }

    public static void i(boolean d, String tag, String msg) {
        // Taken before the checks, so the elapsed time is measured even when nothing gets
        // uploaded.
        long intervaltime = System.currentTimeMillis() - startlogupoadtime;

        if (DEBUG&&d)
            Log.i(PRE + tag, msg);
        // 10 * 60 * 1000 is 600000 ms, the ten minutes after setREMOTEDEBUG. The level setting
        // must also be "1".
        if (isREMOTEDEBUG() && getREMOTEDEBUGLEVEL().equals("1") && intervaltime < 10 * 60 * 1000) {
            if (getREMOTEDEBUGNETSTATE().equals("2")) {
                if (NetworkUtils.isWifiConnected(EZGlobalProperties.mApplication)) {
                    uploadLog("1", tag, msg);
                }
            } else {
                if (NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
                    uploadLog("1", tag, msg);
                }
            }


        }
    }

    public static void e(boolean d,String tag, String msg) {
        long intervaltime = System.currentTimeMillis() - startlogupoadtime;

        if (DEBUG&&d)
            Log.e(PRE + tag, msg);
        // Unlike i, errors upload at any REMOTEDEBUGLEVEL value.
        if (REMOTEDEBUG && intervaltime < 10 * 60 * 1000) {
            if (getREMOTEDEBUGNETSTATE().equals("2")) {
                if (NetworkUtils.isWifiConnected(EZGlobalProperties.mApplication)) {
                    uploadLog("2", tag, msg);
                }
            } else {
                if (NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
                    uploadLog("2", tag, msg);
                }
            }
        }
    }


    /**
     * Level is "1" for info and "2" for error. Each field value is a one-element list, which goes
     * out as field[und][0][value], the Drupal form for a language-neutral field.
     */
    private static void uploadLog(String level, String tag, String msg) {
        String mobielModel = android.os.Build.MODEL;//手机型号
        String osVersionCode = android.os.Build.VERSION.RELEASE;//系统版本号
        String versionName = UtilTools.getVersion(EZGlobalProperties.mApplication);//软件版本号
        String url = "entity_ez_log";
        Map<String, Object> mFields = new HashMap<String, Object>();
        mFields.put("type", "ez_log");

        // Each pass of the loop fills exactly one field, indexes 0 to 6, and each field gets its
        // own new list.
        for (int h = 0; h < 7; h++) {

            ArrayList list = new ArrayList<String>();
            switch (h) {
                case 0:
                    list.add("Android");
                    mFields.put("field_ezl_os", list);
                    break;
                case 1:
                    list.add(osVersionCode);
                    mFields.put("field_ezl_os_version", list);
                    break;
                case 2:
                    list.add(versionName);
                    mFields.put("field_ezl_software_version", list);
                    break;
                case 3:
                    // The uploaded tag carries the same "EZLOG:" prefix that logcat shows.
                    list.add(PRE+tag);
                    mFields.put("field_ezl_tag", list);
                    break;
                case 4:
                    list.add(msg);
                    mFields.put("field_ezl_msg", list);
                    break;
                case 5:
                    list.add(level);
                    mFields.put("field_ezl_level", list);
                    break;
                    case 6:
                    list.add(mobielModel);
                    mFields.put("field_ezl_phone_model", list);
                    break;
                default:
                    break;
            }
        }
    EZDrupalNode mNode=new EZDrupalNode(url, mFields);
    // Both callbacks are empty, so an upload's outcome is neither reported nor retried.
    mNode.createNode(new Callback() {
        @Override
        public void success(Object o, Response response) {

        }

        @Override
        public void failure(RetrofitError retrofitError) {

        }
    });
    }
}
