/*
 * Receives upload results; returning false from success stops the following entity submit.
 */
package com.ez08.drupal;

import retrofit.RetrofitError;
import retrofit.client.Response;

public interface EzFileCallBack {
	boolean success(String s, Response response);

	void failure(RetrofitError error);
}
