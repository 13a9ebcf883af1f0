/*
 * Manages one app user's session against a REST auth service: several login flows, session
 * restore, logout and thin wrappers for account calls. init must run first, because every other
 * method reads the static context, API proxy and preferences helper it sets. Each login flow posts
 * credentials and parses the returned user, token and cookie. It then writes them both to static
 * fields in EZGlobalProperties and to preferences under keys prefixed with appid, then opens a
 * push or socket connection. The remaining wrappers forward the stored token and cookie with each
 * request.
 */
package com.ez08.module.auth;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.bind.WeChatModel;
import com.ez08.module.bind.WeiboModel;
import com.ez08.net.EzPushHelper;
import com.ez08.net.http.RestApiCreater;
import com.ez08.net.socket.SocketAddrManager;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.SharedPreferencesHelper;

import ez08.com.R;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Process-wide state holder; every member is static, so all callers share one session, and the
 * constructor only records the context.
 */
public class EzAuthHelper {
    /**
     * Set once by the first init call; later init calls keep this object but still overwrite all
     * other static fields.
     */
    private static EzAuthHelper instance;
    static boolean flag = false;
    /**
     * Assigned both by the constructor and by init; used for resources, the device MAC address and
     * the application context.
     */
    static Context mContext;
    /**
     * Persistent store for the session; every key is appid plus a suffix, e.g. appid "abc" gives
     * "abc_token", so separate app ids keep separate sessions.
     */
    static SharedPreferencesHelper preferencesHelper;
    static AuthApi mAuthApi;
    /**
     * Current user, or null when nobody is logged in; filled by init, updateMyInfo and each
     * successful login, cleared by logout.
     */
    public static EzDrupalUser MyInfo;
    public static String appid, EndPoint;

    public EzAuthHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Call before any other method, with the base URL of the auth service.
     */
    public static void init(Context context, String endpoint) {
        if (instance == null) {
            instance = new EzAuthHelper(context);
        }
        EndPoint = endpoint;
        mContext = context;
        appid=EZGlobalProperties.appid;
        // The proxy is rebuilt on every init, so calling init again with a new endpoint redirects
        // all later requests.
        mAuthApi = RestApiCreater.createRestApi(EndPoint, AuthApi.class);
        preferencesHelper = SharedPreferencesHelper.getInstance(context);


        // Restores the last session from preferences only when no user is loaded yet, so repeated
        // init calls do not replace a user set by a login.
        if (MyInfo == null) {
            String userjson = preferencesHelper.getValue(appid+"_user_json");
            if (userjson != null && !userjson.equals("")) {
                try {
                    JSONObject object = new JSONObject(userjson);
                    MyInfo = new EzDrupalUser(object);
                    // Copies the persisted token and cookie into the global properties so requests
                    // built elsewhere carry the restored session.
                    EZGlobalProperties.token = getToken();
                    EZGlobalProperties.cookie = getCookie();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    //Login by username and password
    public static void login(final String mUserName, final String mPassword, final Callback<String> callback) {

        mAuthApi.login(mUserName, mPassword, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // Parsing steps run in order inside one try, so a missing key stops the rest: e.g.
                // if "session_name" is absent, MyInfo and the password are already saved but the
                // token is not updated.
                if(s!=null){
                    try {
                        JSONObject object=new JSONObject(s);
                        JSONObject user=object.getJSONObject("user");
                        MyInfo=new EzDrupalUser(user);
                        preferencesHelper.setValue(appid+"_user_json", user.toString());
                        preferencesHelper.setValue(appid+"_password", mPassword);
                        String token=object.getString("token");
                        String sessid=object.getString("sessid");
                        String session_name=object.getString("session_name");
                        System.out.println("session_name: "+session_name);
                        EZGlobalProperties.token=token;
                        preferencesHelper.setValue(appid+"_token", EZGlobalProperties.token);
                        // Reads the phone number from the nested structure
                        // field_mobile.und[0].value; if that shape is absent a JSONException ends
                        // the block after the token was stored.
                        JSONObject field_mobile=user.getJSONObject("field_mobile");
                        String mobile=field_mobile.getJSONArray("und").getJSONObject(0).getString("value");
                        EZGlobalProperties.mobile=mobile;
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Takes the cookie from the last Set-Cookie header, cut at the first semicolon,
                // e.g. "SESS1=abc; path=/; HttpOnly" becomes "SESS1=abc"; with no such header the
                // cookie becomes null.
                String Cookie = null;
                for (int i = 0; i < response.getHeaders().size(); i++) {
                    if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                        Cookie = response.getHeaders().get(i).getValue().split(";")[0];
                    }
                }
                EZGlobalProperties.cookie = Cookie;
                preferencesHelper.setValue(appid+"_cookie", EZGlobalProperties.cookie);
                // Push host and port come from string resources; the port string must parse as an
                // int or parseInt throws before the caller's callback runs.
                EzPushHelper.init(mContext.getResources().getString(R.string.socket_ip), Integer.parseInt(mContext.getResources().getString(R.string.socket_port)), getUid(), appid, 1, (Application) mContext.getApplicationContext());
                // The caller's success callback runs even when the body was null or failed to
                // parse, so callers cannot assume MyInfo was updated.
                callback.success(s, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Builds the JSON body for an SMS-code login and posts it with the given token and cookie; the
     * invite code key is left out entirely when invitecode is null.
     */
    private static void OkHttpLogin(String mToken, String mCookie, String appid, String mobile, String code, String invitecode, String macaddr, String forceflag, Callback<String> callback) {
        // session_data is a string-array resource turned into a map and nested as a JSON object in
        // the body.
        Map<String, String> session_data = EzParseJson2Map.parseStringArray(mContext, R.array.session_data);
        JSONObject jsonParams = new JSONObject(session_data);
        JSONObject object = new JSONObject();
        try {
            object.put("appid", appid);
            object.put("mobile", mobile);
            object.put("smscode", code);
            if (invitecode!=null) {
                object.put("invitecode", invitecode);
            }
            object.put("macaddr", macaddr);
            object.put("forceflag", forceflag);
            object.put("session_data", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform charset, which on Android is UTF-8, matching the declared
        // content type.
        TypedByteArray typedByteArray = new TypedByteArray("application/json;charset=UTF-8", object.toString().getBytes());
        mAuthApi.newLogin(mToken, mCookie, typedByteArray, callback);
    }

    /**
     * SMS-code login without an invite code; an empty or null cookie argument falls back to the
     * stored cookie.
     */
    public static void newLogin(String mCookie, String mobile, String smsCode, final Callback<String> callback) {
        String macAddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());
        String cookie = null;
        if (mCookie == null || mCookie.equals("")) {
            cookie = getCookie();
        } else {
            cookie = mCookie;
        }

        // forceflag is "1" when EZGlobalProperties.mustLogin is set and "0" otherwise.
        OkHttpLogin(getToken(), cookie, appid, mobile, smsCode, null, macAddr, EZGlobalProperties.mustLogin ? "1" : "0", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if(s!=null){
                    try {
                        JSONObject object=new JSONObject(s);
                        JSONObject user=object.getJSONObject("user");
                        MyInfo=new EzDrupalUser(user);
                        preferencesHelper.setValue(appid+"_user_json", user.toString());
                        String token=object.getString("token");
                        String sessid=object.getString("sessid");
                        String session_name=object.getString("session_name");
                        System.out.println("session_name: "+session_name);
                        EZGlobalProperties.token=token;
                        preferencesHelper.setValue(appid+"_token", EZGlobalProperties.token);
                        // Unlike the password login, this flow also persists the user's secret
                        // key, read later by getSecretKey.
                        preferencesHelper.setValue(appid+"_secretkey", user.getString("secretkey"));
                        JSONObject field_mobile=user.getJSONObject("field_mobile");
                        String mobile=field_mobile.getJSONArray("und").getJSONObject(0).getString("value");
                        EZGlobalProperties.mobile=mobile;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                String Cookie = null;
                for (int i = 0; i < response.getHeaders().size(); i++) {
                    if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                        Cookie = response.getHeaders().get(i).getValue().split(";")[0];
                    }
                }
                EZGlobalProperties.cookie = Cookie;
                preferencesHelper.setValue(appid+"_cookie", EZGlobalProperties.cookie);
                // Opens the socket through SocketAddrManager rather than EzPushHelper as the
                // password login does.
                SocketAddrManager.getInstance(mContext).openSocket();

                callback.success(s, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Same flow as newLogin but forwards an invite code; passing null makes it send the same body
     * as newLogin.
     */
    public static void newLogin1(String mCookie, String mobile, String smsCode,String invitcode, final Callback<String> callback) {
        String macAddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());
        String cookie = null;
        if (mCookie == null || mCookie.equals("")) {
            cookie = getCookie();
        } else {
            cookie = mCookie;
        }

        OkHttpLogin(getToken(), cookie, appid, mobile, smsCode, invitcode, macAddr, EZGlobalProperties.mustLogin ? "1" : "0", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if(s!=null){
                    try {
                        JSONObject object=new JSONObject(s);
                        JSONObject user=object.getJSONObject("user");
                        MyInfo=new EzDrupalUser(user);
                        preferencesHelper.setValue(appid+"_user_json", user.toString());
                        String token=object.getString("token");
                        String sessid=object.getString("sessid");
                        String session_name=object.getString("session_name");
                        System.out.println("session_name: "+session_name);
                        EZGlobalProperties.token=token;
                        preferencesHelper.setValue(appid+"_token", EZGlobalProperties.token);
                        preferencesHelper.setValue(appid+"_secretkey", user.getString("secretkey"));
                        JSONObject field_mobile=user.getJSONObject("field_mobile");
                        String mobile=field_mobile.getJSONArray("und").getJSONObject(0).getString("value");
                        EZGlobalProperties.mobile=mobile;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                String Cookie = null;
                for (int i = 0; i < response.getHeaders().size(); i++) {
                    if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                        Cookie = response.getHeaders().get(i).getValue().split(";")[0];
                    }
                }
                EZGlobalProperties.cookie = Cookie;
                preferencesHelper.setValue(appid+"_cookie", EZGlobalProperties.cookie);
                SocketAddrManager.getInstance(mContext).openSocket();

                callback.success(s, response);
            }

            @Override
            public void failure(RetrofitError error) {

                callback.failure(error);
            }
        });
    }

    /**
     * Weibo login that registers or binds the Weibo profile; the request carries no token or
     * cookie, only the profile, appid, MAC address and session data.
     */
    public static void weiboLogin(WeiboModel model, final Callback<String> callback) {
        String macAddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());
        Map<String, String> session_data = EzParseJson2Map.parseStringArray(mContext, R.array.session_data);
        JSONObject jsonParams = new JSONObject(session_data);
        JSONObject object = new JSONObject();
        try {
            // Gender from the model is sent under the key "sex" and the high-resolution avatar
            // under "headimgurl", the same keys the WeChat flow uses.
            object.put("weiboid", model.getId());
            object.put("nickname", model.getNickname());
            object.put("sex", model.getGender());
            object.put("headimgurl", model.getAvatar_hd());
            object.put("appid", appid);
            object.put("macaddr", macAddr);
            object.put("session_data", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TypedByteArray typedByteArray = new TypedByteArray("application/json;charset=UTF-8", object.toString().getBytes());
        mAuthApi.weiboRegisterBinding(typedByteArray, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // Response handling matches the SMS-code login: user, token and secret key are
                // persisted and the mobile number copied into the globals.
                if(s!=null){
                    try {
                        JSONObject object=new JSONObject(s);
                        JSONObject user=object.getJSONObject("user");
                        MyInfo=new EzDrupalUser(user);
                        preferencesHelper.setValue(appid+"_user_json", user.toString());
                        String token=object.getString("token");
                        String sessid=object.getString("sessid");
                        String session_name=object.getString("session_name");
                        System.out.println("session_name: "+session_name);
                        EZGlobalProperties.token=token;
                        preferencesHelper.setValue(appid+"_token", EZGlobalProperties.token);
                        preferencesHelper.setValue(appid+"_secretkey", user.getString("secretkey"));
                        JSONObject field_mobile=user.getJSONObject("field_mobile");
                        String mobile=field_mobile.getJSONArray("und").getJSONObject(0).getString("value");
                        EZGlobalProperties.mobile=mobile;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                String Cookie = null;
                for (int i = 0; i < response.getHeaders().size(); i++) {
                    if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                        Cookie = response.getHeaders().get(i).getValue().split(";")[0];
                    }
                }
                EZGlobalProperties.cookie = Cookie;
                preferencesHelper.setValue(appid+"_cookie", EZGlobalProperties.cookie);
                SocketAddrManager.getInstance(mContext).openSocket();
                callback.success(s, response);

            }

            @Override
            public void failure(RetrofitError error) {

                callback.failure(error);
            }
        });
    }

    /**
     * WeChat login keyed by the union id, sending the profile and location fields; response
     * handling matches the Weibo flow.
     */
    public static void weChatLogin(WeChatModel model, final Callback<String> callback) {
        String macAddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());
        Map<String, String> session_data = EzParseJson2Map.parseStringArray(mContext, R.array.session_data);
        JSONObject jsonParams = new JSONObject(session_data);
        JSONObject object = new JSONObject();
        try {
            object.put("unionid", model.getUnionid());
            object.put("nickname", model.getNickname());
            object.put("sex", model.getSex());
            object.put("province", model.getProvince());
            object.put("city", model.getCity());
            object.put("country", model.getCountry());
            object.put("headimgurl",model.getHeadimgurl());
            object.put("appid", appid);
            object.put("macaddr", macAddr);
            object.put("session_data", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TypedByteArray typedByteArray = new TypedByteArray("application/json;charset=UTF-8", object.toString().getBytes());
        mAuthApi.weRegisterBinding(typedByteArray, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if(s!=null){
                    try {
                        JSONObject object=new JSONObject(s);
                        JSONObject user=object.getJSONObject("user");
                        MyInfo=new EzDrupalUser(user);
                        preferencesHelper.setValue(appid+"_user_json", user.toString());
                        String token=object.getString("token");
                        String sessid=object.getString("sessid");
                        String session_name=object.getString("session_name");
                        System.out.println("session_name: "+session_name);
                        EZGlobalProperties.token=token;
                        preferencesHelper.setValue(appid+"_token", EZGlobalProperties.token);
                        preferencesHelper.setValue(appid+"_secretkey", user.getString("secretkey"));
                        JSONObject field_mobile=user.getJSONObject("field_mobile");
                        String mobile=field_mobile.getJSONArray("und").getJSONObject(0).getString("value");
                        EZGlobalProperties.mobile=mobile;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                String Cookie = null;
                for (int i = 0; i < response.getHeaders().size(); i++) {
                    if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                        Cookie = response.getHeaders().get(i).getValue().split(";")[0];
                    }
                }
                EZGlobalProperties.cookie = Cookie;
                preferencesHelper.setValue(appid+"_cookie", EZGlobalProperties.cookie);
                SocketAddrManager.getInstance(mContext).openSocket();
                callback.success(s, response);

            }

            @Override
            public void failure(RetrofitError error) {

                callback.failure(error);
            }
        });
    }

    /**
     * Reconnects an existing session using the stored token and cookie plus the device MAC
     * address; callback may be null.
     */
    public static void startContect(final Callback<String> callback) {
        String macAddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());
        System.out.println(macAddr);
        mAuthApi.startConnect(getToken(), getCookie(), macAddr, appid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // Refreshes user, token and secret key but, unlike the login flows, leaves
                // EZGlobalProperties.mobile untouched.
                if(s!=null){
                    try {
                        JSONObject object=new JSONObject(s);
                        JSONObject user=object.getJSONObject("user");
                        MyInfo=new EzDrupalUser(user);
                        preferencesHelper.setValue(appid+"_user_json", user.toString());
                        String token=object.getString("token");
                        EZGlobalProperties.token=token;
                        preferencesHelper.setValue(appid+"_token", EZGlobalProperties.token);
                        preferencesHelper.setValue(appid+"_secretkey", user.getString("secretkey"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                String Cookie = null;
                for (int i = 0; i < response.getHeaders().size(); i++) {
                    if (response.getHeaders().get(i).getName().equals("Set-Cookie")) {
                        Cookie = response.getHeaders().get(i).getValue().split(";")[0];
                    }
                }
                EZGlobalProperties.cookie = Cookie;
                preferencesHelper.setValue(appid+"_cookie", EZGlobalProperties.cookie);
                // The socket is opened on every successful response, even when the body was null.
                SocketAddrManager.getInstance(mContext).openSocket();
                if (callback != null) {
                    callback.success(s, response);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(error);
                }


            }
        });
    }

    /**
     * Applies a login-style response received through OkHttp directly: reads the body once, then
     * stores user, token and cookie.
     */
    public static void savePersonalData(com.squareup.okhttp.Response response) {
        String s=null;
        try {
            // string() consumes the response body, so the caller must not have read it already; on
            // IOException s stays null and only the cookie is updated.
            s=response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(s!=null){
            try {
                JSONObject object=new JSONObject(s);
                JSONObject user=object.getJSONObject("user");
                MyInfo=new EzDrupalUser(user);
                preferencesHelper.setValue(appid+"_user_json", user.toString());
                String token=object.getString("token");
                EZGlobalProperties.token=token;
                preferencesHelper.setValue(appid+"_token", EZGlobalProperties.token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Keeps only the part of the Set-Cookie value before the first semicolon, as the callback
        // flows do.
        EZGlobalProperties.cookie = response.header("Set-Cookie").split(";")[0];
        preferencesHelper.setValue(appid+"_cookie", EZGlobalProperties.cookie);
    }

    /**
     * Clears the session locally: globals, the four stored keys, MyInfo and the cache, then
     * disconnects push.
     */
    public static void logout(final Callback<String> callback) {
        Callback LogOut=new Callback<String>() {
            @Override
            public void success(String s, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        };
        // In-memory values are cleared first so that wrappers reading EZGlobalProperties and those
        // reading preferences both see no session afterwards.
        EZGlobalProperties.user = null;
        EZGlobalProperties.token=null;
        EZGlobalProperties.cookie=null;
        preferencesHelper.remove(appid+"_token");
        preferencesHelper.remove(appid+"_cookie");
        preferencesHelper.remove(appid+"_user_json");
        preferencesHelper.remove(appid+"_password");
        MyInfo=null;
        EzCacheHelper.getInstance(mContext).clearAll();
        EzPushHelper.disconnect();
    }

    /**
     * Registers a new account, then on success logs in through newLogin, so the caller's callback
     * receives the login response rather than the registration response.
     */
    public static void regist(final String mobile, final String password, String smsCode, String name, String invite, final Callback callback) {
        // Uses the in-memory token and cookie, not the stored ones read by getToken and getCookie.
        mAuthApi.register(EZGlobalProperties.token, EZGlobalProperties.cookie, mobile, password, smsCode, name, invite, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // An empty cookie makes newLogin fall back to the stored cookie; the password is
                // passed in newLogin's smsCode position.
                newLogin("", mobile, password, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });

    }

    /**
     * Reloads MyInfo from the stored user JSON unconditionally, unlike init which only loads it
     * when MyInfo is null; an empty or missing entry leaves MyInfo as it was.
     */
    public static void updateMyInfo() {
        String userjson = preferencesHelper.getValue(appid+"_user_json");
        if (userjson != null && !userjson.equals("")) {
            try {
                JSONObject object = new JSONObject(userjson);
                MyInfo = new EzDrupalUser(object);
                Log.e("My", MyInfo.getUid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches profile data for uid with the in-memory session; the result is not applied here,
     * savePersonalData handles that for OkHttp responses.
     */
    public static void getPersonalData(String uid, Callback<String> callback) {
       mAuthApi.getPersonalData(EZGlobalProperties.token, EZGlobalProperties.cookie, uid, callback);


    }

    /**
     * Requests an SMS code with type 0 and the stored session.
     */
    public static void getVCode(String mMobile, Callback<String> callback) {
        mAuthApi.sendSmsCode(getToken(), getCookie(), mMobile, 0, callback);
    }

    /**
     * Same request as getVCode but sends null token and cookie, for use before any session exists.
     */
    public static void getVCodeNull(String mMobile, Callback<String> callback) {
        mAuthApi.sendSmsCode(null, null, mMobile, 0, callback);
    }

    /**
     * Type 1 of the SMS-code request, used by the register path.
     */
    public static void getVCodeByRegister(String mMobile, Callback<String> callback) {
        mAuthApi.sendSmsCode(getToken(), getCookie(), mMobile, 1, callback);
    }

    /**
     * Verification wrappers use the in-memory token and cookie from EZGlobalProperties.
     */
    public static void checkVCode(String mMobile, String vcode, Callback<String> callback) {
        mAuthApi.verifySmsCode(EZGlobalProperties.token, EZGlobalProperties.cookie, mMobile, vcode, callback);
    }
    public static void check2Code(String mMobile, String vcode,String invateCode, Callback<String> callback) {
        mAuthApi.verify2Code(EZGlobalProperties.token, EZGlobalProperties.cookie, mMobile, vcode, invateCode, callback);
    }

    public static void reset(String mMobile, String mPassword, String vcode, Callback<String> callback) {
        mAuthApi.reset(EZGlobalProperties.token, EZGlobalProperties.cookie, mMobile, mPassword, vcode, callback);
    }

    public static void checkMobile(String mMobile, Callback<String> callback) {
        mAuthApi.registerFlag(EZGlobalProperties.token, EZGlobalProperties.cookie, mMobile, callback);
    }

    /**
     * Password change that sends the current password together with the new one for the given uid.
     */
    public static void alterPass(String uid, String pass, String current_pass, Callback<String> callback) {
        mAuthApi.alterPass(EZGlobalProperties.token, EZGlobalProperties.cookie, uid, pass, current_pass, callback);

    }

    public static void updateNickName(String uid, String nickname, Callback<String> callback) {
        mAuthApi.updateNickName(getToken(), getCookie(), uid, nickname, callback);

    }

    /**
     * True only when a user is loaded and its phone number is not the empty string.
     */
    public static boolean isPhoneUser(){
        return getEZDrupalUser() != null && !getEZDrupalUser().getPhoneNum().equals("");
    }
    /**
     * Sets the user's picture to an already uploaded file identified by fid.
     */
    public static void updatePic(String uid, String fid, Callback<String> callback) {
       mAuthApi.alterPic(getToken(), getCookie(), uid, fid, callback);

    }

    /**
     * Stores a value under the fixed key "desktop" for the current session; getDestop reads the
     * same key.
     */
    public static void putDestop(String value, Callback<String> callback) {
       mAuthApi.putDesktop(getToken(), getCookie(), "desktop", value, callback);


    }

    public static void getDestop(Callback<String> callback) {
       mAuthApi.getDesktop(getToken(), getCookie(), "desktop", callback);
    }

    /**
     * Returns MyInfo itself, including null when no user is loaded.
     */
    public static EzDrupalUser getEZDrupalUser() {
        return MyInfo != null ? MyInfo : null;
    }

    public static String getUid() {
        return MyInfo != null ? MyInfo.getUid() : null;
    }

    public static String getName() {
        return MyInfo != null ? MyInfo.getUserName() : null;
    }
    
    public static String getNickName() {
        return MyInfo != null ? MyInfo.getNickName() : null;
    }

    /**
     * Returns the avatar URL, or "" when there is no user or no head image, whereas the other
     * getters return null.
     */
    public static String getAvater() {
        String avatar="";
        EZDrupalAttachment pic=null;
        if(MyInfo!=null && (pic=MyInfo.getHeadImage())!=null){
            // URLs pointing at the user API are rewritten to IMAGE_URL plus the last path segment,
            // e.g. ".../userapi/x/a.jpg" becomes IMAGE_URL + "a.jpg".
            if(pic.getUrl().contains("userapi")){
                String substring=pic.getUrl().substring(pic.getUrl().lastIndexOf("/")+1);
                // setUrl changes the attachment held by MyInfo, so later calls return the
                // rewritten URL without redoing the check.
                pic.setUrl(EZGlobalProperties.IMAGE_URL+substring);
            }
             avatar=pic.getUrl();
        }
        return avatar;
    }

    public static String getIcon() {
        return null;
    }

    /**
     * The account is the phone number of the loaded user.
     */
    public static String getAccout() {
        return MyInfo != null ? MyInfo.getPhoneNum() : null;
    }

    /**
     * Reads the persisted token and turns an empty string into null, so callers only ever need to
     * test for null.
     */
    public static String getToken() {
        String token=null;
        token=preferencesHelper.getValue(appid+"_token");
        if(token==null||token.equals("")){
            token=null;
        }
        return token;
    }

    /**
     * Reads the persisted cookie with the same empty-to-null rule as getToken.
     */
    public static String getCookie() {
        String cookie=null;
        cookie=preferencesHelper.getValue(appid+"_cookie");
        if(cookie==null||cookie.equals("")){
            cookie=null;
        }
        return cookie;
    }

    /**
     * Reads the password saved by the username/password login, with empty mapped to null; logout
     * removes it.
     */
    public static String getPassword() {
        String password=null;
        password=preferencesHelper.getValue(appid+"_password");
        if(password==null||password.equals("")){
            password=null;
        }
        return password;
    }

    public static Map<String,String> getActors(){
        return MyInfo!=null?MyInfo.getActors():null;
    }

    /**
     * Returns the stored secret key as is, with no empty-to-null conversion, and logout does not
     * remove this key.
     */
    public static String getSecretKey() {
       return preferencesHelper.getValue(appid+"_secretkey");

    }

    /**
     * Sends only the stored cookie with the file lookup, no token.
     */
    public static void getPicInfo(String fid, String content, Callback<String> callback) {
       mAuthApi.getFidPic(getCookie(), fid, content, callback);
    }

    /**
     * Changes the password using a code; type is forwarded unchanged to the API.
     */
    public static void modifyPass(String code, String newpass, String type, Callback<String> callback) {
        mAuthApi.modifyPass(getToken(), getCookie(), code, newpass, type, callback);

    }

    /**
     * Delegates to the loaded user, so a user must be logged in or this throws
     * NullPointerException.
     */
    public static void getPids(String type,String idname,Callback<String> callback) {
        MyInfo.getPids(type,idname,callback);
    }

    /**
     * Friend, unfriend and list calls pass the stored session; the list request sends only the
     * cookie.
     */
    public static void deFriend(String uidee, Callback<String> callback) {
        mAuthApi.deFriend(getToken(), getCookie(), uidee, callback);
    }

    public static void friend(String uidee, Callback<String> callback) {
        mAuthApi.friend(getToken(), getCookie(), uidee, callback);
    }

    public static void getDeFriendList(Callback<String> callback) {
        mAuthApi.deFriendList(getCookie(), callback);

    }

    /**
     * True when a user is loaded with an empty phone number and neither a WeChat nor a Weibo
     * binding.
     */
    public static boolean isAnonymousAccount() {
        return getEZDrupalUser() != null && getEZDrupalUser().getPhoneNum().equals("") && getEZDrupalUser().getWeChat() == null
                && getEZDrupalUser().getWeibo() == null;
    }

}
