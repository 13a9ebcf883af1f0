/*
 * Maps a target string to an Activity class name and launches that Activity. Callers register
 * pairs in advance. execute reads "target" from an action's map or an entity's fields, looks up
 * the class name, and starts the Activity with the action or entity attached as an extra. An
 * unregistered target, or a class that cannot be loaded, produces a log line and an on-screen
 * message instead of a launch.
 */
package com.ez08.tools;

import android.content.Context;
import android.content.Intent;

import com.ez08.drupal.EZDrupalEntity;

import java.util.HashMap;
import java.util.Map;

public class ActionManager {

    public static String TAG = "ActionManager";
    public static boolean d = true;

    /**
     * This is a shared static registry; registering the same type again replaces the earlier class
     * name.
     */
    private static Map<String, String> types = new HashMap<>();

    public static void register(String type, final String className) {
        types.put(type, className);
    }

    public static String resolve(String type) {
        return types.get(type);
    }

    public static void execute(final Context context, MapItem ezAction) {
        // A missing or null target does nothing at all, and no message is shown.
        if (ezAction.getMap().get("target") != null) {
            String className = types.get(ezAction.getMap().get("target"));
            if (className != null) {
                try {
                    // Class.forName resolves the name at run time, so a mistyped class name only
                    // shows up here, as ClassNotFoundException.
                    Intent intent = new Intent(context, Class.forName(className));
                    intent.putExtra("ezAction", ezAction);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    String tips = "未找到指定类，请检查路径";
                    EZLOG.e(d, TAG, tips);
                    SystemUtils.show_msg(context, tips);
                }
            } else {
                String tips = "功能未注册，请检查你的客户端版本";
                EZLOG.e(d, TAG, tips);
                SystemUtils.show_msg(context, tips);
            }
        }
    }

    public static void execute(final Context context, EZDrupalEntity entity) {
        if (entity.getFields().get("target") != null) {
            String className = types.get(entity.getFields().get("target"));
            if (className != null) {
                try {
                    Intent intent = new Intent(context, Class.forName(className));
                    intent.putExtra("entity", entity);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    String tips = "未找到指定类，请检查路径";
                    EZLOG.e(d, TAG, tips);
                    SystemUtils.show_msg(context, tips);
                }
            } else {
                String tips = "功能未注册，请检查你的客户端版本";
                EZLOG.e(d, TAG, tips);
                SystemUtils.show_msg(context, tips);
            }
        }
    }
}
