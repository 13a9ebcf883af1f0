/*
 * Creates one OkHttpClient on the first getInstance call and returns that same object afterwards.
 */
package com.ez08.net.http;

import com.squareup.okhttp.OkHttpClient;

public class OKHttpInstance {
	public static OkHttpClient client;
	public static OkHttpClient getInstance(){
		if(client == null){
			client = new OkHttpClient();
		}
		return client;
	}
}
