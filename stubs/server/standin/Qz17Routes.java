package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the user API's parts of the qz17 circle: a user's personal profile (personalProfile, read by
 * the user home and the person card), their names and how many users they follow and are followed by,
 * computed from the follows kept by {@link ChatRoutes} (the ones {@link FeedRoutes}' follow button changes);
 * and a user's posts (qz-items?uid=), the feed rows of {@link FeedRoutes} with their list fields as arrays.
 */
public class Qz17Routes {
    private final StandInServer server;

    public Qz17Routes(StandInServer s) {
        server = s;
        s.parts.put(Qz17Routes.class, this);
        s.route("GET", "/personalProfile", r -> profile(r));
        s.route("GET", "/qz-items", r -> r.query.get("uid") == null ? null : userItems(r));
        s.route("GET", "/qz-terms", r -> r.query.get("vid") == null ? allTerms(r) : null);
        s.route("POST", "/entity_taxonomy_term", r -> isJson(r) ? addTerm(r) : null);
    }

    private static boolean isJson(StandInServer.Request r) {
        String type = r.headers.get("content-type");
        return type != null && type.startsWith("application/json");
    }

    /** Every term of every vocabulary (qz-terms with no vid), as the tag screens read them. */
    private StandInServer.Reply allTerms(StandInServer.Request r) {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        JSONArray out = new JSONArray();
        for (List<JSONObject> terms : core().terms.values()) {
            for (JSONObject t : terms) out.put(t);
        }
        return StandInServer.Reply.json(out);
    }

    /**
     * A tag added from the tag screen: a JSON body {name, vid, description, parent:[tid or "0"]}. The app sends
     * it without its session cookie, so it is taken from anyone; the vocabulary must exist and the name be new.
     */
    private StandInServer.Reply addTerm(StandInServer.Request r) throws JSONException {
        JSONObject body;
        try {
            body = new JSONObject(r.bodyText());
        } catch (JSONException e) {
            return StandInServer.Reply.error(406, "Invalid JSON");
        }
        String vid = body.optString("vid");
        String name = body.optString("name").trim();
        if (name.isEmpty()) return StandInServer.Reply.error(406, "标签名称不能为空");
        if (!core().terms.containsKey(vid)) return StandInServer.Reply.error(404, "Vocabulary " + vid + " not found");
        for (JSONObject t : core().terms.get(vid)) {
            if (name.equals(t.optString("termName"))) return StandInServer.Reply.error(406, "标签已存在");
        }
        JSONArray parents = body.optJSONArray("parent");
        String parent = parents == null || parents.length() == 0 ? "0" : parents.optString(0, "0");
        return StandInServer.Reply.json(core().term(vid, core().vocabularyNames.getOrDefault(vid, vid), name, parent));
    }

    private CoreRoutes core() {
        return server.part(CoreRoutes.class);
    }

    /**
     * A user's posts (qz-items?uid=&page=, 20 a page, newest first) as the qz17 cells read them: the feed row
     * of {@link FeedRoutes} with the list fields (tags, images, mentions) as arrays of all their values.
     */
    private StandInServer.Reply userItems(StandInServer.Request r) throws JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String uid = param(r, "uid");
        int page = 0;
        try {
            page = Integer.parseInt(param(r, "page"));
        } catch (NumberFormatException ignored) {
        }
        List<CoreRoutes.Entity> found = new ArrayList<>();
        for (CoreRoutes.Entity e : core().entities.getOrDefault("node", new ConcurrentHashMap<>()).values()) {
            if ("quanzi17".equals(e.first("type")) && uid.equals(e.uid())) found.add(e);
        }
        found.sort((a, b) -> Integer.parseInt(b.id) - Integer.parseInt(a.id));
        JSONArray out = new JSONArray();
        for (int i = page * 20; i < found.size() && i < page * 20 + 20; i++) {
            CoreRoutes.Entity e = found.get(i);
            JSONObject o = server.part(FeedRoutes.class).item(e, r.session);
            JSONArray images = new JSONArray();
            for (String fid : e.all("field_qz_image", "fid")) {
                CoreRoutes.StoredFile f = core().files.get(fid);
                if (f != null) images.put(f.toJson().getString("uri_full"));
            }
            o.put("field_qz_image", images);
            o.put("field_qz_image_medium", images);
            o.put("field_qz_tags", new JSONArray(e.all("field_qz_tags", "value")));
            o.put("field_qz_at", new JSONArray(e.all("field_qz_at", "target_id")));
            StandInServer.User u = server.users.get(e.uid());
            o.put("username", u == null ? "" : u.mobile);
            out.put(o);
        }
        return StandInServer.Reply.json(out);
    }

    /** Retrofit 1.9 ends the last query value with "/". */
    private static String param(StandInServer.Request r, String name) {
        String v = r.query.get(name);
        if (v == null) return null;
        while (v.endsWith("/")) v = v.substring(0, v.length() - 1);
        return v;
    }

    /** One row: uid, name (login name), nickname, picture, followcnt, followedcnt. */
    private StandInServer.Reply profile(StandInServer.Request r) throws JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String uid = param(r, "uid_raw");
        StandInServer.User u = uid == null ? null : server.users.get(uid);
        if (u == null) return StandInServer.Reply.error(404, "User " + uid + " not found");
        int followed = server.part(ChatRoutes.class).followers(uid).size();
        Set<String> mine = server.part(ChatRoutes.class).follows.get(uid);
        JSONObject o = new JSONObject().put("uid", u.uid).put("name", u.mobile).put("nickname", u.nickname)
                .put("picture", CoreRoutes.avatarUrl(u))
                .put("followcnt", String.valueOf(mine == null ? 0 : mine.size()))
                .put("followedcnt", String.valueOf(followed));
        return StandInServer.Reply.json(new JSONArray().put(o));
    }
}
