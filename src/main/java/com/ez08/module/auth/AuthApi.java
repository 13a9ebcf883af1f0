package com.ez08.module.auth;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;

/**
 * Retrofit 1 async interface: every call returns void and hands the response body as a String to
 * its Callback. Calls that need a session send the session in the Cookie header and the CSRF token
 * in X-CSRF-TOKEN.
 */
public interface AuthApi {

	/**
	 * 获得用户本人的个人资料
	 * 
	 * @param token
	 * @param cookie
	 * @param uid
	 * @param cb
	 */
	@GET("/user/{uid}")
	public void getPersonalData(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Path("uid") String uid, Callback<String> cb);

	/**
	 * Only the Cookie header is sent here, with no CSRF token.
	 */
	@GET("/defriend_list")
	public void deFriendList(
			@Header("Cookie") String cookie,
			Callback<String> cb);

	/**
	 * 保存自定义键值
	 * 
	 * @param token
	 * @param cookie
	 * @param type
	 * @param valueJson
	 * @param cb
	 */
	@FormUrlEncoded
	@POST("/mobile/putcustomkv")
	public void putDesktop(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("key") String type,
			@Field(value = "value", encodeValue = false) String valueJson,
			Callback<String> cb);

	/**
	 * Reads the value stored under the same key by putDesktop. That method sends its value field
	 * without URL encoding, so the JSON passed there must already be form-safe.
	 */
	@FormUrlEncoded
	@POST("/mobile/getcustomkv")
	public void getDesktop(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("key") String type, Callback<String> cb);

	/**
	 * Sends code, newpass and type as form fields under the given session.
	 */
	@FormUrlEncoded
	@POST("/mobile/modify_pass")
	public void modifyPass(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("code") String code, @Field("newpass") String newpass,
			@Field("type") String type, Callback<String> cb);

	/**
	 * 获取用户token
	 * 
	 * @param cookie
	 * @param cb
	 */
	@POST("/user/token")
	public void getToken(@Header("Cookie") String cookie,
			Callback<String> cb);

	/**
	 * 修改昵称
	 * @param token
	 * @param cookie
	 * @param uid
	 * @param name
	 * @param cb
	 */
	@FormUrlEncoded
	@PUT("/user/{uid}")
	public void updateNickName(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Path(value = "uid") String uid,
			@Field("field_nickname[und][0][value]") String name,
			Callback<String> cb);

	/**
	 * istrue is sent as the file_contents query parameter. Retrofit leaves a query parameter out
	 * when its value is null.
	 */
	@GET("/ezfile/{fid}")
	public void getFidPic(@Header("Cookie") String cookie,
			@Path(value = "fid") String fid,
			@Query("file_contents") String istrue, Callback<String> cb);

	/**
	 * 扫描二维码
	 * 
	 * @param cookie
	 * @param macaddr
	 * @param appid
	 * @param cb
	 */
	@FormUrlEncoded
	@POST("/mobile/start_connect")
	public void startConnect(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("macaddr") String macaddr, @Field("appid") String appid,
			Callback<String> cb);

	/**
	 * 用户登出
	 * 
	 * @param token
	 * @param cookie
	 * @param uid
	 * @param cb
	 */
	@FormUrlEncoded
	@POST("/mobile/logout")
	public void logout(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("uid") String uid, Callback<String> cb);

	/**
	 * 手机号登录
	 * 
	 * @param telephone_num
	 * @param password
	 * @param cb
	 */
	@FormUrlEncoded
	@POST("/mobile/login")
	public void login(@Field("mobile") String telephone_num,
			@Field("password") String password, Callback<String> cb);

	/**
	 * 注册接口
	 * 
	 * @param token
	 * @param cookie
	 * @param mobile
	 * @param password
	 * @param smscode
	 * @param nickname
	 * @param codesec
	 * @param cb
	 */
	@FormUrlEncoded
	@POST("/mobile/register")
	public void register(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("mobile") String mobile, @Field("password") String password,
			@Field("smscode") String smscode,
			@Field("nickname") String nickname,
			@Field("invitecode") String codesec, Callback<String> cb);

	/**
	 * 通知服务器修改密码
	 * 
	 * @param mobile
	 * @param password
	 * @param cb
	 */
	@FormUrlEncoded
	@POST("/mobile/reset_password")
	public void reset(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("mobile") String mobile,
			@Field("password") String password, @Field("smscode") String smscode,
			Callback<String> cb);

	/**
	 * type is an int, so it is sent as its decimal text, e.g. 2 becomes "2".
	 */
	@FormUrlEncoded
	@POST("/mobile/send_sms_code")
	public void sendSmsCode(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("mobile") String mobile, @Field("type") int type,
			Callback<String> cb);

	/**
	 * 验证短信验证码
	 * 
	 * @param token
	 * @param cookie
	 * @param mobile
	 * @param validatecode
	 * @param cb
	 */
	@FormUrlEncoded
	@POST("/mobile/verify_sms_code")
	public void verifySmsCode(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("mobile") String mobile,
			@Field("smscode") String validatecode, Callback<String> cb);

	/**
	 * Checks the SMS code and the invite code together in one request.
	 */
	@FormUrlEncoded
	@POST("/mobile/verify_smscode_and_invitecode")
	public void verify2Code(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("mobile") String mobile,
			@Field("smscode") String valicatecode,
			@Field("invitecode") String codesec, Callback<String> cb);

	/**
	 * Sends only the mobile number under the given session.
	 */
	@FormUrlEncoded
	@POST("/mobile/register_flag")
	public void registerFlag(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("mobile") String mobile, Callback<String> cb);

	/**
	 * Several methods PUT to /user/{uid} and differ only in their form fields. This one fills only
	 * the avatar fid field.
	 */
	@FormUrlEncoded
	@PUT("/user/{uid}")
	public void alterPic(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Path("uid") String uid,
			@Field("field_user_avatar[und][0][fid]") String fid,
			Callback<String> cb);

	/**
	 * 修改个人信息
	 * 
	 * @param token
	 * @param cookie
	 * @param uid
	 * @param mail
	 * @param current_pass
	 * @param cb
	 */
	@FormUrlEncoded
	@PUT("/user/{uid}")
	public void alterPersonData(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Path(value = "uid") String uid, @Field("mail") String mail,
			@Field("current_pass") String current_pass, Callback<String> cb);

	/**
	 * 修改密码
	 * 
	 * @param token
	 * @param cookie
	 * @param uid
	 * @param pass
	 * @param current_pass
	 * @param cb
	 */
	@FormUrlEncoded
	@PUT("/user/{uid}")
	public void alterPass(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Path(value = "uid") String uid,
			@Field("pass") String pass,
			@Field("current_pass") String current_pass, Callback<String> cb);

	/**
	 * 关注
	 * 
	 * @param token
	 * @param cookie
	 * @param uidee
	 * @param cb
	 */
	@FormUrlEncoded
	@POST("/userfollow/friend")
	public void friend(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("uidee") String uidee, Callback<String> cb);

	/**
	 * 取消关注
	 * 
	 * @param token
	 * @param cookie
	 * @param uidee
	 * @param cb
	 */
	@FormUrlEncoded
	@POST("/userfollow/defriend")
	public void deFriend(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Field("uidee") String uidee, Callback<String> cb);

	/**
	 * app扫码接口
	 */
	@POST("/mobile/register_login")
	public void newLogin(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie,
			@Body TypedByteArray value, Callback<String> cb);
	
	/**
	 * Raw body with no session headers. The TypedByteArray carries its own MIME type, which sets
	 * the request Content-Type.
	 */
	@POST("/mobile/weibo_register_login")
	public void weiboRegisterBinding(@Body TypedByteArray value, Callback<String> cb);
	
	/**
	 * Same raw-body form as weiboRegisterBinding, with no session headers.
	 */
	@POST("/mobile/wechat_register_login")
	public void weRegisterBinding(@Body TypedByteArray value, Callback<String> cb);
}
