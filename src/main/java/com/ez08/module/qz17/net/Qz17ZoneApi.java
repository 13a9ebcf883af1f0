/*
 * Retrofit interface that declares the zone service's asynchronous GET endpoints. Each method
 * returns void and delivers the raw response body as a String to its Callback. Some methods send
 * the session cookie as a Cookie header, and the paged ones send the page index as the "page"
 * query.
 */
package com.ez08.module.qz17.net;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface Qz17ZoneApi {
    /**
     * Both /qz-items methods hit the same path. This one filters by uid and tid and sends no
     * cookie, while the next sends the cookie and uid only.
     */
    @GET("/qz-items")
    void getQz17Items(@Query("uid") String uid, @Query("tid") String tid, @Query("page") int postion, Callback<String> callback);

    @GET("/qz-items")
    void getQz17UserItems(@Header("Cookie") String cookie, @Query("uid") String uid, @Query("page") int postion, Callback<String> callback);

    /**
     * The Java parameter is named uid, but its value goes out as the tid query.
     */
    @GET("/qz-items-follow")
    void getQz17ZoneItem(@Query("tid") String uid, @Query("page") int postion, Callback<String> callback);

    /**
     * With encodeValue = false, Retrofit puts vid into the query string without percent-encoding
     * it.
     */
    @GET("/qz-terms")
    void getQz17Terms(@Header("Cookie") String cookie, @Query(encodeValue = false, value = "vid") String vid, Callback<String> callback);

    @GET("/qz-terms")
    void getQz17AllTerms(@Header("Cookie") String cookie, Callback<String> callback);

    @GET("/qz-comments")
    void getQz17Comments(@Query("nid") String nid, Callback<String> callback);

    @GET("/qz-follow-list")
    void getQz17Followlist(@Header("Cookie") String cookie, @Query("username") String username, @Query("page") int postion, Callback<String> callback);

    @GET("/qz-followed-list")
    void getQz17Followedlist(@Header("Cookie") String cookie, @Query("username") String username, @Query("page") int postion, Callback<String> callback);

    //qz-like-list 接口？nid=XX&page=0
    @GET("/qz-like-list")
    void getQz17Likelist(@Query("nid") String nid, @Query("page") int postion, Callback<String> callback);
}
