/*
 * Static facade over BindApi. init must run first: it stores the context and creates the Retrofit
 * proxy for the given endpoint, and every wrapper dereferences mBindApi. Each bind and unbind
 * wrapper reads the CSRF token and cookie from EzAuthHelper at call time and spreads a WeChatModel
 * or WeiboModel into form fields. weiboLogin instead builds a JSON body from the Weibo profile,
 * the global appid, the device MAC address and a session_data map read from a string-array
 * resource.
 */
package com.ez08.module.bind;

import android.app.Application;
import android.content.Context;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzParseJson2Map;

import ez08.com.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.mime.TypedByteArray;

public class BindHelper {
    public static BindApi mBindApi;
    /**
     * Eager singleton returned by getInstance; every member is static, so the instance carries no
     * state of its own.
     */
    private static BindHelper module = new BindHelper();
    private static Context mContext;

    private BindHelper() {

    }

    public static BindHelper getInstance() {
        return module;
    }

    public static void init(Context context, String endPoint) {
        // mContext is read only by weiboLogin, which needs it for the MAC address and the
        // session_data resource.
        mContext = context;
        mBindApi = RestApiCreater.createRestApi(endPoint, BindApi.class);
    }

    public static void mobileBnding(String mobile, String smscode, Callback<String> callback) {
        mBindApi.mobileBnding(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), mobile, smscode, callback);
    }

    public static void weChatBinding(WeChatModel model, Callback<String> callback) {
        mBindApi.weChatBinding(EzAuthHelper.getToken(), EzAuthHelper.getCookie(),
                model.getUnionid(), model.getNickname(), model.getSex(), model.getProvince(),
                model.getCity(), model.getCountry(), model.getHeadimgurl(), callback);
    }


    //微信登录
    public static void weRegisterBinding(WeChatModel model, String appid, String sessiondata, String macaddr, Callback<String> callback) {
        mBindApi.weRegisterBinding(model.getUnionid(), model.getNickname(), model.getSex(), model.getProvince(),
                model.getCity(), model.getCountry(), model.getHeadimgurl(), appid, sessiondata, macaddr, callback);
    }

    public static void weiboBinding(WeiboModel model, Callback<String> callback) {
        // Weibo binding sends empty province, city and country fields, maps the gender to sex and
        // sends the HD avatar as headimgurl.
        mBindApi.weibo_binding(EzAuthHelper.getToken(), EzAuthHelper.getCookie(),
                model.getId(), model.getNickname(), model.getGender(),
                "", "", "", model.getAvatar_hd(), callback);
    }

    public static void unbinding(String type, Callback<String> callback) {
        mBindApi.unbinding(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), type, callback);
    }

    //微博登录
    public static void weiboLogin(WeiboModel model, Callback<String> callback) {
        //取出动态变量
        String appid = EZGlobalProperties.appid;
        String macaddr = DeviceUtils.getMacAddr((Application) mContext.getApplicationContext());
        // Parses the R.array.session_data resource into a map and nests it as a JSON object, not
        // as a string, under session_data in the body.
        Map<String, String> stringStringMap = EzParseJson2Map.parseStringArray(mContext, R.array.session_data);
        JSONObject session_data = new JSONObject(stringStringMap);
        //封装body json格式体
        JSONObject jsonObject = new JSONObject();
        // Keys here are non-null literals, so put throws only for values JSON rejects. If it does,
        // the trace is printed and the partly filled object is still sent.
        try {
            jsonObject.put("weiboid", model.getId());
            jsonObject.put("nickname", model.getNickname());
            jsonObject.put("sex", model.getGender());
            jsonObject.put("headimgurl", model.getAvatar_hd());
            jsonObject.put("appid", appid);
            jsonObject.put("macaddr", macaddr);
            jsonObject.put("session_data", session_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, which on Android is UTF-8 and matches the
        // declared content type.
        TypedByteArray typedByteArray = new TypedByteArray("application/json;charset=UTF-8", jsonObject.toString().getBytes());
        //接口请求
        mBindApi.weiboRegisterBinding(typedByteArray, callback);
    }
}
