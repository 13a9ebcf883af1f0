package com.ex.app.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Small helpers: dp to px and mobile number check.
 */
public class UtilTools {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * True for a mainland mobile number: 11 digits starting with 13..19, spaces ignored.
     */
    public static boolean isPhoneLegal(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return PHONE.matcher(phone.replace(" ", "")).matches();
    }
}
