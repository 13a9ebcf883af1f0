/*
 * Declares one asynchronous Retrofit GET of the base path, sending a CSRF token and cookie header
 * and returning the body as a String.
 */
package com.ez08.activity;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

public interface EZControllerApi {
    @GET("/")
    void getController(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie , Callback<String> callbackController);

}
