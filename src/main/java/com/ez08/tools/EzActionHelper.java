/*
 * Turns UI actions into navigation. JumpActivity reads a target name from a MapItem's action maps.
 * It then either hands a result back to the calling Activity or starts the Activity class
 * registered in EZGlobalProperties.activityMap under that name. Login requests go out as a
 * broadcast with ACTION_USER_LOGIN or as a sticky EventBus event, and the main page opens through
 * ControllerHelper.
 */
package com.ez08.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ez08.activity.ControllerHelper;
import com.ez08.model.LoginArgument;

import de.greenrobot.event.EventBus;

/**
 * 行为处理
 */
public class EzActionHelper {

    /**
     * @param ctx  上下文对象
     * @param item 行为对象
     */
    public static void JumpActivity(Context ctx, MapItem item) {
        try {
            String className = null;
            Intent intent = new Intent();
            if (item.getMap().get("ezDefaultCellAction") != null) {
                try {
                    // If this action has no targetClass, or is not a MapItem, the exception is
                    // logged and nothing opens.
                    className = ((MapItem) item.getMap().get("ezDefaultCellAction")).getMap().get("targetClass").toString();
                } catch (Exception e) {
                    Log.e("", e.toString());
                    return;
                }
            }
            // This check runs second, so an ezAction target replaces the default cell action's
            // target. An ezAction without targetClass falls back to "EZWebViewController".
            if (item.getMap().get("ezAction") != null) {
                if (((MapItem) item.getMap().get("ezAction")).getMap().get("targetClass") == null) {
                    className = "EZWebViewController";
                } else {
                    className = ((MapItem) item.getMap().get("ezAction")).getMap().get("targetClass").toString();
                }

            }
            intent.putExtra("cell", item);
            if (className == null) {
                return;
            }
            // Here ctx must be an Activity. It gets result code 28 with the intent carrying the
            // item under "cell", then finishes.
            if (className.equals("setResult")) {
                ((Activity) ctx).setResult(28, intent);
                ((Activity) ctx).finish();
            } else if (EZGlobalProperties.activityMap.get(className) != null) {
                intent.setClass(ctx, Class.forName(EZGlobalProperties.activityMap.get(className)));
                ctx.startActivity(intent);
            }


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    public static final String ACTION_USER_LOGIN = "user_login";

    public static void JumpByBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);

    }


    public static void JumpToLoginActivity(Context context, Intent intent) {
        intent.setAction(ACTION_USER_LOGIN);
        JumpByBroadcast(context, intent);
    }

    public static void JumpToMainActivity(Context context, Intent intent) {
        ControllerHelper.startActivity(context, intent, "main_page");
    }
    public static void JumpToLoginActivity(LoginArgument argument) {
        // Because the event is sticky, subscribers that register later still receive the latest
        // argument.
        EventBus.getDefault().postSticky(argument);
    }

    private static boolean hasClasspath(String className) {
        boolean flag = false;
        try {
            Class.forName(className);
            flag = true;
        } catch (ClassNotFoundException e) {

        }
        return flag;
    }
}
