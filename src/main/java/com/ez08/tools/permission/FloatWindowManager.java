package com.ez08.tools.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The "draw over other apps" permission that the floating call window needs.
 */
public class FloatWindowManager {

    private static FloatWindowManager sInstance;

    /**
     * The user is asked once per process; a refusal is not asked again on every resume.
     */
    private boolean mAsked = false;

    private FloatWindowManager() {
    }

    public static synchronized FloatWindowManager getInstance() {
        if (sInstance == null) {
            sInstance = new FloatWindowManager();
        }
        return sInstance;
    }

    /**
     * Whether floating windows may be shown (always before Android 6).
     */
    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Asks for the permission when it is missing, so the floating window can be shown when the
     * call goes to the background (FloatActionController shows it then). With the permission
     * held there is nothing to ask.
     */
    public void applyOrShowFloatWindow(final Context context) {
        if (checkPermission(context) || mAsked) {
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        mAsked = true;
        new AlertDialog.Builder(context)
                .setTitle("悬浮窗权限")
                .setMessage("通话转到后台时需要显示悬浮窗，请允许本应用显示在其他应用的上层。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings(context);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void openSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
