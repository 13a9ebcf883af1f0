/*
 * Sends GET requests through one static Retrofit API built by init from a base URL, adding the
 * CSRF token and cookie from EzAuthHelper to each request. get returns false without sending
 * anything until init has received a non-null base URL; results arrive asynchronously through the
 * callback.
 */
package com.ez08.net.http;

import com.ez08.module.auth.EzAuthHelper;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public class EzHttpHelper {
	
	interface EzHttpApi {
	    @GET("/{url}")
	    public void get(@Header("X-CSRF-TOKEN") String xcsrf,
	    		@Header("Cookie") String cookie, @Path("url") String url, Callback<String> response);
	}
	
	static EzHttpApi mHttpApi;
	
	public static void init(String baseurl){
		if(baseurl != null)
			mHttpApi = RestApiCreater.createRestApi(baseurl, EzHttpApi.class);
	}
	public static boolean get(String url, Callback<String> response){
		if(mHttpApi == null)
			return false;
		mHttpApi.get(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), url, response);
		return true;
	}
}
