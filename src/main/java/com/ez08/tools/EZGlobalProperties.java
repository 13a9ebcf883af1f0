package com.ez08.tools;

import android.content.Context;

import com.ez08.module.auth.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide settings and session state held in public static fields; any class may overwrite them,
 * and nothing here keeps them across a process restart.
 */
public class EZGlobalProperties {

   // global application context
    public static Context mApplication;

    // the url path define which page you wanna go
    public static String mainuri,messageuri;

    //网络访问图片路径前缀
    public static String IMAGE_URL;
    public static String USER_URL;

    // Application Need List
    public static List<String> checkView = new ArrayList<>();

    // User Info
    public static UserData user = null;

    // Cookie
    public static String cookie = null;

    // uid
    public static String uid = null;

    // token
    public static String token = null;

    // app appid
    public static String appid;

    // api addr
    public static String api = "userapi";

    // 初始化socket
    public static String INIT_SOCKET = "init_socket";

    // Banner 轮播间隔
    public static int BANNER_INTERVAL = 5000;

    //Application Activity Manager use for maping Controller and Activity
    public static Map<String, String> activityMap = new HashMap<>();

    public static String MAINACTION ="com.ez08.main";

    /**
     * Fixed codes 1 and 2; these are the only final fields in this class.
     */
    public static final int NORMAL = 1;
    public static final int BASEINFO = 2;



    /**
     * 判断是否必须登录。 true：必须登陆
     */
    public static boolean mustLogin = true;

    /**
     * true 显示ad
     */
    public static boolean showAd = false;

    /**
     * Ad radio data
     */
    public static MapItem ad = null;

    /**
     * 用户的手机号
     */
    public static String mobile = null;

    /**
     * cookie是否有效
     */
    public static boolean isCookieCurrent = false;

    /**
     * 系统是否退出的标志
     */
    public static boolean isExitApp = false;

}
