/*
 * Callback for data packages that match no request, chosen by action filter.
 */
package com.ez08.net;

/**
 * 通用数据回调，用于一些通用接口的回调
 */
public interface EzNetDataListener {

    public void ezReceived(EzNetHelper netHelper, EzResponseData msg);
}
