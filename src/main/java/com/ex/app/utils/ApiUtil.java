package com.ex.app.utils;

import com.ex.app.UserApi;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EZGlobalProperties;

/**
 * Holds the app's UserApi. It is built on first use of this class, after the application has set
 * EZGlobalProperties.USER_URL (R.string.http_url, ending in "/"), so the base is ".../userapi".
 */
public class ApiUtil {

    public static UserApi userApi = RestApiCreater.createRestApi(EZGlobalProperties.USER_URL + "userapi", UserApi.class);
}
