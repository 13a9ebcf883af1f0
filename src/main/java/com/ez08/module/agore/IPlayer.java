/*
 * Callbacks a video player sends its screen: user joins and leaves, video mute, elapsed time as
 * text, start-up, joining and first remote frame.
 */
package com.ez08.module.agore;

/**
 * Des:播放器接口
 */
public interface IPlayer {
    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserMuteVideo(int uid, boolean muted);

    void onLastTime(String txtTime);

    void onInitSuccess();

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
}
