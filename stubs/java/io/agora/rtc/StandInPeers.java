// Stand-in for the Agora RTC SDK (not served): not an SDK class. The stand-in engine has no network,
// so the remote users of a channel are declared here (by a test or a debug hook); every live
// RtcEngine in that channel reports them through its handler as if they had joined, muted or left.
package io.agora.rtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInPeers {

    /** One remote user of a channel. */
    public static final class Peer {
        public final String channel;
        public final int uid;
        public final boolean videoMuted;
        public final boolean audioMuted;

        Peer(String channel, int uid, boolean videoMuted, boolean audioMuted) {
            this.channel = channel;
            this.uid = uid;
            this.videoMuted = videoMuted;
            this.audioMuted = audioMuted;
        }
    }

    private static final Map<String, LinkedHashMap<Integer, Peer>> sChannels = new HashMap<>();

    private StandInPeers() {
    }

    /** A remote user joins channel: engines in it get onUserJoined and onFirstRemoteVideoDecoded. */
    public static void join(String channel, int uid) {
        Peer peer = new Peer(channel, uid, false, false);
        synchronized (sChannels) {
            LinkedHashMap<Integer, Peer> peers = sChannels.get(channel);
            if (peers == null) {
                peers = new LinkedHashMap<>();
                sChannels.put(channel, peers);
            }
            if (peers.containsKey(uid)) {
                return;
            }
            peers.put(uid, peer);
        }
        for (RtcEngine engine : RtcEngine.liveEngines()) {
            engine.onPeerJoined(channel, peer);
        }
    }

    /** A remote user leaves channel (reason 0) or drops out (reason 1): engines get onUserOffline. */
    public static void leave(String channel, int uid, int reason) {
        synchronized (sChannels) {
            LinkedHashMap<Integer, Peer> peers = sChannels.get(channel);
            if (peers == null || peers.remove(uid) == null) {
                return;
            }
            if (peers.isEmpty()) {
                sChannels.remove(channel);
            }
        }
        for (RtcEngine engine : RtcEngine.liveEngines()) {
            engine.onPeerLeft(channel, uid, reason);
        }
    }

    /** A remote user stops or restarts sending video: engines get onUserMuteVideo. */
    public static void muteVideo(String channel, int uid, boolean muted) {
        mute(channel, uid, true, muted);
    }

    /** A remote user stops or restarts sending audio: engines get onUserMuteAudio. */
    public static void muteAudio(String channel, int uid, boolean muted) {
        mute(channel, uid, false, muted);
    }

    private static void mute(String channel, int uid, boolean video, boolean muted) {
        synchronized (sChannels) {
            LinkedHashMap<Integer, Peer> peers = sChannels.get(channel);
            Peer old = peers == null ? null : peers.get(uid);
            if (old == null) {
                return;
            }
            peers.put(uid, new Peer(channel, uid, video ? muted : old.videoMuted, video ? old.audioMuted : muted));
        }
        for (RtcEngine engine : RtcEngine.liveEngines()) {
            engine.onPeerMuted(channel, uid, video, muted);
        }
    }

    /** The remote users now in channel, in joining order. */
    static List<Peer> peersOf(String channel) {
        synchronized (sChannels) {
            LinkedHashMap<Integer, Peer> peers = sChannels.get(channel);
            return peers == null ? new ArrayList<Peer>() : new ArrayList<>(peers.values());
        }
    }
}
