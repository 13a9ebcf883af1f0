/*
 * Notice about one request: mType holds one of three codes (sent, received by the other server,
 * transfer progress), and mPrecess carries the progress amount.
 */
package com.ez08.net;

/**
 * 通过 EzRequest和EzHttpRequest通知代理
 */
public class EzNetNotify {
    public int mType;
    public EzRequest mRequest;
    public static final int NOTIFY_TYPE_SEND_SUCCESS = 0x0;// 发送成功
    public static final int NOTIFY_TYPE_SERVER_RECEIVED = 0x1;// 对方服务器接收到
    public static final int NOTIFY_TYPE_PRECESS = 0x2;// 传输过程（如图片、文件传输）
    public float mPrecess;

    public EzNetNotify(EzRequest request, int type) {
        this.mType = type;
        this.mRequest = request;
    }
}
