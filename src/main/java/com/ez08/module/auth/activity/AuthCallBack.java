package com.ez08.module.auth.activity;

import android.content.Context;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 授权 Callback  账户相关 
 */
public interface AuthCallBack {

    /**
     * 注册成功
     * @param context
     * @param result
     * @param response
     * @return 此接口由接口调用者处理结果
     */
    public boolean registSuccess(Context context, String result, Response response);

    /**
     * 注册失败
     * @param context
     * @param error
     */
    public void registFailure(Context context,RetrofitError error);

    /**
     * 登录成功
     * @param context
     * @param result
     * @param response
     * @return 此接口由接口调用者处理结果
     */
    public boolean loginSuccess(Context context, String result, Response response);

    /**
     * 登录失败
     * @param context
     * @param error
     */
    public void loginFailure(Context context, RetrofitError error);

    /**
     * 退出登录成功
     * @param context
     * @param result
     * @param response
     */
    public void logoutSuccess(Context context, String result, Response response);
    /**
     * 退出登录失败
     * @param context
     * @param error
     */
    public void logoutFailure(Context context, RetrofitError error);


}
