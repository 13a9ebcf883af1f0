package com.ez08.module.chat.agora.model;

/**
 * Engine events as the agora screens receive them, through EngineEventHandler. They arrive on the
 * engine's callback thread, not on the UI thread.
 */
public interface AGEventHandler {

    /** onExtraCallback types and their data. */
    int EVENT_TYPE_ON_USER_AUDIO_MUTED = 6;     // uid (Integer), muted (Boolean)
    int EVENT_TYPE_ON_USER_VIDEO_MUTED = 7;     // uid (Integer), muted (Boolean)
    int EVENT_TYPE_ON_SPEAKER_STATS = 8;        // IRtcEngineEventHandler.AudioVolumeInfo[], total volume (Integer)
    int EVENT_TYPE_ON_AGORA_MEDIA_ERROR = 9;    // error code (Integer), description (String)
    int EVENT_TYPE_ON_CALL_DURATION = 19;       // seconds in the channel (Integer)
    int EVENT_TYPE_ON_USER_JOINED = 20;         // uid (Integer)

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onExtraCallback(int type, Object... data);
}
