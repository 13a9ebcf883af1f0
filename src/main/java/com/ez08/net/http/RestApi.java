/*
 * Builds the Drupal node API against the user URL through the string-based RestAdapterUtils
 * factory.
 */
package com.ez08.net.http;

import com.ez08.drupal.EzDrupalApi;
import com.ez08.tools.EZGlobalProperties;

public class RestApi {

	public static EzDrupalApi getNodeApi(){
		return RestAdapterUtils.getRestAPIForString(EZGlobalProperties.USER_URL, EzDrupalApi.class);
	}

}
