/*
 * Static access to the AddrApi client: init must run first to build it for a base URL, and
 * addrList then sends address_list with the current token and cookie.
 */
package com.ez08.module.addrmanager;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.http.RestApiCreater;

import retrofit.Callback;

public class EzAddrHelper {
    public static AddrApi mAddrApi;
    public static void init(String rootpoint) {
        mAddrApi = RestApiCreater.createRestApi(rootpoint, AddrApi.class);
    }

    public static void addrList(Callback cb) {
        mAddrApi.addressList(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), cb);
    }
}
