/*
 * Restores a saved login. start reads the stored uid and cookie, puts the token and cookie into
 * EZGlobalProperties, and requests the user's own record. On success the JSON is saved under the
 * app id's user key, the in-memory profile is updated and the socket is opened. A 401 or 403 posts
 * LogoutOthersEvent, and every failure is logged.
 */
package com.ez08.module.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.module.auth.model.LogoutOthersEvent;
import com.ez08.net.socket.SocketAddrManager;
import com.ez08.tools.EZGlobalProperties;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 启动时（以及收到透传推送时）用已保存的token和cookie获取自己最新信息（GET user/{uid}），
 * 以此检验会话有效性，然后连接推送。没有已登录用户时什么也不做。
 * 会话失效（401/403）时发送 LogoutOthersEvent。
 */
public class AppInit {
    private static final String TAG = "AppInit";
    private Context mContext;

    public AppInit(Context context) {
        // The application context is kept because the callback can outlive the caller.
        mContext = context.getApplicationContext();
    }

    public void start() {
        final String uid = EzAuthHelper.getUid();
        final String cookie = EzAuthHelper.getCookie();
        // Only null stops a cookie here; an empty cookie string still goes on to the request.
        if (TextUtils.isEmpty(uid) || cookie == null) {
            return;
        }
        EZGlobalProperties.token = EzAuthHelper.getToken();
        EZGlobalProperties.cookie = cookie;
        EzAuthHelper.getPersonalData(uid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                EzAuthHelper.preferencesHelper.setValue(EzAuthHelper.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();
                // The socket opens only after the server has accepted the saved session.
                SocketAddrManager.getInstance(mContext).openSocket();
            }

            @Override
            public void failure(RetrofitError error) {
                Response response = error.getResponse();
                // Other failures, including network errors with no response, post nothing and
                // leave the user logged in.
                if (response != null && (response.getStatus() == 401 || response.getStatus() == 403)) {
                    EventBus.getDefault().post(new LogoutOthersEvent());
                }
                Log.e(TAG, "getPersonalData: " + error.getMessage());
            }
        });
    }
}
