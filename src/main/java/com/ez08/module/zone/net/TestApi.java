/*
 * Declares a Retrofit call that fetches /recommed.txt and returns its body to the callback as a
 * String.
 */
package com.ez08.module.zone.net;

import retrofit.Callback;
import retrofit.http.GET;

public interface TestApi {

    /**
     * 查询推荐列表
     */
    @GET("/recommed.txt")
    void getRecommendDatas(Callback<String> callback);

}
