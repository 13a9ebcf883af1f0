package standin;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's TCP push server. It speaks the app's framing (big-endian): 0xFC heartbeat,
 * 0xFB heartbeat reply, 0xFD confirm (sn, childFlag, childSn), 0xFE data (sn, childFlag, childSn,
 * action, content type, content). The handshake ("ez08.chat.connect") is checked against the
 * user's secret key: md5(uid + appid + time + secretkey); the answer is a data frame with the
 * request's sn, a negative childFlag and {"code":0} or the error code.
 */
public class PushServer {
    public static final byte DATA = (byte) 0xfe;
    public static final byte CONFIRM = (byte) 0xfd;
    public static final byte HEARTBEAT = (byte) 0xfc;
    public static final byte HEARTBEAT_REPLY = (byte) 0xfb;

    /** One client connection. */
    public class Client {
        final Socket socket;
        final DataOutputStream out;
        public volatile String uid;
        public volatile boolean handshaked;
        /** Data frames of ours that the client confirmed, by sn. */
        public final List<Integer> confirmed = new CopyOnWriteArrayList<>();
        public final AtomicInteger heartbeats = new AtomicInteger();
        /** Heartbeat replies (0xFB) the client sent to our heartbeats. */
        public final AtomicInteger heartbeatReplies = new AtomicInteger();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void sendData(int sn, short childFlag, String action, byte type, byte[] content) throws IOException {
            byte[] a = action.getBytes(StandardCharsets.UTF_8);
            out.writeByte(DATA);
            out.writeInt(sn);
            out.writeShort(childFlag);
            out.writeShort(0);
            out.writeShort(a.length);
            out.write(a);
            out.writeByte(type);
            out.writeInt(content.length);
            out.write(content);
            out.flush();
        }

        /** Sends a heartbeat (0xFC), as the server does to see the client is alive. */
        public void sendHeartbeat() throws IOException {
            sendByte(HEARTBEAT);
        }

        synchronized void sendByte(byte b) throws IOException {
            out.writeByte(b);
            out.flush();
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte flag = in.readByte();
                    if (flag == HEARTBEAT) {
                        heartbeats.incrementAndGet();
                        sendByte(HEARTBEAT_REPLY);
                    } else if (flag == HEARTBEAT_REPLY) {
                        heartbeatReplies.incrementAndGet();
                    } else if (flag == CONFIRM) {
                        int sn = in.readInt();
                        in.readShort();
                        in.readShort();
                        confirmed.add(sn);
                    } else if (flag == DATA) {
                        int sn = in.readInt();
                        in.readShort();
                        in.readShort();
                        byte[] action = new byte[in.readShort()];
                        in.readFully(action);
                        in.readByte();
                        byte[] content = new byte[in.readInt()];
                        in.readFully(content);
                        received(this, sn, new String(action, StandardCharsets.UTF_8), content);
                    }
                }
            } catch (IOException e) {
                clients.remove(this);
            }
        }
    }

    private final StandInServer server;
    private final ServerSocket socket;
    private final AtomicInteger nextSn = new AtomicInteger(1 << 20);
    public final List<Client> clients = new CopyOnWriteArrayList<>();

    PushServer(StandInServer server, int port) throws IOException {
        this.server = server;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    PushServer start() {
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Client client = new Client(socket.accept());
                    clients.add(client);
                    Thread t = new Thread(client::serve, "push-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        dropAll();
    }

    /** Closes every client connection, as a server restart would. */
    public void dropAll() {
        for (Client c : clients) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    /** The handshaked connection of a user, or null. */
    public Client client(String uid) {
        for (Client c : clients) {
            if (c.handshaked && uid.equals(c.uid)) return c;
        }
        return null;
    }

    /** Pushes a text frame with the action to every handshaked connection of the user; returns the count. */
    public int push(String uid, String action, String text) throws IOException {
        int n = 0;
        for (Client c : clients) {
            if (c.handshaked && uid.equals(c.uid)) {
                c.sendData(nextSn.getAndIncrement(), (short) 0, action, (byte) 2, text.getBytes(StandardCharsets.UTF_8));
                n++;
            }
        }
        return n;
    }

    private void received(Client client, int sn, String action, byte[] content) throws IOException {
        if (!"ez08.chat.connect".equals(action)) {
            return;
        }
        int code;
        try {
            JSONObject o = new JSONObject(new String(content, StandardCharsets.UTF_8));
            String uid = o.optString("uid");
            StandInServer.User user = server.users.get(uid);
            if (user == null) {
                code = -2002;
            } else if (!md5(uid + o.optString("appid") + o.get("time") + user.secretkey).equals(o.optString("sign"))) {
                code = -2003;
            } else {
                code = 0;
                client.uid = uid;
                client.handshaked = true;
            }
        } catch (Exception e) {
            code = -1000;
        }
        client.sendData(sn, (short) 0x8000, action, (byte) 2,
                ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
