/*
 * Calls a bound client makes on the rtc service: engine access, delayed start-up, event handler
 * registration, uid and muted lists, and local mute and speaker flags.
 */
package com.ez08.module.agore;

import io.agora.rtc.RtcEngine;

import java.util.List;

interface IAgeroBinder {

    /**
     * 获取RtcEngine引擎
     */
    RtcEngine getRtcEngine();

    void initRtc();

    void setCallBack(IEzRtcEngineEventHanlder mRtcEventHandler);

    List<Integer> getUidList();

    List<Integer> getMutedList();

    void setMuteLocalAudio(boolean flag);

    void setMuteLocalVideo(boolean flag);

    boolean getMuteLocalAudio();

    boolean getMuteLocalVideo();

    void setSpeaker(boolean flag);

    boolean getSpeaker();

}
