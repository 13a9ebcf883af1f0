/*
 * Retrofit interface that fetches /recommed.txt as a raw String through a callback.
 */
package com.ez08.module.qz17.net;

import retrofit.Callback;
import retrofit.http.GET;

public interface TestApi {
    @GET("/recommed.txt")
    void getRecommendDatas(Callback<String> callback);
}
