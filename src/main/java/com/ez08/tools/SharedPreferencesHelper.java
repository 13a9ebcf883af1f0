/*
 * Stores and reads app settings in one private preferences file, with getInstance sharing one
 * helper per process. Writers use apply, and readers look values up in getAll and convert whatever
 * type was stored.
 */
package com.ez08.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置的 SharedPreferences 封装，所有模块共用一个文件。
 * 读取时按存入的类型宽松转换：getValue 对不存在的 key 返回 ""（不返回 null）。
 */
public class SharedPreferencesHelper {

    public static final String PREFS_NAME = "ez08_preferences";

    private static SharedPreferencesHelper instance;

    private SharedPreferences sp;

    public SharedPreferencesHelper(Context context) {
        // The application context is taken so the helper holds no Activity.
        sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesHelper(context);
        }
        return instance;
    }

    public void setValue(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background.
        sp.edit().putString(key, value).apply();
    }

    public void setValue(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void setValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * 不存在时返回 ""
     */
    public String getValue(String key) {
        Object value = sp.getAll().get(key);
        // Any stored type becomes text: a long 5 stored earlier reads back as "5".
        return value != null ? value.toString() : "";
    }

    /**
     * 不存在或不是数字时返回 0
     */
    public long getLongValue(String key) {
        Object value = sp.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 不存在或不是数字时返回 0
     */
    public int getIntValue(String key) {
        // The narrowing cast keeps the low 32 bits: a stored 4294967297 reads as 1.
        return (int) getLongValue(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = sp.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // parseBoolean ignores case: "TRUE" gives true, any other text gives false.
            return Boolean.parseBoolean((String) value);
        }
        return defValue;
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
