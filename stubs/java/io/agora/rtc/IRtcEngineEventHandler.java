// Stand-in for the Agora RTC SDK (not served): IRtcEngineEventHandler, the engine's callback class.
package io.agora.rtc;

/**
 * Callbacks of the stand-in RtcEngine. Every method does nothing by default; the engine calls them
 * on its own callback thread, never on the caller's thread.
 */
public abstract class IRtcEngineEventHandler {

    /** Statistics of the current call. */
    public static class RtcStats {
        /** Seconds since the local user joined the channel. */
        public int totalDuration;
    }

    /** Volume of one speaker, as reported by onAudioVolumeIndication. uid 0 is the local user. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /** Statistics of one remote video stream. */
    public static class RemoteVideoStats {
        public int uid;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    /** reason: 0 the user left, 1 the user dropped out. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
