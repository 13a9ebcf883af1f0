/*
 * Holds a static map from string keys to activity classes. init builds it from class names stored
 * in string resources, and the two-argument form replaces the main-page entry. findClassByString
 * and startActivity read that map, so init must run first; before that, every lookup returns null.
 * mContext is assigned before getControllers runs because that method reads resources through it.
 */
package com.ez08.activity;

import android.content.Context;
import android.content.Intent;

import ez08.com.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化扩展模块方式，标识和类对应
 * 其他模块可以修改这些标识对应的类
 *
 */

public class ControllerHelper {
    public static final String MAIN = "main_page";
    public static final String LOGIN = "auth_login";
    public static final String REGISTER = "auth_register";
    public static final String PRIVACY = "auth_privacy";
    public static final String USE_CONTRACT = "auth_use_contract";
    public static final String ABOUT = "base_about";


    /**
     * All state is static; each init call creates a new helper and replaces the map wholesale.
     */
    private static ControllerHelper helper;
    private static Map< String, Class<?>> map;
    private static Context mContext;

    public static ControllerHelper init(Context context) {
        mContext = context.getApplicationContext();
        helper = new ControllerHelper();
        map = new HashMap<>();
        map.putAll(getControllers());
        return helper;
    }

    /**
     * 需要修改启动主界面的情况初始化
     *
     * @param context
     * @param mainActivity
     */
    public static ControllerHelper init(Context context, String mainActivity) {
        mContext = context.getApplicationContext();
        helper = new ControllerHelper();
        map = new HashMap<>();
        map.putAll(getControllers());
        // Runs after putAll so the given class overrides the resource-configured main page; if the
        // name cannot be loaded, null is stored under MAIN.
        map.put(MAIN, stringToClass(mainActivity));
        return helper;
    }

    /**
     * Builds a fresh map on every call and reads resources through mContext, so calling it before
     * init throws NullPointerException.
     */
    public static Map< String, Class<?>> getControllers() {
        Map< String, Class<?>> map = new HashMap<String, Class<?>>();
        map.put(MAIN, stringToClass(mContext.getResources().getString(R.string.main_page)));
        map.put(LOGIN, stringToClass(mContext.getResources().getString(R.string.auth_login)));
        map.put(REGISTER, stringToClass(mContext.getResources().getString(R.string.auth_register)));
        map.put(PRIVACY, stringToClass(mContext.getResources().getString(R.string.auth_privacy)));
        map.put(USE_CONTRACT, stringToClass(mContext.getResources().getString(R.string.auth_use_contract)));
        map.put(ABOUT, stringToClass(mContext.getResources().getString(R.string.base_about)));
        return map;
    }

    /**
     * If the class cannot be found, it prints the stack trace and returns null instead of
     * throwing.
     */
    public static Class<?> stringToClass(String activityName) {
        Class<?> activityClass = null;
        try {
            activityClass = Class.forName(activityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return activityClass;
    }


    /**
     * Returns null both before init and for a key that is not in the map.
     */
    public static Class<?> findClassByString(String string) {
        if (map != null) {
            return map.get(string);
        } else
            return null;
    }

    /**
     * 启动一个Activity
     *
     * @param context
     * @param intent
     * @param target
     */
    public static void startActivity(Context context, Intent intent, String target) {
        // target must map to a loaded class, because Intent.setClass needs a non-null class to
        // build the component.
        intent.setClass(context, findClassByString(target));
        context.startActivity(intent);
    }


}
