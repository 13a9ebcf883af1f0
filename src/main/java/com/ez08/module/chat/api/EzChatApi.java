/*
 * Declares the chat server's HTTP endpoints as a Retrofit interface. Each method returns void and
 * takes a Callback<String>, so the call runs asynchronously and the response body or the failure
 * goes to that callback. The interface holds no state, so callers pass the session cookie, and for
 * most calls the X-CSRF-TOKEN header, on every call. Form endpoints send their fields URL-encoded
 * in the request body.
 */
package com.ez08.module.chat.api;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * 
 * 聊天相关的网络api,用Retrofit注解的方式实现。返回结果是json字符串
 *
 */
public interface EzChatApi {
    
    /**
     * Sends every entry of params as a URL-encoded form field, so the request content depends
     * entirely on the caller's map.
     */
    @FormUrlEncoded
    @POST("/ezchat/get_chatid")
    void getChatId(@Header("Cookie") String cookie,@Header("X-CSRF-TOKEN") String csrfToken, @FieldMap Map<String, String> params,Callback<String> cb);
    
    /**
     * Sends only the cookie header; unlike the other calls it passes no CSRF token.
     */
    @GET("/chat_message_list")
    void getMessageList(@Header("Cookie") String cookie, Callback<String> cb);
    
    /**
     * The uid argument replaces {uid} in the path, so a uid of 42 gives PUT /user/42. The Accept
     * header asks for a JSON reply, and params become form fields.
     */
    @PUT("/user/{uid}")
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    void updateLastMessageId(@Path("uid") String uid, @Header("Cookie") String cookie,@Header("X-CSRF-TOKEN") String csrfToken, @FieldMap Map<String, String> params, Callback<String> cb);
    
    /**
     * Each argument maps to one named form field; for example, msgId is sent as lastmsgid and sw
     * as switch.
     */
    @FormUrlEncoded
    @POST("/mobile/update_pushinfo")
    void updatePushInfo(@Header("Cookie") String cookie,@Header("X-CSRF-TOKEN") String csrfToken, @Field("appid") String id,@Field("lastmsgid") String msgId,@Field("switch")String sw,
                        @Field("miregid")String regId,@Field("apnstate")String apnState,@Field("channel")String channel,Callback<String> cb);
    
    //更新群成员信息
    @FormUrlEncoded
    @POST("/ezchat/update_chat_userinfo")
    void updateUserConfigInChat(@Header("Cookie") String cookie,@Header("X-CSRF-TOKEN") String csrfToken, @Field("chatid") String chatId,@Field("nickname") String nickname,@Field("muteflag")String muteFlag,Callback<String> cb);
    
    //修改群成员
    @POST("/ezchat/update_members")
    void changeMembers2(@Header("Cookie") String cookie,@Header("X-CSRF-TOKEN") String csrfToken, @Body String body,Callback<String> cb);

    //获取群成员
    @GET("/query_userinfo_by_chatid")
    void getChatMembers(@Header("Cookie") String cookie,@Header("X-CSRF-TOKEN") String csrfToken,@Query("chatid") String chatId,Callback<String> cb);
    
    //申请群验证是否通过
    @FormUrlEncoded
    @POST("/ezchat/agree_refuse_flag")
    void agreeRefuseFlag(@Header("Cookie") String cookie,@Header("X-CSRF-TOKEN") String csrfToken, @Field("id") String id,@Field("flag")String flag,Callback<String> cb);
    
    @FormUrlEncoded
    @POST("/ezchat/apply_join")//申请入群
    void applyJoin(@Header("Cookie") String cookie,@Header("X-CSRF-TOKEN") String csrfToken, @Field("chatid") String chatId,Callback<String> cb);
    
    //设置群主和管理员
    @FormUrlEncoded
    @POST("/ezchat/set_manager")
    void assignManager(@Header("Cookie") String cookie,@Header("X-CSRF-TOKEN") String csrfToken, @Field("chatid") String chatId,@Field("memberid")String memberId,@Field("role")String role,Callback<String> cb);
       
    @FormUrlEncoded
    @POST("/ezchat/dissolution_group")
    void dismissGroup(@Header("Cookie") String cookie,@Header("X-CSRF-TOKEN") String csrfToken, @Field("chatid") String chatId,Callback<String> cb);
    
    /**
     * newUid is sent under the form field name memberid, the same name assignManager uses for its
     * member.
     */
    @FormUrlEncoded
    @POST("/ezchat/transfer_group")
    void transferGroup(@Header("Cookie") String cookie,@Header("X-CSRF-TOKEN") String csrfToken, @Field("chatid") String chatId,@Field("memberid")String newUid,Callback<String> cb);
    
    
}
