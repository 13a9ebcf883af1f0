/*
 * Unrelated static helpers: the installed version name, a scan of a password for CJK characters,
 * and seconds turned into a clock-style duration.
 */
package com.ez08.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 杂项工具：版本号、密码字符检查、时长格式化
 */
public class UtilTools {

    /**
     * 应用的 versionName；取不到时返回 ""
     */
    public static String getVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 密码中是否含有中文字符（含中文标点），含有时返回 true
     */
    public static boolean isSpecialCharerPassword(String password) {
        if (password == null) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            // Checks one char at a time by Unicode block; the fullwidth forms block also matches
            // fullwidth Latin letters, digits and the fullwidth comma.
            Character.UnicodeBlock block = Character.UnicodeBlock.of(password.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                return true;
            }
        }
        return false;
    }

    /**
     * 秒数格式化为 "mm:ss"，满一小时为 "HH:mm:ss"
     */
    public static String secToTime(long seconds) {
        if (seconds < 0) {
            // Negative input is clamped, so it prints "00:00".
            seconds = 0;
        }
        long hour = seconds / 3600;
        long minute = (seconds % 3600) / 60;
        long second = seconds % 60;
        if (hour > 0) {
            // Example: 3725 s is 1 h, 2 min and 5 s, giving "01:02:05", while 125 s gives "02:05";
            // hours above 99 simply widen the field.
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }
}
