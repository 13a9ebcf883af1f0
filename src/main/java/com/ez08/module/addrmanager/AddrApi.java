/*
 * Retrofit declaration of the GET address_list request, sent with CSRF-token and cookie headers.
 */
package com.ez08.module.addrmanager;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

public interface AddrApi {
    @GET("/address_list")
    public void addressList(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cookie, Callback<String> cb);
}
