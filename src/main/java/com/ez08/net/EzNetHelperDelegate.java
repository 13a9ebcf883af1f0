/*
 * Receives connection events from EzNetHelper: failed connect, active channel and loss of the
 * current channel, plus a separate address notice.
 */
package com.ez08.net;

/**
 * 网络状态通知代理接口
 */
public interface EzNetHelperDelegate {
    public void connectFail(EzNetHelper netHelperHelper);

    public void connectSuccess(EzNetHelper netHelperHelper);

    public void connectLost(EzNetHelper netHelperHelper);

    public void getNewAddressSuccess();
}
