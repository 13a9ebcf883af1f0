package com.ez08.module.chat.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ez08.tools.EZGlobalProperties;

/**
 * Short toasts that may be shown from any thread. The one-argument form uses the application
 * context kept in EZGlobalProperties.mApplication and does nothing while that is not set yet.
 */
public class ToastUtil {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        show(EZGlobalProperties.mApplication, msg);
    }

    public static void show(Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
