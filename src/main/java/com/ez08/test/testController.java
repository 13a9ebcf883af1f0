/*
 * Retrofit GET of /userapi/{url}; the String reply arrives through a callback.
 */
package com.ez08.test;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface testController {


    @GET("/userapi/{url}")
    public void getSplash(@Path("url")String url,Callback<String> callback);

}
