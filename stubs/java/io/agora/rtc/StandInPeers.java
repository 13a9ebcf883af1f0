// Stand-in for the Agora RTC SDK (not served): not an SDK class. The stand-in engine has no network,
// so the remote users of a channel are declared here (by a test or a debug hook); every live
// RtcEngine in that channel reports them through its handler as if they had joined or left.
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

        Peer(String channel, int uid) {
            this.channel = channel;
            this.uid = uid;
        }
    }

    private static final Map<String, LinkedHashMap<Integer, Peer>> sChannels = new HashMap<>();

    private StandInPeers() {
    }

    /** A remote user joins channel: engines in it get onUserJoined and onFirstRemoteVideoDecoded. */
    public static void join(String channel, int uid) {
        Peer peer = new Peer(channel, uid);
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

    /** The remote users now in channel, in joining order. */
    static List<Peer> peersOf(String channel) {
        synchronized (sChannels) {
            LinkedHashMap<Integer, Peer> peers = sChannels.get(channel);
            return peers == null ? new ArrayList<Peer>() : new ArrayList<>(peers.values());
        }
    }
}
