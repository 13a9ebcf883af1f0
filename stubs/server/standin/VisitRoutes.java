package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the server side of the doctors' out-visits (no published server exists here): a
 * doctor's weekly visit numbers, kept on the doctors of {@link ShellRoutes}, which the doctor sets
 * through his doctor profile (PUT entity_profile2/{pid}, which also keeps the patients he puts on his
 * home page, field_doctor_patients), the visits of single dates that the doctor
 * sets (entity_doctor_out_visit) and anyone lists (get_doctor_czlist), the team's description its admins set
 * (PUT entity_team/{id}), and the articles the app lists (news of
 * type "1", help articles of type "2" for a help audience). Profiles that are no doctor's of the shell
 * are passed on to the other parts.
 */
public class VisitRoutes {
    private static final int PAGE_SIZE = 10;

    /** An article; helpType is "1" (doctors), "2" (patients) or "3" (doctor managers) for help articles. */
    public static class Article {
        public final String nid;
        public final String type;
        public final String helpType;
        public final String title;
        public final String created;
        /** The news category (a term of vocabulary 44), "" for none. */
        public String tid = "";
        /** The article's HTML. */
        public String body = "";

        Article(String nid, String type, String helpType, String title, String created) {
            this.nid = nid;
            this.type = type;
            this.helpType = helpType;
            this.title = title;
            this.created = created;
        }
    }

    /** A doctor's visits on one date (doctor_out_visit): places ("am_total") and booked ("am_num") per part of the day. */
    public static class OutVisit {
        public final String id;
        public final String doctorUid;
        public volatile String date;
        public volatile String title = "";
        /** "am_total", "am_num", "pm_total", "pm_num", "night_total", "night_num" → count. */
        public final Map<String, String> counts = new LinkedHashMap<>();

        OutVisit(String id, String doctorUid, String date) {
            this.id = id;
            this.doctorUid = doctorUid;
            this.date = date;
            for (String key : COUNTS) counts.put(key, "0");
        }
    }

    private static final String[] COUNTS = {"am_total", "am_num", "pm_total", "pm_num", "night_total", "night_num"};

    public final List<OutVisit> outVisits = new CopyOnWriteArrayList<>();
    public final List<Article> articles = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextNid = new AtomicInteger(5000);
    private static final Pattern VISITNUM =
            Pattern.compile("^field_doctor_(sun|mon|tue|wed|thu|fri|sat)_visitnum_(am|pm|night)(\\[und\\]\\[0\\]\\[value\\])?$");
    private static final Pattern HOME = Pattern.compile("^field_doctor_patients\\[und\\]\\[(\\d+)\\]\\[target_id\\]$");

    private final StandInServer server;

    public VisitRoutes(StandInServer s) {
        server = s;
        s.parts.put(VisitRoutes.class, this);
        s.route("PUT", "/entity_profile2/(\\d+)", r -> updateVisits(r));
        s.route("PUT", "/entity_team/(\\w+)", r -> updateTeam(r));
        s.route("GET", "/articlelist", r -> articleList(r));
        s.route("GET", "/entity_node/(\\d+)", r -> articleNode(r));
        s.route("GET", "/get_doctor_czlist", r -> outVisitList(r));
        s.route("POST", "/entity_doctor_out_visit", r -> saveOutVisit(r, null));
        s.route("PUT", "/entity_doctor_out_visit/(\\w+)", r -> saveOutVisit(r, r.group(1)));
    }

    /** A doctor's visits on a date ("yyyy-MM-dd"), counts "am_total", "am_num", ... as given. */
    public OutVisit addOutVisit(String doctorUid, String date, String... keysAndCounts) {
        OutVisit v = new OutVisit(String.valueOf(nextNid.getAndIncrement()), doctorUid, date);
        for (int i = 0; i + 1 < keysAndCounts.length; i += 2) v.counts.put(keysAndCounts[i], keysAndCounts[i + 1]);
        outVisits.add(v);
        return v;
    }

    private static JSONObject outVisitRow(OutVisit v) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", v.id);
        o.put("field_cz_id", v.id);
        o.put("title", v.title);
        o.put("field_cz_doctor", v.doctorUid);
        o.put("field_cz_date", v.date);
        for (Map.Entry<String, String> e : v.counts.entrySet()) o.put("field_cz_" + e.getKey(), e.getValue());
        return o;
    }

    /** The visits of a doctor's dates, by date. */
    private Reply outVisitList(Request r) throws JSONException {
        if (r.session == null) return Reply.error(403, "Access denied for user anonymous");
        String uid = r.query.getOrDefault("doctoruid", "");
        List<OutVisit> mine = new ArrayList<>();
        for (OutVisit v : outVisits) {
            if (v.doctorUid.equals(uid)) mine.add(v);
        }
        mine.sort(Comparator.comparing(v -> v.date));
        JSONArray out = new JSONArray();
        for (OutVisit v : mine) out.put(outVisitRow(v));
        return Reply.json(out);
    }

    private static String formValue(Request r, String name, String column) {
        String v = r.form.get(name);
        return v != null ? v : r.form.get(name + "[und][0][" + column + "]");
    }

    /** A doctor sets the visits of one of his own dates: a new record (id null) or his record's update. */
    private synchronized Reply saveOutVisit(Request r, String id) throws JSONException {
        if (r.session == null) return Reply.error(403, "Access denied for user anonymous");
        String uid = r.session.user.uid;
        OutVisit v = null;
        if (id != null) {
            for (OutVisit o : outVisits) {
                if (o.id.equals(id)) v = o;
            }
            if (v == null) return Reply.error(404, "Entity " + id + " not found");
            if (!v.doctorUid.equals(uid)) return Reply.error(403, "Access denied for user " + uid);
        }
        String doctor = formValue(r, "field_cz_doctor", "target_id");
        if (doctor != null && !doctor.equals(uid)) return Reply.error(403, "Access denied for user " + uid);
        String date = formValue(r, "field_cz_date", "value");
        if (date == null && v != null) date = v.date;
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) return Reply.error(406, "出诊日期有误");
        Map<String, String> counts = new LinkedHashMap<>();
        for (String key : COUNTS) {
            String n = formValue(r, "field_cz_" + key, "value");
            if (n == null) continue;
            if (!n.matches("\\d{1,3}")) return Reply.error(406, "出诊人数必须是数字");
            counts.put(key, n);
        }
        if (v == null) {
            v = new OutVisit(String.valueOf(nextNid.getAndIncrement()), uid, date);
            outVisits.add(v);
        }
        v.date = date;
        String title = r.form.get("title");
        if (title != null) v.title = title;
        v.counts.putAll(counts);
        return Reply.json(outVisitRow(v));
    }

    /** Adds an article, newest last. */
    public Article addArticle(String type, String helpType, String title) {
        Article a = new Article(String.valueOf(nextNid.getAndIncrement()), type, helpType, title,
                String.valueOf(System.currentTimeMillis() / 1000));
        articles.add(a);
        return a;
    }

    /** A team's description, set by one of its admins. */
    private Reply updateTeam(Request r) throws JSONException {
        ShellRoutes.Team team = shell().teams.get(r.group(1));
        if (team == null) return Reply.error(404, "team " + r.group(1) + " not found");
        if (r.session == null || !team.adminUids.contains(r.session.user.uid)) {
            return Reply.error(403, "Access denied for user " + (r.session == null ? "anonymous" : r.session.user.uid));
        }
        String describe = r.form.get("field_team_describe");
        if (describe == null) describe = r.form.get("field_team_describe[und][0][value]");
        if (describe != null) team.config.put("field_team_describe", describe);
        JSONObject o = new JSONObject();
        o.put("id", team.id);
        o.put("title", team.title);
        for (Map.Entry<String, String> e : team.config.entrySet()) o.put(e.getKey(), e.getValue());
        return Reply.json(o);
    }

    /** An article as a node; other nodes are passed on. */
    private Reply articleNode(Request r) throws JSONException {
        for (Article a : articles) {
            if (!a.nid.equals(r.group(1))) continue;
            if (r.session == null) return Reply.error(403, "Access denied for user anonymous");
            JSONObject o = new JSONObject();
            o.put("nid", a.nid);
            o.put("vid", a.nid);
            o.put("type", "article");
            o.put("title", a.title);
            o.put("created", a.created);
            o.put("changed", a.created);
            o.put("body", new JSONObject().put("und", new JSONArray().put(new JSONObject().put("value", a.body))));
            return Reply.json(o);
        }
        return null;
    }

    /** The articles of a type (and help audience, category), whose title holds the searched text, newest first, by page. */
    private Reply articleList(Request r) throws JSONException {
        if (r.session == null) return Reply.error(403, "Access denied for user anonymous");
        String type = r.query.getOrDefault("type", "");
        String helpType = r.query.getOrDefault("help_type", "");
        String title = r.query.getOrDefault("title", "");
        String tid = r.query.getOrDefault("tid", "");
        int page;
        try {
            page = Integer.parseInt(r.query.getOrDefault("page", "0").replace("/", ""));
        } catch (NumberFormatException e) {
            return Reply.error(406, "page must be a number");
        }
        JSONArray out = new JSONArray();
        int skipped = 0;
        for (int i = articles.size() - 1; i >= 0 && out.length() < PAGE_SIZE; i--) {
            Article a = articles.get(i);
            if (!type.isEmpty() && !type.equals(a.type)) continue;
            if (!helpType.isEmpty() && !helpType.equals(a.helpType)) continue;
            if (!tid.isEmpty() && !tid.equals(a.tid)) continue;
            if (!a.title.contains(title)) continue;
            if (skipped++ < page * PAGE_SIZE) continue;
            JSONObject o = new JSONObject();
            o.put("nid", a.nid);
            o.put("title", a.title);
            o.put("type", a.type);
            o.put("created", a.created);
            o.put("tid", a.tid);
            o.put("ezAction", new JSONObject().put("targetClass", "NewsDetailActivity"));
            out.put(o);
        }
        return Reply.json(out);
    }

    private ShellRoutes shell() {
        return server.part(ShellRoutes.class);
    }

    /** The doctor's weekly visit numbers and home page patients, from his own profile update; other updates are passed on. */
    private Reply updateVisits(Request r) throws JSONException {
        ShellRoutes.Doctor doctor = null;
        for (ShellRoutes.Doctor d : shell().doctors) {
            if (d.pid.equals(r.group(1))) doctor = d;
        }
        boolean visits = false;
        for (String key : r.form.keySet()) visits |= VISITNUM.matcher(key).matches() || key.startsWith("field_doctor_patients");
        if (doctor == null || !visits) return null;
        if (r.session == null || !r.session.user.uid.equals(doctor.user.uid)) {
            return Reply.error(403, "Access denied for user " + (r.session == null ? "anonymous" : r.session.user.uid));
        }
        for (Map.Entry<String, String> f : r.form.entrySet()) {
            Matcher m = VISITNUM.matcher(f.getKey());
            if (!m.matches()) continue;
            if (!f.getValue().matches("\\d{1,3}")) return Reply.error(406, "出诊人数必须是数字");
        }
        java.util.TreeMap<Integer, String> home = new java.util.TreeMap<>();
        for (Map.Entry<String, String> f : r.form.entrySet()) {
            Matcher m = VISITNUM.matcher(f.getKey());
            if (m.matches()) doctor.visitnum.put(m.group(1) + "_" + m.group(2), f.getValue());
            Matcher h = HOME.matcher(f.getKey());
            if (h.matches()) home.put(Integer.parseInt(h.group(1)), f.getValue());
        }
        if (!home.isEmpty() || r.form.containsKey("field_doctor_patients")) doctor.homeBdIds = new CopyOnWriteArrayList<>(home.values());
        JSONObject o = new JSONObject();
        o.put("pid", doctor.pid);
        o.put("type", "doctor_profile");
        for (Map.Entry<String, String> e : doctor.visitnum.entrySet()) {
            o.put("field_doctor_" + e.getKey().replace("_", "_visitnum_"), e.getValue());
        }
        return Reply.json(o);
    }
}
