package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's Drupal-style REST server (no published server exists here). It serves
 * {@code <http_url>userapi/...} and the stored files on this machine, keeps real state (users, sessions, tokens,
 * entities) and computes every answer from that state and the request. It owns the TCP push
 * stand-in ({@link PushServer}), whose address it hands out through entity_initconfig.
 * Routes are added with {@link #route}; later parts of the app add theirs the same way.
 */
public class StandInServer {
    public static final int HTTP_PORT = 18080;
    public static final int PUSH_PORT = 18081;

    /** One registered user with the fields the app reads from a Drupal user object. */
    public class User {
        public final String uid;
        public final String mobile;
        public String nickname;
        public String password;
        public final String secretkey = UUID.randomUUID().toString().replace("-", "");
        public final Map<String, String> roles = new LinkedHashMap<>();
        public final long created = System.currentTimeMillis() / 1000;
        /** Other fields of the user object (e.g. field_zhima), as Drupal und lists or raw values. */
        public final Map<String, Object> fields = new ConcurrentHashMap<>();

        User(String uid, String mobile, String nickname) {
            this.uid = uid;
            this.mobile = mobile;
            this.nickname = nickname;
            roles.put("2", "authenticated user");
        }

        /** The user as GET /user/{uid} gives it: ids as strings, fields as Drupal und lists. */
        public JSONObject toJson() {
            JSONObject o = new JSONObject();
            try {
                o.put("uid", uid);
                o.put("type", "user");
                o.put("name", mobile);
                o.put("created", String.valueOf(created));
                o.put("roles", new JSONObject(roles));
                o.put("field_nickname", und(nickname));
                o.put("field_mobile", und(mobile));
                o.put("field_set_pass_flag", und(password == null ? "0" : "1"));
                o.put("field_user_avatar", new JSONArray());
                o.put("pids", part(CoreRoutes.class).pids(uid));
                for (Map.Entry<String, Object> f : fields.entrySet()) {
                    o.put(f.getKey(), f.getValue());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return o;
        }
    }

    /** A logged-in or anonymous session: the cookie the app sends back, its token and user. */
    public static class Session {
        public final String cookie = "SESS" + UUID.randomUUID().toString().replace("-", "").substring(0, 12)
                + "=" + UUID.randomUUID().toString().replace("-", "");
        public String token = UUID.randomUUID().toString();
        public final User user;

        Session(User user) {
            this.user = user;
        }
    }

    /** What a route sees of a request. */
    public static class Request {
        public final String method;
        public final String path;
        public final List<String> segments;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers;
        public final byte[] body;
        public final Session session;
        public Matcher match;

        Request(String method, String path, Map<String, String> query, Map<String, String> form,
                Map<String, String> headers, byte[] body, Session session) {
            this.method = method;
            this.path = path;
            this.segments = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) segments.add(s);
            }
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.body = body;
            this.session = session;
        }

        public String group(int i) {
            return match.group(i);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, body and extra headers. */
    public static class Reply {
        final int status;
        final String body;
        /** The body's bytes when it is a stored file rather than text, else null. */
        byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();
        final String reason;

        Reply(int status, String body, String reason) {
            this.status = status;
            this.body = body;
            this.reason = reason;
        }

        public static Reply json(Object body) {
            return new Reply(200, body.toString(), null);
        }

        /** A stored file's bytes, sent with its type. */
        public static Reply file(byte[] bytes, String type) {
            Reply reply = new Reply(200, "", null).header("Content-Type", type);
            reply.bytes = bytes;
            return reply;
        }

        /** An error whose text the app reads after a colon in the status line. */
        public static Reply error(int status, String message) {
            JSONArray body = new JSONArray();
            body.put(message);
            return new Reply(status, body.toString(), message);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Anonymous users made by start_connect, by the device's mac address. */
    public final Map<String, User> devices = new ConcurrentHashMap<>();
    /** The last SMS code sent to each mobile number (read by the tests as the phone would show it). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Every request served, as "METHOD /path", for tests that check what the app asked. */
    public final List<String> log = new ArrayList<>();
    private final AtomicInteger nextUid = new AtomicInteger(1);
    private final List<Route> routes = new ArrayList<>();
    /** Routes tried after all others: general ones that a more specific part's route may override. */
    private final List<Route> fallbacks = new ArrayList<>();
    /** The routes objects of the parts, by class, for tests that look at their state. */
    public final Map<Class<?>, Object> parts = new ConcurrentHashMap<>();
    private ServerSocket http;
    private ExecutorService workers;
    public PushServer push;
    /** The app's version entry (entity_initconfig 1, android): newest and least version names, download address. */
    public volatile String appVersion = "1.0.17";
    public volatile String appVersionLeast = "1.0.0";
    public volatile String appDownloadUrl = "";

    public StandInServer() {
        route("POST", "/mobile/start_connect", r -> startConnect(r));
        route("POST", "/user/token", r -> token(r));
        route("GET", "/user/(\\w+)", r -> getUser(r));
        route("GET", "/entity_initconfig/1", r -> initConfig(r));
        // The routes of each part of the app, each in a class of its own:
        new Qz17Routes(this);
        new BookingRoutes(this);
        new TeamRoutes(this);
        new VisitRoutes(this);
        new RxRoutes(this);
        new FeedRoutes(this);
        new ChatRoutes(this);
        new CoreRoutes(this);
        new PatientRoutes(this);
        new ShellRoutes(this);
        new AuthRoutes(this);
    }

    /**
     * Adds a route under /userapi; the pattern is a regular expression over the rest of the path.
     * A handler that answers null leaves the request to the routes added after it.
     */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pattern), handler));
    }

    /** Adds a route that is tried only when no route added with {@link #route} matches. */
    public void fallback(String method, String pattern, Handler handler) {
        fallbacks.add(new Route(method, Pattern.compile(pattern), handler));
    }

    /** The routes object of a part of the app, as it registered itself in {@link #parts}. */
    public <T> T part(Class<T> type) {
        return type.cast(parts.get(type));
    }

    public StandInServer start() throws IOException {
        http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT));
        workers = Executors.newCachedThreadPool();
        workers.execute(() -> {
            while (!http.isClosed()) {
                try {
                    Socket socket = http.accept();
                    workers.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        push = new PushServer(this, PUSH_PORT).start();
        return this;
    }

    public void stop() {
        try {
            if (http != null) http.close();
        } catch (IOException ignored) {
        }
        if (workers != null) workers.shutdownNow();
        if (push != null) push.stop();
    }

    /** Registers a user; the uid is the next free number. */
    /** The user's nickname; "" for an unknown or null uid. */
    public String nickname(String uid) {
        User u = uid == null ? null : users.get(uid);
        return u == null ? "" : u.nickname;
    }

    public User addUser(String mobile, String nickname) {
        User user = new User(String.valueOf(nextUid.getAndIncrement()), mobile, nickname);
        users.put(user.uid, user);
        return user;
    }

    /** Opens a session for the user, as a login does. */
    public Session openSession(User user) {
        Session session = new Session(user);
        sessions.put(session.cookie, session);
        return session;
    }

    /** The answer the login and start_connect calls give: user with its secret key, and token. */
    public JSONObject loginAnswer(Session session) throws JSONException {
        JSONObject user = session.user.toJson();
        user.put("secretkey", session.user.secretkey);
        JSONObject answer = new JSONObject();
        answer.put("user", user);
        answer.put("token", session.token);
        answer.put("sessid", session.cookie.substring(session.cookie.indexOf('=') + 1));
        answer.put("session_name", session.cookie.substring(0, session.cookie.indexOf('=')));
        return answer;
    }

    public Reply withCookie(Reply reply, Session session) {
        return reply.header("Set-Cookie", session.cookie + "; path=/; HttpOnly");
    }

    private Reply startConnect(Request r) throws JSONException {
        String mac = r.form.get("macaddr");
        if (mac == null || mac.isEmpty()) {
            return Reply.error(406, "macaddr is required");
        }
        User user = devices.get(mac);
        if (user == null) {
            user = addUser("", "游客");
            user.roles.clear();
            user.roles.put("1", "anonymous user");
            devices.put(mac, user);
        }
        Session session = openSession(user);
        return withCookie(Reply.json(loginAnswer(session)), session);
    }

    private Reply token(Request r) throws JSONException {
        if (r.session == null) {
            return Reply.error(403, "Access denied for user anonymous");
        }
        r.session.token = UUID.randomUUID().toString();
        return Reply.json(new JSONObject().put("token", r.session.token));
    }

    private Reply getUser(Request r) {
        if (r.session == null) {
            return Reply.error(403, "Access denied for user anonymous");
        }
        User user = users.get(r.group(1));
        if (user == null) {
            return Reply.error(404, "User " + r.group(1) + " not found");
        }
        return Reply.json(user.toJson());
    }

    private Reply initConfig(Request r) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", "1");
        o.put("type", "initconfig");
        o.put("title", "android");
        o.put("uid", "1");
        o.put("created", "0");
        o.put("changed", "0");
        o.put("field_initconfig_os", und("android"));
        o.put("field_initconfig_ver", und(appVersion));
        o.put("field_initconfig_socketip", und("127.0.0.1:" + push.port()));
        o.put("field_initconfig_download_url", appDownloadUrl.isEmpty() ? new JSONArray() : und(appDownloadUrl));
        o.put("field_initconfig_ver_least", und(appVersionLeast));
        return Reply.json(o);
    }

    /** A Drupal field value: {"und":[{"value":v}]}. */
    public static JSONObject und(String value) {
        try {
            return new JSONObject().put("und", new JSONArray().put(new JSONObject().put("value", value)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One HTTP/1.1 exchange per connection; the reason phrase carries the error text ("Forbidden" for a missing session). */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int n = Integer.parseInt(readLine(in).trim(), 16); n > 0; n = Integer.parseInt(readLine(in).trim(), 16)) {
                    out.write(readN(in, n));
                    readLine(in);
                }
                body = out.toByteArray();
            } else {
                String length = headers.get("content-length");
                body = readN(in, length == null ? 0 : Integer.parseInt(length));
            }
            Reply reply;
            try {
                // "//userapi/..." (USER_URL + "/userapi") would parse as a host: one slash.
                reply = dispatch(line[0], URI.create(line[1].replaceFirst("^/+", "/")), headers, body);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.error(500, String.valueOf(e));
            }
            byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ')
                    .append(reply.reason == null ? (reply.status < 300 ? "OK" : reply.status == 403 ? "Forbidden" : "Error") : "Error : " + reply.reason)
                    .append("\r\nContent-Type: ").append(reply.headers.getOrDefault("Content-Type", "application/json; charset=utf-8"))
                    .append("\r\nContent-Length: ")
                    .append(bytes.length).append("\r\nConnection: close\r\n");
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                if (h.getKey().equals("Content-Type")) continue;
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            OutputStream out = s.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        for (int off = 0; off < n; ) {
            int read = in.read(bytes, off, n - off);
            if (read < 0) throw new IOException("connection closed");
            off += read;
        }
        return bytes;
    }

    private Reply dispatch(String method, URI uri, Map<String, String> headers, byte[] body) throws Exception {
        String raw = uri.getRawPath().replaceAll("/+", "/");
        String rawQuery = uri.getRawQuery();
        // Retrofit 1.9 puts the endpoint's "/" after the query of list URLs (?page=0/).
        if (rawQuery != null && rawQuery.endsWith("/")) rawQuery = rawQuery.substring(0, rawQuery.length() - 1);
        if (raw.length() > 1 && raw.endsWith("/")) raw = raw.substring(0, raw.length() - 1);
        if (!raw.startsWith("/userapi")) {
            Reply file = raw.startsWith(CoreRoutes.FILES_PATH) ? part(CoreRoutes.class).download(uri.getPath().substring(CoreRoutes.FILES_PATH.length())) : null;
            return file != null ? file : Reply.error(404, "Not found");
        }
        String path = raw.substring("/userapi".length());
        Map<String, String> form = new LinkedHashMap<>();
        String type = headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form = parse(new String(body, StandardCharsets.UTF_8));
        }
        Session session = null;
        String cookie = headers.get("cookie");
        if (cookie != null) {
            for (String part : cookie.split(";\\s*")) {
                if (sessions.containsKey(part)) session = sessions.get(part);
            }
        }
        synchronized (log) {
            log.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        }
        List<Route> all = new ArrayList<>(routes);
        all.addAll(fallbacks);
        for (Route route : all) {
            if (!route.method.equals(method)) continue;
            Matcher m = route.pattern.matcher(path);
            if (m.matches()) {
                Request request = new Request(method, path, parse(rawQuery), form, headers, body, session);
                request.match = m;
                Reply reply = route.handler.handle(request);
                // Without a valid session a refusal reads "403 Forbidden", which sends the app to login.
                if (reply != null && reply.status == 403 && session == null) return new Reply(403, reply.body, null);
                if (reply != null) return reply;
            }
        }
        return Reply.error(404, "No route for " + method + " " + path);
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (Exception e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    /** Runs the stand-in on its ports until the process is stopped. */
    public static void main(String[] args) throws Exception {
        new StandInServer().start();
        System.out.println("stand-in server: http://127.0.0.1:" + HTTP_PORT + "/userapi, push 127.0.0.1:" + PUSH_PORT);
        Thread.currentThread().join();
    }
}
