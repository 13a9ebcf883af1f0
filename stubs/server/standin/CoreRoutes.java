/*
 * Serves entity, file, flag, taxonomy, key/value and chat-join routes from in-memory maps. The
 * constructor registers each handler on the server. Handlers check the session through signedIn,
 * which also records the caller's Host header, and then read or change the shared maps. Form
 * fields named like field[und][i][col] are gathered by apply into ordered item lists; toJson turns
 * these back into und arrays with file details, and row flattens them to first values for lists
 * and groups. Uploads are split out of the multipart body by parts and named through unique. Join
 * requests post a verify message through ChatRoutes and can be decided once, by a chat member
 * whose role is "1" or "2".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Drupal services part of the app's server that the ez08 core library talks to
 * (com.ez08.drupal, EzZoneHelper.parise, EzVocabularyManager, the list widgets, DeskTopUtils, the
 * push helpers): entities (nodes, profiles and any other {@code entity_<name>}) with their Drupal
 * field lists, files uploaded through {@code ezfile/create_raw}, "shoucang" flags, taxonomy terms,
 * per-user key/values and requests to join a chat (the chat itself is {@link ChatRoutes}'s).
 * Everything is kept here as state and every answer is computed from it and the request. Routes
 * that belong more to another part (join approval, key/values, terms made by the app, generic
 * entities) are fallbacks, so that part's own route wins when it has one.
 */
public class CoreRoutes {
    private static final Pattern UND_ITEM = Pattern.compile("^(\\w+)\\[und\\]\\[(\\d+)\\]\\[(\\w+)\\]$");
    /** Where the stored files are served, by name. */
    static final String FILES_PATH = "/sites/default/files/";
    private static final String FILES_URL = "http://127.0.0.1:" + StandInServer.HTTP_PORT + FILES_PATH;

    /** One stored entity: its resource bucket, id and fields (field_* as und lists of items). */
    public static class Entity {
        public final String bucket;
        public final String idName;
        public final String id;
        public final Map<String, Object> fields = new LinkedHashMap<>();

        Entity(String bucket, String idName, String id) {
            this.bucket = bucket;
            this.idName = idName;
            this.id = id;
        }

        public String uid() {
            return String.valueOf(fields.get("uid"));
        }

        /** The first value of a field: value, target_id, tid or fid, or the plain value. */
        public String first(String field) {
            Object f = fields.get(field);
            if (f instanceof List) {
                List<?> items = (List<?>) f;
                if (items.isEmpty()) return null;
                Map<?, ?> item = (Map<?, ?>) items.get(0);
                for (String col : new String[]{"value", "target_id", "tid", "fid", "uid"}) {
                    if (item.get(col) != null) return String.valueOf(item.get(col));
                }
                return null;
            }
            return f == null ? null : String.valueOf(f);
        }

        /** Every value of a field, in order. */
        public List<String> all(String field, String col) {
            List<String> out = new ArrayList<>();
            Object f = fields.get(field);
            if (f instanceof List) {
                for (Object item : (List<?>) f) {
                    Object v = ((Map<?, ?>) item).get(col);
                    if (v != null) out.add(String.valueOf(v));
                }
            }
            return out;
        }
    }

    /** One uploaded file. */
    public static class StoredFile {
        public final String fid;
        public final String filename;
        public final String mime;
        public final byte[] bytes;
        public final String uid;

        StoredFile(String fid, String filename, String mime, byte[] bytes, String uid) {
            this.fid = fid;
            this.filename = filename;
            this.mime = mime;
            this.bytes = bytes;
            this.uid = uid;
        }

        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("fid", fid).put("uid", uid).put("filename", filename)
                    .put("uri", "public://" + filename).put("uri_full", FILES_URL + filename)
                    .put("filemime", mime).put("filesize", String.valueOf(bytes.length));
        }
    }

    /** A request to join a chat, decided by the chat's owner or a manager. */
    public static class JoinRequest {
        public final String id;
        public final String chatid;
        public final String uid;
        /** null while open, then "1" agreed or "2" refused. */
        public volatile String decision;
        public volatile String decidedBy;

        JoinRequest(String id, String chatid, String uid) {
            this.id = id;
            this.chatid = chatid;
            this.uid = uid;
        }
    }

    private final StandInServer server;
    /** Entities by bucket ("node", "profile2", or the name after entity_), then by id. */
    public final Map<String, Map<String, Entity>> entities = new ConcurrentHashMap<>();
    public final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    /** Flags set, as "flag_name/entity_id/uid". */
    public final Set<String> flags = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Taxonomy terms by vocabulary id, each as the term JSON the app reads. */
    public final Map<String, List<JSONObject>> terms = new ConcurrentHashMap<>();
    public final Map<String, String> vocabularyNames = new ConcurrentHashMap<>();
    /** Key/values stored by each user, by "uid/key". */
    public final Map<String, String> keyValues = new ConcurrentHashMap<>();
    public final Map<String, JoinRequest> joinRequests = new ConcurrentHashMap<>();
    /** The Host header of the last request each user made here, to see which endpoint the app used. */
    public final Map<String, String> lastHost = new ConcurrentHashMap<>();
    /**
     * In this stub one counter numbers the entities of every bucket, the taxonomy terms and the
     * join requests, so no two of them share an id. Drupal keeps separate id sequences for nodes,
     * terms and other entity types.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicInteger nextFid = new AtomicInteger(1);

    public CoreRoutes(StandInServer s) {
        server = s;
        s.parts.put(CoreRoutes.class, this);
        String nodes = "(node|entity_node|entity_profile2)";
        s.route("POST", "/" + nodes, r -> create(r, bucket(r.group(1))));
        s.route("GET", "/" + nodes + "/(\\d+)", r -> read(r, bucket(r.group(1)), r.group(2)));
        s.route("PUT", "/" + nodes + "/(\\d+)", r -> update(r, bucket(r.group(1)), r.group(2)));
        s.route("DELETE", "/" + nodes + "/(\\d+)", r -> delete(r, bucket(r.group(1)), r.group(2)));
        s.route("GET", "/(node|entity_node)", r -> list(r));
        s.route("GET", "/node_groups", r -> groups(r));
        s.route("DELETE", "/comment/(\\d+)", r -> delete(r, "comment", r.group(1)));
        s.route("POST", "/ezfile/create_raw", r -> upload(r));
        s.route("GET", "/ezfile/(\\d+)", r -> file(r));
        s.route("DELETE", "/ezfile/(\\d+)", r -> deleteFile(r));
        s.route("POST", "/flag/flag", r -> flag(r));
        s.route("GET", "/qz-terms", r -> terms(r));
        s.fallback("POST", "/entity_taxonomy_term", r -> addTerm(r));
        s.fallback("POST", "/entity_(\\w+)", r -> create(r, r.group(1)));
        s.fallback("GET", "/entity_(\\w+)/(\\w+)", r -> read(r, r.group(1), r.group(2)));
        s.fallback("PUT", "/entity_(\\w+)/(\\w+)", r -> update(r, r.group(1), r.group(2)));
        s.fallback("DELETE", "/entity_(\\w+)/(\\w+)", r -> delete(r, r.group(1), r.group(2)));
        s.fallback("GET", "/qz-user-space", r -> userSpace(r));
        s.fallback("POST", "/ezchat/apply_join", r -> applyJoin(r));
        s.fallback("POST", "/ezchat/agree_refuse_flag", r -> decideJoin(r));
        s.fallback("POST", "/mobile/putcustomkv", r -> putKeyValue(r));
        s.fallback("POST", "/mobile/getcustomkv", r -> getKeyValue(r));
    }

    static String bucket(String resource) {
        if (resource.equals("node") || resource.equals("entity_node")) return "node";
        return resource.startsWith("entity_") ? resource.substring("entity_".length()) : resource;
    }

    static String idName(String bucket) {
        if (bucket.equals("node")) return "nid";
        if (bucket.equals("profile2")) return "pid";
        return "id";
    }

    private StandInServer.Session signedIn(StandInServer.Request r) {
        if (r.session != null && r.headers.get("host") != null) {
            lastHost.put(r.session.user.uid, r.headers.get("host"));
        }
        return r.session;
    }

    private static StandInServer.Reply denied(StandInServer.Session session) {
        return StandInServer.Reply.error(403, "Access denied for user " + (session == null ? "anonymous" : session.user.uid));
    }

    public Entity entity(String bucket, String id) {
        Map<String, Entity> all = entities.get(bucket);
        return all == null ? null : all.get(id);
    }

    /** Makes an entity as a create from the app would, owned by the user. */
    public Entity put(String bucket, String uid, Map<String, String> form) {
        Entity e = new Entity(bucket, idName(bucket), String.valueOf(nextId.getAndIncrement()));
        long now = System.currentTimeMillis() / 1000;
        e.fields.put("created", String.valueOf(now));
        e.fields.put("uid", uid);
        apply(e, form);
        e.fields.put("changed", String.valueOf(now));
        entities.computeIfAbsent(bucket, k -> new ConcurrentHashMap<>()).put(e.id, e);
        return e;
    }

    /** Writes the submitted form into the entity: field[und][i][col]=v items, "" clears a field. */
    static void apply(Entity e, Map<String, String> form) {
        Map<String, TreeMap<Integer, Map<String, String>>> items = new LinkedHashMap<>();
        for (Map.Entry<String, String> f : form.entrySet()) {
            Matcher m = UND_ITEM.matcher(f.getKey());
            if (m.matches()) {
                if (m.group(3).equals("display")) continue;
                items.computeIfAbsent(m.group(1), k -> new TreeMap<>())
                        .computeIfAbsent(Integer.parseInt(m.group(2)), k -> new LinkedHashMap<>())
                        .put(m.group(3), f.getValue());
            } else if (f.getKey().equals(e.idName) || f.getKey().equals("vid")) {
                // the id is the server's
            } else if (f.getKey().startsWith("field_") && f.getValue().isEmpty()) {
                e.fields.put(f.getKey(), new ArrayList<Map<String, String>>());
            } else {
                e.fields.put(f.getKey(), f.getValue());
            }
        }
        for (Map.Entry<String, TreeMap<Integer, Map<String, String>>> f : items.entrySet()) {
            e.fields.put(f.getKey(), new ArrayList<>(f.getValue().values()));
        }
    }

    /** The entity as GET gives it: plain values as strings, fields as {"und":[..]} with file details. */
    public JSONObject toJson(Entity e) throws JSONException {
        JSONObject o = new JSONObject();
        o.put(e.idName, e.id);
        // In this stub vid is always the node's own id and never changes on update. In Drupal, vid
        // comes from a separate revision sequence, so it can differ from the nid.
        if (e.bucket.equals("node")) o.put("vid", e.id);
        for (Map.Entry<String, Object> f : e.fields.entrySet()) {
            if (f.getValue() instanceof List) {
                JSONArray und = new JSONArray();
                for (Object item : (List<?>) f.getValue()) {
                    Map<?, ?> map = (Map<?, ?>) item;
                    if (map.get("fid") != null) {
                        StoredFile file = files.get(String.valueOf(map.get("fid")));
                        if (file != null) und.put(file.toJson());
                    } else {
                        und.put(new JSONObject(map));
                    }
                }
                o.put(f.getKey(), und.length() == 0 ? new JSONArray() : new JSONObject().put("und", und));
            } else {
                o.put(f.getKey(), f.getValue());
            }
        }
        return o;
    }

    /** A list row: plain values, each field's first value, file fields as their url, the user's flag. */
    public JSONObject row(Entity e, StandInServer.Session session) throws JSONException {
        JSONObject o = new JSONObject();
        o.put(e.idName, e.id);
        for (Map.Entry<String, Object> f : e.fields.entrySet()) {
            if (f.getValue() instanceof List) {
                List<?> list = (List<?>) f.getValue();
                if (list.isEmpty()) continue;
                Map<?, ?> item = (Map<?, ?>) list.get(0);
                if (item.get("fid") != null) {
                    StoredFile file = files.get(String.valueOf(item.get("fid")));
                    if (file != null) o.put(f.getKey(), FILES_URL + file.filename);
                } else {
                    o.put(f.getKey(), e.first(f.getKey()));
                }
            } else {
                o.put(f.getKey(), String.valueOf(f.getValue()));
            }
        }
        o.put("isCollected", session != null && flags.contains("shoucang/" + e.id + "/" + session.user.uid) ? "1" : "0");
        return o;
    }

    private StandInServer.Reply create(StandInServer.Request r, String bucket) throws JSONException {
        StandInServer.Session session = signedIn(r);
        if (session == null) return denied(null);
        if (bucket.equals("node") && (r.form.get("type") == null || r.form.get("type").isEmpty())) {
            return StandInServer.Reply.error(406, "Node type is required");
        }
        Map<String, String> form = new LinkedHashMap<>(r.form);
        form.put("uid", session.user.uid);
        Entity e = put(bucket, session.user.uid, form);
        return StandInServer.Reply.json(toJson(e));
    }

    private StandInServer.Reply read(StandInServer.Request r, String bucket, String id) throws JSONException {
        StandInServer.Session session = signedIn(r);
        if (session == null) return denied(null);
        Entity e = entity(bucket, id);
        if (e == null) return StandInServer.Reply.error(404, bucket + " " + id + " not found");
        return StandInServer.Reply.json(toJson(e));
    }

    private StandInServer.Reply update(StandInServer.Request r, String bucket, String id) throws JSONException {
        StandInServer.Session session = signedIn(r);
        Entity e = entity(bucket, id);
        if (e == null) return StandInServer.Reply.error(404, bucket + " " + id + " not found");
        if (session == null || !session.user.uid.equals(e.uid())) return denied(session);
        Map<String, String> form = new LinkedHashMap<>(r.form);
        form.remove("uid");
        apply(e, form);
        e.fields.put("changed", String.valueOf(System.currentTimeMillis() / 1000));
        return StandInServer.Reply.json(toJson(e));
    }

    private StandInServer.Reply delete(StandInServer.Request r, String bucket, String id) {
        StandInServer.Session session = signedIn(r);
        Entity e = entity(bucket, id);
        if (e == null) return StandInServer.Reply.error(404, bucket + " " + id + " not found");
        if (session == null || !session.user.uid.equals(e.uid())) return denied(session);
        entities.get(bucket).remove(id);
        return StandInServer.Reply.json(new JSONArray().put(true));
    }

    /** Nodes, newest first, 10 a page; query keys other than page/pagesize filter on plain or first field values. */
    private List<Entity> matching(StandInServer.Request r) {
        List<Entity> found = new ArrayList<>();
        Map<String, Entity> all = entities.get("node");
        if (all != null) {
            for (Entity e : all.values()) {
                boolean ok = true;
                for (Map.Entry<String, String> q : r.query.entrySet()) {
                    String key = q.getKey();
                    if (key.equals("page") || key.equals("pagesize") || key.equals("group") || key.equals("header")) continue;
                    String v = e.first(key);
                    if (v == null || !v.equals(q.getValue())) ok = false;
                }
                if (ok) found.add(e);
            }
        }
        found.sort((a, b) -> Integer.parseInt(b.id) - Integer.parseInt(a.id));
        return found;
    }

    private static List<?> page(StandInServer.Request r, List<?> all) {
        int page = Integer.parseInt(r.query.getOrDefault("page", "0"));
        int size = Integer.parseInt(r.query.getOrDefault("pagesize", "10"));
        int from = Math.min(page * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    private StandInServer.Reply list(StandInServer.Request r) throws JSONException {
        StandInServer.Session session = signedIn(r);
        if (session == null) return denied(null);
        JSONArray out = new JSONArray();
        for (Object e : page(r, matching(r))) {
            out.put(row((Entity) e, session));
        }
        return StandInServer.Reply.json(out);
    }

    /** Nodes grouped by the value of one field: a header row (layout named by "header") and the group's rows. */
    private StandInServer.Reply groups(StandInServer.Request r) throws JSONException {
        StandInServer.Session session = signedIn(r);
        if (session == null) return denied(null);
        String by = r.query.get("group");
        if (by == null) return StandInServer.Reply.error(406, "group is required");
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (Entity e : matching(r)) {
            String key = e.first(by);
            if (key == null) continue;
            groups.computeIfAbsent(key, k -> new JSONArray()).put(row(e, session));
        }
        List<JSONObject> all = new ArrayList<>();
        for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
            JSONObject header = new JSONObject().put("title", g.getKey()).put("count", String.valueOf(g.getValue().length()));
            if (r.query.get("header") != null) header.put("ezLayout", r.query.get("header"));
            all.add(new JSONObject().put("ezGroupHeader", header).put("ezDataArray", g.getValue()));
        }
        JSONArray out = new JSONArray();
        for (Object g : page(r, all)) out.put(g);
        return StandInServer.Reply.json(out);
    }

    private StandInServer.Reply upload(StandInServer.Request r) throws JSONException {
        StandInServer.Session session = signedIn(r);
        if (session == null) return denied(null);
        String type = r.headers.get("content-type");
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            return StandInServer.Reply.error(406, "No files were uploaded");
        }
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        JSONArray out = new JSONArray();
        for (Part part : parts(r.body, boundary)) {
            if (part.name == null || !part.name.startsWith("files[")) continue;
            String name = part.filename != null ? part.filename : part.name.substring(6, part.name.length() - 1);
            name = unique(name.replace(" ", ""));
            StoredFile file = new StoredFile(String.valueOf(nextFid.getAndIncrement()), name,
                    part.type == null ? "application/octet-stream" : part.type, part.bytes, session.user.uid);
            files.put(file.fid, file);
            out.put(file.toJson());
        }
        if (out.length() == 0) return StandInServer.Reply.error(406, "No files were uploaded");
        return StandInServer.Reply.json(out);
    }

    /** A file name not yet used: x.jpg, then x_0.jpg, x_1.jpg, as Drupal renames. */
    private String unique(String name) {
        Set<String> used = new java.util.HashSet<>();
        for (StoredFile f : files.values()) used.add(f.filename);
        if (!used.contains(name)) return name;
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        for (int i = 0; ; i++) {
            if (!used.contains(base + "_" + i + ext)) return base + "_" + i + ext;
        }
    }

    private StandInServer.Reply file(StandInServer.Request r) throws JSONException {
        if (signedIn(r) == null) return denied(null);
        StoredFile file = files.get(r.group(1));
        if (file == null) return StandInServer.Reply.error(404, "File " + r.group(1) + " not found");
        return StandInServer.Reply.json(file.toJson());
    }

    /** The bytes of the stored file with this name, or null for none. */
    StandInServer.Reply download(String name) {
        for (StoredFile f : files.values()) {
            if (f.filename.equals(name)) return StandInServer.Reply.file(f.bytes, f.mime);
        }
        return null;
    }

    private StandInServer.Reply deleteFile(StandInServer.Request r) {
        StandInServer.Session session = signedIn(r);
        StoredFile file = files.get(r.group(1));
        if (file == null) return StandInServer.Reply.error(404, "File " + r.group(1) + " not found");
        if (session == null || !session.user.uid.equals(file.uid)) return denied(session);
        files.remove(file.fid);
        return StandInServer.Reply.json(new JSONArray().put(true));
    }

    private StandInServer.Reply flag(StandInServer.Request r) {
        StandInServer.Session session = signedIn(r);
        if (session == null) return denied(null);
        String name = r.form.get("flag_name");
        String id = r.form.get("entity_id");
        String action = r.form.get("action");
        if (name == null || name.isEmpty() || id == null || !("flag".equals(action) || "unflag".equals(action))) {
            return StandInServer.Reply.error(406, "flag_name, entity_id and action (flag or unflag) are required");
        }
        if (entity("node", id) == null) return StandInServer.Reply.error(404, "Node " + id + " not found");
        String key = name + "/" + id + "/" + session.user.uid;
        boolean changed = "flag".equals(action) ? flags.add(key) : flags.remove(key);
        if (!changed) {
            return StandInServer.Reply.error(406, "flag".equals(action) ? "已经收藏过了" : "还没有收藏");
        }
        return StandInServer.Reply.json(new JSONArray().put(true));
    }

    /** Adds a term to a vocabulary; parent "0" makes a top-level term. */
    public JSONObject term(String vid, String vocabulary, String name, String parent) throws JSONException {
        vocabularyNames.put(vid, vocabulary);
        String parentName = "";
        for (JSONObject t : terms.getOrDefault(vid, new ArrayList<>())) {
            if (t.getString("termID").equals(parent)) parentName = t.getString("termName");
        }
        JSONObject t = new JSONObject().put("termID", String.valueOf(nextId.getAndIncrement())).put("termName", name)
                .put("tid", "").put("name", name).put("vid", vid)
                .put("vocabularyID", vid).put("vocabularyName", vocabulary)
                .put("parentTermID", parent).put("parentTermName", parentName);
        t.put("tid", t.getString("termID"));
        terms.computeIfAbsent(vid, k -> new ArrayList<>()).add(t);
        return t;
    }

    private StandInServer.Reply terms(StandInServer.Request r) {
        if (signedIn(r) == null) return denied(null);
        String vid = r.query.get("vid");
        if (vid == null || vid.isEmpty()) return StandInServer.Reply.error(406, "vid is required");
        JSONArray out = new JSONArray();
        for (JSONObject t : terms.getOrDefault(vid, new ArrayList<>())) out.put(t);
        return StandInServer.Reply.json(out);
    }

    private StandInServer.Reply addTerm(StandInServer.Request r) throws JSONException {
        if (signedIn(r) == null) return denied(null);
        String vid = r.form.get("vid");
        String name = r.form.get("name");
        if (vid == null || name == null || name.trim().isEmpty()) return StandInServer.Reply.error(406, "vid and name are required");
        String parent = r.form.get("parent");
        if (parent == null) parent = r.form.getOrDefault("parent[und][0][target_id]", "0");
        return StandInServer.Reply.json(term(vid, vocabularyNames.getOrDefault(vid, vid), name.trim(), parent));
    }

    /** A user's personal space: their "personal_space" profile as a row, interests as a list of term ids, login name, nickname, avatar and follow counts. */
    private StandInServer.Reply userSpace(StandInServer.Request r) throws JSONException {
        StandInServer.Session session = signedIn(r);
        if (session == null) return denied(null);
        String uid = r.query.getOrDefault("uid", "");
        if (server.users.get(uid) == null) return StandInServer.Reply.error(404, "User " + uid + " not found");
        JSONObject space = new JSONObject().put("uid", uid).put("field_pps_interest", new JSONArray());
        Entity e = space(uid);
        if (e != null) {
            space = row(e, session);
            space.put("field_pps_interest", new JSONArray(e.all("field_pps_interest", "tid")));
        }
        StandInServer.User user = server.users.get(uid);
        java.util.Set<String> follows = ChatRoutes.of(server).follows.get(uid);
        space.put("name", user.mobile).put("field_nickname", user.nickname).put("field_user_avatar", avatarUrl(user))
                .put("field_followcnt", String.valueOf(follows == null ? 0 : follows.size()))
                .put("field_followedcnt", String.valueOf(ChatRoutes.of(server).followers(uid).size()));
        return StandInServer.Reply.json(space);
    }

    /** The user's "personal_space" profile, or null. */
    private Entity space(String uid) {
        Entity found = null;
        for (Entity e : entities.getOrDefault("profile2", new ConcurrentHashMap<>()).values()) {
            if (uid.equals(e.uid()) && "personal_space".equals(e.first("type"))) found = e;
        }
        return found;
    }

    /** The user's profile ids as the user object gives them: {"space_pid": pid} with a personal space, [] without. */
    public Object pids(String uid) throws JSONException {
        Entity space = space(uid);
        return space == null ? new JSONArray() : new JSONObject().put("space_pid", space.id);
    }

    /** The URL of the user's uploaded avatar (the file in field_user_avatar), or "" (also for no user). */
    public static String avatarUrl(StandInServer.User user) {
        Object avatar = user == null ? null : user.fields.get("field_user_avatar");
        JSONArray und = avatar instanceof JSONObject ? ((JSONObject) avatar).optJSONArray("und") : null;
        return und == null || und.length() == 0 ? "" : und.optJSONObject(0).optString("uri_full");
    }

    /**
     * A user asks to join a chat: the request, and the verify message the user sends the chat's owner
     * in their private chat (the text, the request's id, the chat and the user).
     */
    public JoinRequest askToJoin(String chatid, String uid) throws JSONException {
        JoinRequest request = new JoinRequest(String.valueOf(nextId.getAndIncrement()), chatid, uid);
        joinRequests.put(request.id, request);
        ChatRoutes chats = ChatRoutes.of(server);
        ChatRoutes.Chat chat = chats.chats.get(chatid);
        StandInServer.User user = server.users.get(uid);
        JSONObject data = new JSONObject().put("text", user.nickname + "申请加入" + chat.title).put("id", request.id)
                .put("chatid", chatid).put("uid", uid);
        chats.post(chats.privateChat(user, server.users.get(chat.creator), "T" + System.currentTimeMillis()), user,
                new JSONObject().put("attachment", new JSONObject().put("mime", "verify").put("data", data)));
        return request;
    }

    /** 申请加入 of a group the user is not in. */
    private StandInServer.Reply applyJoin(StandInServer.Request r) throws JSONException {
        StandInServer.Session session = signedIn(r);
        if (session == null) return denied(null);
        ChatRoutes.Chat chat = ChatRoutes.of(server).chats.get(r.form.getOrDefault("chatid", ""));
        if (chat == null || !chat.group) return StandInServer.Reply.error(404, "会话不存在");
        if (chat.member(session.user.uid) != null) return StandInServer.Reply.error(406, "你已在该群聊中");
        askToJoin(chat.id, session.user.uid);
        return StandInServer.Reply.json(new JSONArray().put(true));
    }

    /** The chat's owner or a manager agrees ("1": the user becomes a member) or refuses ("2"), once. */
    private StandInServer.Reply decideJoin(StandInServer.Request r) {
        StandInServer.Session session = signedIn(r);
        if (session == null) return denied(null);
        JoinRequest request = joinRequests.get(r.form.getOrDefault("id", ""));
        if (request == null) return StandInServer.Reply.error(404, "申请不存在");
        String flag = r.form.get("flag");
        if (!"1".equals(flag) && !"2".equals(flag)) return StandInServer.Reply.error(406, "flag must be 1 or 2");
        ChatRoutes.Chat chat = ChatRoutes.of(server).chats.get(request.chatid);
        if (chat == null) return StandInServer.Reply.error(404, "会话不存在");
        ChatRoutes.Member me = chat.member(session.user.uid);
        if (me == null || !("1".equals(me.role) || "2".equals(me.role))) return denied(session);
        if (request.decision != null) return StandInServer.Reply.error(406, "申请已处理");
        request.decision = flag;
        request.decidedBy = session.user.uid;
        if (flag.equals("1")) {
            chat.members.put(request.uid, new ChatRoutes.Member(request.uid, "0"));
        }
        return StandInServer.Reply.json(new JSONArray().put(true));
    }

    private StandInServer.Reply putKeyValue(StandInServer.Request r) {
        StandInServer.Session session = signedIn(r);
        if (session == null) return denied(null);
        String key = r.form.get("key");
        if (key == null || key.isEmpty() || r.form.get("value") == null) return StandInServer.Reply.error(406, "key and value are required");
        keyValues.put(session.user.uid + "/" + key, r.form.get("value"));
        return StandInServer.Reply.json(new JSONArray().put(true));
    }

    private StandInServer.Reply getKeyValue(StandInServer.Request r) throws JSONException {
        StandInServer.Session session = signedIn(r);
        if (session == null) return denied(null);
        String value = keyValues.get(session.user.uid + "/" + r.form.getOrDefault("key", ""));
        if (value == null) return StandInServer.Reply.error(404, "Not found");
        return StandInServer.Reply.json(new JSONObject().put("key", r.form.get("key")).put("value", value));
    }

    /** One part of a multipart body. */
    static class Part {
        String name;
        String filename;
        String type;
        byte[] bytes;
    }

    static List<Part> parts(byte[] body, String boundary) {
        List<Part> out = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            Part part = new Part();
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            part.bytes = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.bytes, 0, part.bytes.length);
            out.add(part);
            pos = next;
        }
        return out;
    }

    private static String param(String line, String name) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
