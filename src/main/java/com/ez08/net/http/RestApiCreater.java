/*
 * Builds Retrofit API proxies for an endpoint, with bodies converted as strings and full request
 * and response logging. createRestApi runs on the shared OKHttpInstance client with long timeouts
 * and a 403 handler; createRestApiForShort gives each call its own client with 3-second timeouts
 * and no handler. The 403 handler marks the push socket as not connected and opens the login
 * screen.
 */
package com.ez08.net.http;

import com.ez08.model.LoginArgument;
import com.ez08.net.socket.SocketAddrManager;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestApiCreater {
    /**
     * 获取retrofit接口，用于定义连接方式和连接地址
     */
    public static <T> T createRestApi(final String endPoint, Class<T> cls) {
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.FULL;
        // The shared client is changed in place. The 180-second timeouts apply to every user of
        // OKHttpInstance; the 403 interceptor is added once.
        OkHttpClient okHttpClient = OKHttpInstance.getInstance();
        okHttpClient.setConnectTimeout(180, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(180, TimeUnit.SECONDS);
        // If any interceptor is already on the shared client, this one is not added.
        if (okHttpClient.interceptors().isEmpty())
        okHttpClient.interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				Response response = chain.proceed(request);
				// Only a 403 that carries a Set-Cookie header triggers logout; every response,
				// including those, is still returned to Retrofit.
				if (response != null && response.code() == 403) {
					String key = response.header("Set-Cookie");
					if (key != null) {
						// The socket is marked failed first, so isConnSuccess reads false once the
						// login screen opens.
						SocketAddrManager.getInstance(EZGlobalProperties.mApplication).setConnSuccess(false);
						EzActionHelper.JumpToLoginActivity(new LoginArgument());
					}
				}
				return response;
			}
		});
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(logLevel).setEndpoint(endPoint)
				.setClient(new OkClient(okHttpClient)).setConverter(new StringConverter()).setRequestInterceptor(new RequestInterceptor() {
					@Override
					public void intercept(RequestFacade requestFacade) {
					}
				}).build();
        return restAdapter.create(cls);
    }

    /**
     * 获取retrofit接口，用于定义连接方式和连接地址
     */
    public static <T> T createRestApiForShort(final String endPoint, Class<T> cls) {
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.FULL;
        // A fresh client, so the 3-second timeouts never touch the shared client used by
        // createRestApi.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(3, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(3, TimeUnit.SECONDS);
        RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(logLevel).setEndpoint(endPoint)
                .setClient(new OkClient(okHttpClient)).setConverter(new StringConverter()).setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                    }
                }).build();
        return restAdapter.create(cls);
    }
}
