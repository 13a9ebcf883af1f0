/*
 * Wraps two authenticated POST endpoints, the invite code and the user's invite list, behind
 * static methods that attach the CSRF token and cookie taken from EzAuthHelper at call time. init
 * must be called with a non-null base URI first; until then each method returns false, sends
 * nothing and never invokes the callback.
 */
package com.ez08.module.contacts;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.http.RestApiCreater;

import retrofit.Callback;
import retrofit.http.Header;
import retrofit.http.POST;

public class EzContactsHelper {

    interface EzContactsApi {
        @POST("/invitecode/getinvitecode")
        void getInviteCode(@Header("X-CSRF-TOKEN") String csrf, @Header("Cookie") String cookie, Callback<String> callback);

        @POST("/getmyinvitelist")
        void getmyinvitelist(@Header("X-CSRF-TOKEN") String csrf, @Header("Cookie") String cookie, Callback<String> callback);

    }

    static EzContactsApi mHttpApi;

    /**
     * A null URI leaves any previously created API in place.
     */
    public static void init(String apiUri) {
        if (apiUri != null) {
            mHttpApi = RestApiCreater.createRestApi(apiUri, EzContactsApi.class);
        }
    }

    public static boolean getInviteCode(Callback<String> callback) {
        if (mHttpApi == null) {
            return false;
        } else {
            mHttpApi.getInviteCode(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), callback);
            return true;
        }

    }

    public static boolean getmyinvitelist(Callback<String> callback) {
        if (mHttpApi == null) {
            return false;
        } else {
            mHttpApi.getmyinvitelist(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), callback);
            return true;
        }

    }

}
