/*
 * Agora event handler with two extra no-op hooks: start-up finished and a per-second tick.
 */
package com.ez08.module.agore;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 回调的提示消息等
 */
abstract public class IEzRtcEngineEventHanlder extends IRtcEngineEventHandler {

    public void initServiceFinished(){};

    public void onLastTime(long dur){};

}
