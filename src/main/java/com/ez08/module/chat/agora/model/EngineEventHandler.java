/*
 * Fans the RTC engine's callbacks out to every registered AGEventHandler. mRtcEventHandler is the
 * object given to the engine: join success, first remote video and user offline call the matching
 * AGEventHandler method, while user joined, audio and video mute, volume, error and stats pack
 * their values into extra(), which calls onExtraCallback. Handlers sit in a copy-on-write set, so
 * screens may register or unregister from any thread, even while an event is being dispatched.
 * Join success also writes channel and uid into the shared EngineConfig.
 */
package com.ez08.module.chat.agora.model;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives the engine's events and passes them on to every registered AGEventHandler. Events
 * without a method of their own go through onExtraCallback with the AGEventHandler types.
 */
public class EngineEventHandler {

    /**
     * The same EngineConfig the WorkerThread creates and owns, so both classes see the channel and
     * uid written here.
     */
    private final EngineConfig mConfig;

    /**
     * Iteration runs over a snapshot, so a handler added during dispatch misses the current event,
     * and the set keeps a handler from being registered twice.
     */
    private final Set<AGEventHandler> mHandlers = new CopyOnWriteArraySet<>();

    public EngineEventHandler(EngineConfig config) {
        this.mConfig = config;
    }

    /**
     * A null handler is ignored, so dispatch never has to check for one.
     */
    public void addEventHandler(AGEventHandler handler) {
        if (handler != null) {
            mHandlers.add(handler);
        }
    }

    public void removeEventHandler(AGEventHandler handler) {
        mHandlers.remove(handler);
    }

    /**
     * Package-private so WorkerThread can hand it to RtcEngine.create.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // The engine may have chosen the uid (when 0 was asked for), so the config keeps it.
            mConfig.mChannel = channel;
            mConfig.mUid = uid;
            // The config is written before any handler runs, so a handler that reads it sees the
            // new channel and uid.
            for (AGEventHandler handler : mHandlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : mHandlers) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : mHandlers) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // elapsed is dropped; handlers get only the uid.
            extra(AGEventHandler.EVENT_TYPE_ON_USER_JOINED, uid);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            extra(AGEventHandler.EVENT_TYPE_ON_USER_AUDIO_MUTED, uid, muted);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            extra(AGEventHandler.EVENT_TYPE_ON_USER_VIDEO_MUTED, uid, muted);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            // The speaker array arrives whole as data[0] and the total volume, boxed, as data[1].
            extra(AGEventHandler.EVENT_TYPE_ON_SPEAKER_STATS, speakers, totalVolume);
        }

        @Override
        public void onError(int err) {
            // The code goes out twice: boxed as data[0] and inside the text of data[1].
            extra(AGEventHandler.EVENT_TYPE_ON_AGORA_MEDIA_ERROR, err, "rtc engine error " + err);
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            // Only totalDuration is passed on, as the call duration in seconds.
            extra(AGEventHandler.EVENT_TYPE_ON_CALL_DURATION, stats.totalDuration);
        }
    };

    /**
     * data is handed on as the same array; for example onUserMuteAudio(5, true) reaches each
     * handler as type 6 with data {5, Boolean.TRUE}.
     */
    private void extra(int type, Object... data) {
        for (AGEventHandler handler : mHandlers) {
            handler.onExtraCallback(type, data);
        }
    }
}
