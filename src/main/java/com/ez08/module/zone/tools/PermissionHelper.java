/*
 * Wraps the runtime permission check and request. checkPermission returns true on releases before
 * Android M, which grant permissions at install time, and otherwise asks ContextCompat.
 * registerPermission forwards to ActivityCompat.requestPermissions, so the answer arrives in the
 * activity's result callback with the given request code.
 */
package com.ez08.module.zone.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    private static PermissionHelper helper;

    public static boolean checkPermission(String permission, Context mContext) {
        boolean ischeck = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCode = ContextCompat.checkSelfPermission(mContext, permission);
            if (permissionCode != PackageManager.PERMISSION_GRANTED) {//未授权
                ischeck = false;
            }
        }
        return ischeck;
    }

    public static void registerPermission(Activity mActivity, String[] permissio, int requestcode) {
        ActivityCompat.requestPermissions(mActivity, permissio, requestcode);
    }

}
