/*
 * Registers eight feed, comment, like and follow handlers on the server and answers them from data
 * kept in memory; each one returns 403 when the request has no session. Feed pages are rebuilt on
 * every request: the newest 20 matching posts, only those with an id below the given nid, each
 * with its comment and like counts. Follow sets are shared with ChatRoutes, while relationship ids
 * live only here and are created on first need. Unfollowing by rid removes both the id and the
 * entry in the follower's set.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the social feed ("circle") lists of the user API: qz-items (a user's wall or the posts to one
 * recipient), computed from the posts kept by {@link CoreRoutes} (nodes of type quanzi17), their comments
 * (bucket "comment") and their "dianzan" flags; comments on a post and the users who liked it;
 * following a user (the follows kept by {@link ChatRoutes}, each follow with a relationship id).
 */
public class FeedRoutes {
    private final StandInServer server;

    public FeedRoutes(StandInServer s) {
        server = s;
        s.parts.put(FeedRoutes.class, this);
        s.route("GET", "/qz-items", r -> items(r));
        s.route("GET", "/asr_detail", r -> detail(r));
        s.route("POST", "/comment", r -> comment(r));
        s.route("GET", "/qz-comments", r -> comments(r));
        s.route("GET", "/qz-like-list", r -> likes(r));
        s.route("POST", "/userfollow/followflag", r -> followState(r));
        s.route("POST", "/user/(\\w+)/relationship/follow", r -> follow(r, r.group(1)));
        s.route("POST", "/relationships/delete", r -> unfollow(r));
    }

    /** Relationship ids of the follows: rid -> {follower uid, followed uid}. */
    public final Map<String, String[]> relationships = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger nextRid = new java.util.concurrent.atomic.AtomicInteger(1);

    private CoreRoutes core() {
        return server.part(CoreRoutes.class);
    }

    /** Retrofit 1.9 ends the last query value with "/". */
    private static String param(StandInServer.Request r, String name) {
        String v = r.query.get(name);
        if (v == null) return null;
        while (v.endsWith("/")) v = v.substring(0, v.length() - 1);
        return v;
    }

    private StandInServer.Reply items(StandInServer.Request r) throws JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String rtype = param(r, "rtype");
        String rid = param(r, "rid");
        String uid = param(r, "uid");
        String before = param(r, "nid");
        List<CoreRoutes.Entity> found = new ArrayList<>();
        for (CoreRoutes.Entity e : core().entities.getOrDefault("node", new ConcurrentHashMap<>()).values()) {
            if (!"quanzi17".equals(e.first("type"))) continue;
            if (rtype != null && !rtype.equals(String.valueOf(e.first("field_qz_recipient_type")))) continue;
            if (rid != null && !rid.equals(e.first("field_qz_recipient_id"))) continue;
            if (uid != null && !uid.equals(e.uid())) continue;
            if (before != null && !before.isEmpty() && Integer.parseInt(e.id) >= Integer.parseInt(before)) continue;
            found.add(e);
        }
        found.sort((a, b) -> Integer.parseInt(b.id) - Integer.parseInt(a.id));
        JSONArray out = new JSONArray();
        for (CoreRoutes.Entity e : found.subList(0, Math.min(20, found.size()))) {
            out.put(item(e, r.session));
        }
        return StandInServer.Reply.json(out);
    }

    /** A post by nid as the detail screen reads it, its list fields as the text of a JSON array; [] when it is gone. */
    private StandInServer.Reply detail(StandInServer.Request r) throws JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        CoreRoutes.Entity e = core().entity("node", param(r, "nid"));
        JSONArray out = new JSONArray();
        if (e != null) {
            JSONObject o = item(e, r.session);
            for (String list : new String[]{"field_qz_image", "field_qz_image_medium", "field_qz_tags", "field_qz_at"}) {
                o.put(list, o.has(list) ? new JSONArray().put(o.get(list)).toString() : "[]");
            }
            out.put(o);
        }
        return StandInServer.Reply.json(out);
    }

    /** A feed row: the post's fields plus its author, time, topic and counts as they stand now. */
    public JSONObject item(CoreRoutes.Entity e, StandInServer.Session session) throws JSONException {
        JSONObject o = core().row(e, session);
        o.put("field_nickname", server.nickname(e.uid()));
        o.put("field_user_avatar", CoreRoutes.avatarUrl(server.users.get(e.uid())));
        o.put("time", time(e));
        String action = e.first("field_qz_recipient_action");
        if (action != null && !action.isEmpty()) {
            // A topic post: the action its label runs and its title as the topic's name.
            o.put("target", action).put("topic", String.valueOf(e.first("title")));
        }
        counts(o, e, session);
        return o;
    }

    /** Puts a post's comment_cnt, flag_cnt and is_flagged (whether the one asking liked it) as they stand now. */
    public void counts(JSONObject o, CoreRoutes.Entity e, StandInServer.Session session) throws JSONException {
        int comments = 0;
        for (CoreRoutes.Entity c : core().entities.getOrDefault("comment", new ConcurrentHashMap<>()).values()) {
            if (e.id.equals(c.first("nid"))) comments++;
        }
        int likes = 0;
        for (String f : core().flags) {
            if (f.startsWith("dianzan/" + e.id + "/")) likes++;
        }
        o.put("comment_cnt", String.valueOf(comments));
        o.put("flag_cnt", String.valueOf(likes));
        o.put("is_flagged", session != null && core().flags.contains("dianzan/" + e.id + "/" + session.user.uid) ? "1" : "0");
    }

    /** A comment on a post: nid, comment_body[und][0][value], pid[und][0][value] ("0": none). */
    private StandInServer.Reply comment(StandInServer.Request r) throws JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String nid = r.form.get("nid");
        if (nid == null || core().entity("node", nid) == null) return StandInServer.Reply.error(404, "Node " + nid + " not found");
        String body = r.form.get("comment_body[und][0][value]");
        if (body == null || body.trim().isEmpty()) return StandInServer.Reply.error(406, "Comment body field is required");
        CoreRoutes.Entity c = core().put("comment", r.session.user.uid, r.form);
        return StandInServer.Reply.json(new JSONObject().put("cid", c.id).put("uri", "comment/" + c.id));
    }

    private static String time(CoreRoutes.Entity e) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(e.fields.get("created").toString()) * 1000));
    }

    /** The comments on a post, newest first, as the comment cells read them. */
    private StandInServer.Reply comments(StandInServer.Request r) throws JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String nid = param(r, "nid");
        List<CoreRoutes.Entity> found = new ArrayList<>();
        for (CoreRoutes.Entity c : core().entities.getOrDefault("comment", new ConcurrentHashMap<>()).values()) {
            if (c.first("nid") != null && c.first("nid").equals(nid)) found.add(c);
        }
        found.sort((a, b) -> Integer.parseInt(b.id) - Integer.parseInt(a.id));
        JSONArray out = new JSONArray();
        for (CoreRoutes.Entity c : found) {
            String pid = c.first("pid");
            CoreRoutes.Entity parent = pid == null ? null : core().entity("comment", pid);
            out.put(new JSONObject().put("cid", c.id).put("nid", nid).put("comment_body", c.first("comment_body"))
                    .put("comnment_uid", c.uid()).put("field_nickname", server.nickname(c.uid())).put("field_user_avatar", CoreRoutes.avatarUrl(server.users.get(c.uid())))
                    .put("parent_cid", parent == null ? "" : parent.id)
                    .put("parent_field_nickname", parent == null ? "" : server.nickname(parent.uid()))
                    .put("parent_field_user_avatar", parent == null ? "" : CoreRoutes.avatarUrl(server.users.get(parent.uid()))).put("time", time(c)));
        }
        return StandInServer.Reply.json(out);
    }

    /** The users who liked a post. */
    private StandInServer.Reply likes(StandInServer.Request r) throws JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String nid = param(r, "nid");
        JSONArray out = new JSONArray();
        for (String f : core().flags) {
            if (f.startsWith("dianzan/" + nid + "/")) {
                String uid = f.substring(("dianzan/" + nid + "/").length());
                out.put(new JSONObject().put("uid", uid).put("field_nickname", server.nickname(uid)).put("field_user_avatar", CoreRoutes.avatarUrl(server.users.get(uid))));
            }
        }
        return StandInServer.Reply.json(out);
    }

    private java.util.Set<String> follows(String uid) {
        return server.part(ChatRoutes.class).follows.computeIfAbsent(uid,
                k -> java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<>()));
    }

    /** The rid of who following whom, made when the follow is known but has none yet. */
    private synchronized String rid(String who, String whom) {
        for (Map.Entry<String, String[]> e : relationships.entrySet()) {
            if (e.getValue()[0].equals(who) && e.getValue()[1].equals(whom)) return e.getKey();
        }
        String rid = String.valueOf(nextRid.getAndIncrement());
        relationships.put(rid, new String[]{who, whom});
        return rid;
    }

    private StandInServer.Reply followState(StandInServer.Request r) throws JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String whom = r.form.get("uidee");
        if (whom == null || server.users.get(whom) == null) return StandInServer.Reply.error(404, "User " + whom + " not found");
        String who = r.session.user.uid;
        java.util.Set<String> set = server.part(ChatRoutes.class).follows.get(who);
        boolean state = set != null && set.contains(whom);
        return StandInServer.Reply.json(new JSONObject().put("rid", state ? rid(who, whom) : "").put("state", state));
    }

    private StandInServer.Reply follow(StandInServer.Request r, String whom) throws JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String who = r.session.user.uid;
        if (server.users.get(whom) == null) return StandInServer.Reply.error(404, "User " + whom + " not found");
        if (who.equals(whom)) return StandInServer.Reply.error(406, "不能关注自己");
        if (!follows(who).add(whom)) return StandInServer.Reply.error(406, "已经关注过了");
        return StandInServer.Reply.json(new JSONObject().put("rid", rid(who, whom)).put("name", "follow")
                .put("requester_id", who).put("requestee_id", whom)
                .put("flags", new JSONArray().put(new JSONObject().put("name", "user_initiate_multiple").put("flag_id", "14"))
                        .put(new JSONObject().put("name", "elaboration"))));
    }

    private StandInServer.Reply unfollow(StandInServer.Request r) throws JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String[] pair = relationships.get(String.valueOf(r.form.get("rid")));
        if (pair == null || !pair[0].equals(r.session.user.uid)) return StandInServer.Reply.error(404, "Relationship " + r.form.get("rid") + " not found");
        relationships.remove(r.form.get("rid"));
        java.util.Set<String> set = server.part(ChatRoutes.class).follows.get(pair[0]);
        if (set != null) set.remove(pair[1]);
        return StandInServer.Reply.json(new JSONArray().put(true));
    }
}
