/*
 * Declares the Retrofit endpoints for linking a phone number, WeChat or Weibo account to the user,
 * unlinking one, and registering or logging in through WeChat or Weibo. Each call is asynchronous
 * and returns the raw response text through a Callback<String>. The bind and unbind calls carry
 * the X-CSRF-TOKEN and Cookie headers of the current session. The two register-login calls send no
 * session headers and pass app and device data instead. All calls except the Weibo register-login
 * are form-encoded POSTs.
 */
package com.ez08.module.bind;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.mime.TypedByteArray;

public interface BindApi {
    @FormUrlEncoded
    @POST("/mobile/mobile_binding")
    public void mobileBnding(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                             @Field("mobile") String mobile, @Field("smscode") String smscode, Callback<String> callback);

    @FormUrlEncoded
    @POST("/mobile/wechat_binding")
    public void weChatBinding(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                              @Field("unionid") String union_id, @Field("nickname") String nickname, @Field("sex") String sex,
                              @Field("province") String province, @Field("city") String city,
                              @Field("country") String country, @Field("headimgurl") String headimgurl,
                              Callback<String> callback);

    /**
     * Sends the same WeChat profile fields as weChatBinding, without session headers, plus appid,
     * session_data and macaddr as plain form fields.
     */
    @FormUrlEncoded
    @POST("/mobile/wechat_register_login")
    public void weRegisterBinding(@Field("unionid") String union_id,
                                  @Field("nickname") String nickname, @Field("sex") String sex,
                                  @Field("province") String province, @Field("city") String city,
                                  @Field("country") String country, @Field("headimgurl") String headimgurl,
                                  @Field("appid") String appid, @Field("session_data") String sessiondata,
                                  @Field("macaddr") String macaddr, Callback<String> callback);

    /**
     * The type value is passed through unchanged as the only form field, alongside the session
     * headers.
     */
    @FormUrlEncoded
    @POST("/mobile/related_account_unbinding")
    public void unbinding(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie, @Field("type") String type, Callback<String> callback);

    /**
     * This call is not form-encoded: the caller supplies the whole request body as a
     * TypedByteArray, which BindHelper.weiboLogin builds as JSON.
     */
    @POST("/mobile/weibo_register_login")
    public void weiboRegisterBinding(@Body TypedByteArray json, Callback<String> callback);

    @FormUrlEncoded
    @POST("/mobile/weibo_binding")
    public void weibo_binding(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie,
                              @Field("weiboid") String id, @Field("nickname") String nickname, @Field("sex") String sex,
                              @Field("province") String province, @Field("city") String city,
                              @Field("country") String country, @Field("headimgurl") String headimgurl,
                              Callback<String> callback);
}
