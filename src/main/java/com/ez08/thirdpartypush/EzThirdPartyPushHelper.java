/*
 * Starts and stops third-party push for the app. Initialisation registers with MiPush using an ID
 * and key read from string resources, then installs a logger that sends MiPush SDK output to
 * Logcat under TAG. Unregistering detaches the device from both MiPush and XG push.
 */
package com.ez08.thirdpartypush;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import ez08.com.R;

/**
 * 第三方推送帮助类
 */
public class EzThirdPartyPushHelper {

    public static final String TAG = "EzThirdPush";
    public static final String CHANNEL = "1";

    public static final long XG_ACCESS_ID = 0L;
    public static final String XG_ACCESS_KEY = "YOUR_XG_ACCESS_KEY";

    /**
     * 初始化推送
     */
    public static void initPushService(Context context) {
        MiPushClient.registerPush(context, context.getString(R.string.mipush_id), context.getString(R.string.mipush_key));
        // setTag is ignored, so every line is written under TAG whatever tag the SDK asks for.
        LoggerInterface newLogger = new LoggerInterface() { //打log

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(context, newLogger);
    }

    /**
     * 注销推送
     */
    public static void unregistPush(Context context) {
        MiPushClient.unregisterPush(context);
        XGPushManager.unregisterPush(context);
    }


}
