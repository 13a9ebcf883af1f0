/*
 * Small helpers for toasts and for reading and converting screen sizes from the context's display
 * metrics.
 */
package com.ez08.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

/**
 * 常用系统工具：提示、尺寸换算、屏幕尺寸
 */
public class SystemUtils {

    /**
     * 短时 Toast；context 为 null 时使用全局 application
     */
    public static void show_msg(Context context, String msg) {
        // Falls back to the global application so a toast can be shown without an Activity; with
        // both null, or a null message, nothing happens.
        Context ctx = context != null ? context : EZGlobalProperties.mApplication;
        if (ctx == null || msg == null) {
            return;
        }
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * dp 转 px（四舍五入）
     */
    public static int convertDpToPixel(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies by density and Math.round rounds half up: 15 dp at density 1.5
        // is 22.5, giving 23 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
