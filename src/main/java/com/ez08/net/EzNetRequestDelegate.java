/*
 * Per-request callbacks for received data, failure, completion and progress or delivery notices,
 * each passed with the helper that handled the request.
 */
package com.ez08.net;

public interface EzNetRequestDelegate {
    public void ezReceived(EzNetHelper netHelper, EzRequest request);

    public void ezFailed(EzNetHelper netHelper, EzRequest request);

    public void ezFinished(EzNetHelper netHelper, EzRequest request);

    public void ezNotify(EzNetHelper netHelper, EzNetNotify netNotify);
}
