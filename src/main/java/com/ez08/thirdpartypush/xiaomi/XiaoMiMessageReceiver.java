/*
 * Receives MiPush callbacks. A pass-through message and a tapped notification both run AppInit,
 * and the tap first opens the main_page screen in a new task. A successful register result yields
 * the registration ID, which is stored and sent to the chat API's push-info update along with the
 * current cookie, token and app id. Notification arrival and other command results are only
 * logged.
 */
package com.ez08.thirdpartypush.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.activity.ControllerHelper;
import com.ez08.module.auth.AppInit;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.tools.EZGlobalProperties;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 小米接收通知消息
 */
public class XiaoMiMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Topic takes priority over alias: at most one of mTopic and mAlias is set per message,
        // and neither is set when both are empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Log.e("fly", "onReceivePassThroughMessage");
        AppInit appInit = new AppInit(context);
        appInit.start();
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.e("fly", "onNotificationMessageClicked");
        Intent intent = new Intent();
        // The flag is needed because a receiver's Context is not an Activity, and Android refuses
        // to start an Activity from such a Context without NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ControllerHelper.startActivity(context, intent,"main_page");
        AppInit appInit = new AppInit(context);
        appInit.start();

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.e("fly", "onNotificationMessageArrived");
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.e("fly", "onCommandResult");
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.e("fly", "onReceiveRegisterResult : " + message.getCommand());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // This is the first command argument, or null when the list is null or empty; for a
        // successful register it becomes mRegId.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only result code 0 stores the ID and sends it to the server; any other code is
            // dropped without a log line.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;

                //更新小米ID
                EzChatHelper.mChatApi.updatePushInfo(EzAuthHelper.getCookie(), EzAuthHelper.getToken(), EZGlobalProperties.appid, null, null, mRegId, "1", "1", new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        Log.e("ggg",s);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        } else {
            message.getReason();
        }
    }
}
