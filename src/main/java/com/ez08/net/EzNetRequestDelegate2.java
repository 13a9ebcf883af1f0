/*
 * Moves request callbacks onto the Android main thread: respose posts a Message whose what is the
 * callback code and whose obj is the argument, and handleMessage calls the matching interface
 * method there.
 */
package com.ez08.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 通过消息切换到主线程
 */
public abstract class EzNetRequestDelegate2 extends Handler implements EzNetRequestDelegate {

    public static final int FUNC_RECIEVED = 0;
    public static final int FUNC_FAILED = 1;
    public static final int FUNC_FINISHED = 2;
    public static final int FUNC_NOTIFY = 3;
    public int mFunc;
    private Object mObj;
    public EzNetHelper mNetHelper;

    /**
     * mNetHelper is one shared field that is read only when the message is handled, so if two
     * helpers post before it runs, both callbacks see the later helper.
     */
    public void respose(EzNetHelper netHelper, int func, Object obj) {
        mNetHelper = netHelper;
        mObj = obj;
        mFunc = func;
        Message msg = obtainMessage(func);
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * Binding to the main looper makes handleMessage, and so every callback, run on the UI thread,
     * whatever thread calls respose.
     */
    public EzNetRequestDelegate2() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // Unknown codes are ignored; obj must be an EzRequest for the first three codes and an
        // EzNetNotify for FUNC_NOTIFY, or the cast fails.
        if (msg != null) {
            int what = msg.what;
            switch (what) {
                case FUNC_RECIEVED:
                    ezReceived(mNetHelper, (EzRequest) msg.obj);
                    break;
                case FUNC_FAILED:
                    ezFailed(mNetHelper, (EzRequest) msg.obj);
                    break;
                case FUNC_FINISHED:
                    ezFinished(mNetHelper, (EzRequest) msg.obj);
                    break;
                case FUNC_NOTIFY:
                    ezNotify(mNetHelper, (EzNetNotify) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
