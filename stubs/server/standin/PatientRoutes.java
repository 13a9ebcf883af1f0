package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the server's patient-records part (Drupal entities and the "ezyx" services): the
 * patients' records (entity_patient_info), their reports to a team (entity_team_report_info, "bd")
 * and their family contacts (entity_contacts), kept as state here; the team's patient lists, a
 * patient's pack, the time line of records posted to a patient, outside experts, and the taxonomy
 * tree and term creation. It builds on the other parts' state: the teams, doctors and patients'
 * identities (nid, bd id, name, contacts, attending doctor) of {@link ShellRoutes}, which a record
 * made here creates or updates too, and the nodes, files and taxonomy terms of {@link CoreRoutes}
 * (which serves entity_node, ezfile and qz-terms). Every answer is computed from that state and the
 * request.
 * <p>
 * Routes: get_team_temporary_doctors, get_temporary_doctors, team_patient_list_all, curegroupmembers/{bd id},
 * patient_contacts, entity_patient_info_pack/{nid}, entity_patient_info, entity_team_report_info,
 * entity_contacts, ezyx/dcreate, ezyx/ucreate, ezyx/agreereport, mobile/register_account,
 * taxonomy_vocabulary/getTree, entity_taxonomy_term, qz-items-doctor, qz-items-patient.
 * Tests reach the state through {@code server.part(PatientRoutes.class)}.
 */
public class PatientRoutes {

    /** Drupal-like entity: plain properties and fields as lists of items (value, tid, target_id, fid). */
    public static class Entity {
        public final String id;
        public final String type;
        public String uid;
        public String title;
        public final long created = System.currentTimeMillis() / 1000;
        public final Map<String, List<Map<String, String>>> fields = new LinkedHashMap<>();

        Entity(String id, String type) {
            this.id = id;
            this.type = type;
        }

        /** First item's column, or null. */
        public String get(String field, String column) {
            List<Map<String, String>> items = fields.get(field);
            return items == null || items.isEmpty() ? null : items.get(0).get(column);
        }

        public String value(String field) {
            return get(field, "value");
        }

        /** Every item's column, in order. */
        public List<String> all(String field, String column) {
            List<String> out = new ArrayList<>();
            List<Map<String, String>> items = fields.get(field);
            if (items != null) {
                for (Map<String, String> item : items) {
                    if (item.get(column) != null) out.add(item.get(column));
                }
            }
            return out;
        }

        public void set(String field, String column, String... values) {
            List<Map<String, String>> items = new ArrayList<>();
            for (String v : values) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put(column, v);
                items.add(item);
            }
            fields.put(field, items);
        }
    }

    /** Vocabularies, as the app's resources and the team config name them. */
    public static final String VOCAB_RECORD = "14", VOCAB_GROUPS = "15", VOCAB_LEVEL = "16",
            VOCAB_ALLERGY = "17", VOCAB_PERSONAL = "18", VOCAB_HISTORY = "19", VOCAB_CONTACT = "20",
            VOCAB_DIAGNOSE = "21";

    private final StandInServer server;
    public final Map<String, Entity> patients = new LinkedHashMap<>();
    public final Map<String, Entity> reports = new LinkedHashMap<>();
    public final Map<String, Entity> contacts = new LinkedHashMap<>();
    private int nextId = 100000;
    private int nextTid = 1000;
    private boolean seeded;

    public PatientRoutes(StandInServer s) {
        server = s;
        s.parts.put(PatientRoutes.class, this);
        s.route("GET", "/get_team_temporary_doctors", r -> sync(() -> teamExperts(r)));
        s.route("GET", "/get_temporary_doctors", r -> sync(() -> patientExperts(r)));
        s.route("GET", "/team_patient_list_all", r -> sync(() -> teamPatients(r)));
        s.route("GET", "/curegroupmembers/(\\w+)", r -> sync(() -> cureGroupMembers(r)));
        s.route("GET", "/patient_contacts", r -> sync(() -> patientContacts(r)));
        s.route("GET", "/entity_patient_info_pack/(\\w+)", r -> sync(() -> pack(r)));
        s.route("GET", "/entity_patient_info/(\\w+)", r -> sync(() -> getEntity(patients, r)));
        s.route("PUT", "/entity_patient_info/(\\w+)", r -> sync(() -> updatePatient(r)));
        s.route("POST", "/entity_team_report_info", r -> sync(() -> createReport(r)));
        s.route("GET", "/entity_team_report_info/(\\w+)", r -> sync(() -> getEntity(reports, r)));
        s.route("PUT", "/entity_team_report_info/(\\w+)", r -> sync(() -> updateReport(r)));
        s.route("DELETE", "/entity_team_report_info/(\\w+)", r -> sync(() -> deleteReport(r)));
        s.route("POST", "/entity_contacts", r -> sync(() -> createContact(r)));
        s.route("POST", "/ezyx/dcreate", r -> sync(() -> doctorCreate(r)));
        s.route("POST", "/ezyx/ucreate", r -> sync(() -> userCreate(r)));
        s.route("POST", "/ezyx/agreereport", r -> sync(() -> agreeReport(r)));
        s.route("POST", "/mobile/register_account", r -> sync(() -> registerAccount(r)));
        s.route("POST", "/taxonomy_vocabulary/getTree", r -> sync(() -> tree(r)));
        s.route("POST", "/entity_taxonomy_term", r -> sync(() -> saveTerm(r)));
        s.route("GET", "/qz-items-(doctor|patient)", r -> sync(() -> timeLine(r)));
    }

    /** The shell's part: teams, doctors and patients' identities. */
    ShellRoutes shell() {
        return server.part(ShellRoutes.class);
    }

    private interface Body {
        StandInServer.Reply run() throws Exception;
    }

    private synchronized StandInServer.Reply sync(Body body) throws Exception {
        seed();
        return body.run();
    }

    /** The core part: nodes, files and taxonomy terms. */
    CoreRoutes core() {
        return server.part(CoreRoutes.class);
    }

    // ------------------------------------------------------------------ seed and helpers for tests

    /** The vocabularies this part's screens use, with their terms (under fixed tids), in the core's term store. */
    private synchronized void seed() {
        if (seeded) return;
        seeded = true;
        try {
            term("101", VOCAB_RECORD, "检查单", "0");
            term("102", VOCAB_RECORD, "量表", "0");
            term("103", VOCAB_RECORD, "用药", "0");
            term("104", VOCAB_RECORD, "诊断", "0");
            term("105", VOCAB_RECORD, "初诊", "0");
            term("106", VOCAB_RECORD, "门诊", "0");
            term("107", VOCAB_RECORD, "病房", "0");
            term("10", VOCAB_LEVEL, "轻", "0");
            term("11", VOCAB_LEVEL, "中", "0");
            term("12", VOCAB_LEVEL, "重", "0");
            term("30", VOCAB_GROUPS, "团队分组", "0");
            term("31", VOCAB_GROUPS, "高血压组", "30");
            term("32", VOCAB_GROUPS, "冠心病组", "30");
            term("40", VOCAB_HISTORY, "糖尿病", "0");
            term("41", VOCAB_HISTORY, "高血脂", "0");
            term("50", VOCAB_ALLERGY, "青霉素", "0");
            term("51", VOCAB_ALLERGY, "海鲜", "0");
            term("60", VOCAB_PERSONAL, "吸烟", "0");
            term("61", VOCAB_PERSONAL, "饮酒", "0");
            term("70", VOCAB_CONTACT, "疫区接触", "0");
            term("71", VOCAB_CONTACT, "禽类接触", "0");
            term("80", VOCAB_DIAGNOSE, "高血压", "0");
            term("81", VOCAB_DIAGNOSE, "冠心病", "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a term as the core part keeps terms (the JSON qz-terms gives). */
    private JSONObject term(String tid, String vid, String name, String parent) throws JSONException {
        JSONObject parentTerm = termJson(parent);
        JSONObject t = new JSONObject().put("termID", tid).put("termName", name).put("tid", tid).put("name", name)
                .put("vid", vid).put("vocabularyID", vid).put("vocabularyName", "vocabulary" + vid)
                .put("parentTermID", parent).put("parentTermName", parentTerm == null ? "" : parentTerm.optString("termName"))
                .put("description", "");
        List<JSONObject> list = core().terms.get(vid);
        if (list == null) core().terms.put(vid, list = new java.util.concurrent.CopyOnWriteArrayList<>());
        list.add(t);
        return t;
    }

    /** A term by tid from any vocabulary, or null. */
    public JSONObject termJson(String tid) {
        for (List<JSONObject> list : core().terms.values()) {
            for (JSONObject t : list) {
                if (t.optString("termID").equals(tid)) return t;
            }
        }
        return null;
    }

    private synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /**
     * Points the team's config at this part's vocabularies: the history, allergy, contact, personal
     * history and diagnosis tags, and the root of the team's patient groups.
     */
    public synchronized void useVocabularies(String teamId) {
        seed();
        Map<String, String> config = shell().teams.get(teamId).config;
        config.put("field_team_group_tid", "30");
        config.put("field_teamconfig_allergy_vid", VOCAB_ALLERGY);
        config.put("field_teamconfig_history_vid", VOCAB_HISTORY);
        config.put("field_teamconfig_contact_vid", VOCAB_CONTACT);
        config.put("field_teamconfig_gerenshi_vid", VOCAB_PERSONAL);
        config.put("field_teamconfig_diagnose_vid", VOCAB_DIAGNOSE);
    }

    private static boolean isExpert(ShellRoutes.Doctor d) {
        return d.user.roles.containsValue("outside_doctor");
    }

    /**
     * The record of a patient: made here, or taken over from a patient the shell part holds alone
     * (one with an agreed report to its team and its attending doctor); null if neither knows it.
     */
    synchronized Entity record(String nid) {
        Entity p = patients.get(nid);
        ShellRoutes.Patient sp = shell().patient(nid);
        if (p == null && sp != null) {
            p = new Entity(nid, "patient_info");
            p.title = sp.name;
            p.set("field_patient_name", "value", sp.name);
            p.set("field_patient_gender", "value", "0");
            if (!sp.userUid.isEmpty()) p.set("field_patient_user", "target_id", sp.userUid);
            patients.put(nid, p);
            Entity r = addReport(p, "1");
            if (!sp.doctorUid.isEmpty()) r.set("field_bd_attending_doctor", "target_id", sp.doctorUid);
        }
        return p;
    }

    /** A patient record in the team (with the shell's patient behind it), without a report yet. */
    public synchronized Entity addPatient(String teamId, String name, String gender, String birthday) {
        ShellRoutes.Patient sp = shell().addPatient(teamId, name, "");
        Entity p = new Entity(sp.nid, "patient_info");
        p.title = name;
        p.set("field_patient_name", "value", name);
        p.set("field_patient_gender", "value", gender);
        if (birthday != null) p.set("field_patient_birthday", "value", birthday);
        patients.put(p.id, p);
        return p;
    }

    /** The patient's report to its team in the given state ("1" agreed, "4" pending, ...). */
    public synchronized Entity addReport(Entity patient, String isagree) {
        ShellRoutes.Patient sp = shell().patient(patient.id);
        Entity r = new Entity(sp != null && !reports.containsKey(sp.bdId) ? sp.bdId : newId(), "team_report_info");
        r.set("field_bd_team", "target_id", sp != null ? sp.teamId : "1");
        r.set("field_bd_patient", "target_id", patient.id);
        r.set("field_bd_isagree", "value", isagree);
        r.set("field_bd_request_date", "value", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        reports.put(r.id, r);
        return r;
    }

    /** Links a user account to a patient as a family contact ("本人": the patient's own account). */
    public synchronized Entity addContact(Entity patient, StandInServer.User user, String relationship) {
        Entity c = new Entity(newId(), "contacts");
        c.set("field_contacts_patient", "target_id", patient.id);
        c.set("field_contacts_user", "target_id", user.uid);
        c.set("field_contacts_relationship", "value", relationship);
        contacts.put(c.id, c);
        mirror(patient.id);
        return c;
    }

    /** Keeps the shell's patient (home tiles, contacts' records) in step with the record here. */
    private void mirror(String nid) {
        ShellRoutes.Patient sp = shell().patient(nid);
        Entity p = patients.get(nid);
        if (sp == null || p == null) return;
        sp.name = str(p.value("field_patient_name"));
        String fid = p.get("field_patient_avator", "fid");
        sp.avatar = fileUrl(fid);
        Entity report = reportOf(nid);
        sp.doctorUid = report == null ? "" : str(report.get("field_bd_attending_doctor", "target_id"));
        sp.userUid = "";
        List<String> uids = new ArrayList<>();
        for (Entity c : contactsOf(nid)) {
            String uid = c.get("field_contacts_user", "target_id");
            uids.add(uid);
            if ("本人".equals(c.value("field_contacts_relationship"))) {
                sp.userUid = uid;
                p.set("field_patient_user", "target_id", uid);
            }
        }
        sp.contactUids.retainAll(uids);
        for (String uid : uids) {
            if (!sp.contactUids.contains(uid)) sp.contactUids.add(uid);
        }
    }

    /** A published article (a node of the core part) under the given nid, as the settings' fixed links name it. */
    public CoreRoutes.Entity addArticle(String nid, String title, String bodyHtml) {
        CoreRoutes.Entity n = new CoreRoutes.Entity("node", "nid", nid);
        n.fields.put("type", "article");
        n.fields.put("title", title);
        n.fields.put("uid", "1");
        n.fields.put("created", String.valueOf(System.currentTimeMillis() / 1000));
        Map<String, String> body = new LinkedHashMap<>();
        body.put("value", bodyHtml);
        n.fields.put("body", new ArrayList<>(java.util.Collections.singletonList(body)));
        Map<String, CoreRoutes.Entity> all = core().entities.get("node");
        if (all == null) core().entities.put("node", all = new java.util.concurrent.ConcurrentHashMap<>());
        all.put(nid, n);
        return n;
    }

    /** The latest report of a patient (to this team), or null. */
    public synchronized Entity reportOf(String patientNid) {
        Entity found = null;
        for (Entity r : reports.values()) {
            if (patientNid.equals(r.get("field_bd_patient", "target_id"))) found = r;
        }
        return found;
    }

    public synchronized List<Entity> contactsOf(String patientNid) {
        List<Entity> out = new ArrayList<>();
        for (Entity c : contacts.values()) {
            if (patientNid.equals(c.get("field_contacts_patient", "target_id"))) out.add(c);
        }
        return out;
    }

    public synchronized List<String> termNames(List<String> tids) {
        seed();
        List<String> names = new ArrayList<>();
        for (String tid : tids) {
            JSONObject t = termJson(tid);
            names.add(t == null ? tid : t.optString("termName"));
        }
        return names;
    }

    public synchronized Entity patientNamed(String name) {
        for (Entity p : patients.values()) {
            if (name.equals(p.value("field_patient_name"))) return p;
        }
        return null;
    }

    StandInServer.User userByMobile(String mobile, String nickname) {
        StandInServer.User u = server.part(AuthRoutes.class).byMobile(mobile);
        return u != null ? u : server.addUser(mobile, nickname);
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    // ------------------------------------------------------------------ Drupal form and JSON

    private static final Pattern UND = Pattern.compile("(\\w+)\\[und\\]\\[(\\d+)\\]\\[(\\w+)\\]");
    private static final List<String> PLAIN = java.util.Arrays.asList("type", "title", "uid", "status", "vid", "id", "nid");

    /** Applies a Drupal submit form: field[und][i][col]=v items replace the field; "field"="" clears it. */
    static void apply(Entity e, Map<String, String> form) {
        Map<String, TreeMap<Integer, Map<String, String>>> und = new LinkedHashMap<>();
        for (Map.Entry<String, String> f : form.entrySet()) {
            Matcher m = UND.matcher(f.getKey());
            if (m.matches()) {
                TreeMap<Integer, Map<String, String>> items = und.get(m.group(1));
                if (items == null) und.put(m.group(1), items = new TreeMap<>());
                Map<String, String> item = items.get(Integer.valueOf(m.group(2)));
                if (item == null) items.put(Integer.valueOf(m.group(2)), item = new LinkedHashMap<>());
                item.put(m.group(3), f.getValue());
            } else if (f.getKey().equals("title")) {
                e.title = f.getValue();
            } else if (!PLAIN.contains(f.getKey())) {
                if (f.getValue().isEmpty()) {
                    e.fields.put(f.getKey(), new ArrayList<Map<String, String>>());
                } else {
                    e.set(f.getKey(), "value", f.getValue());
                }
            }
        }
        for (Map.Entry<String, TreeMap<Integer, Map<String, String>>> f : und.entrySet()) {
            e.fields.put(f.getKey(), new ArrayList<>(f.getValue().values()));
        }
    }

    /** The fields of each entity bundle. */
    static final Map<String, List<String>> BUNDLES = new LinkedHashMap<>();

    static {
        BUNDLES.put("patient_info", java.util.Arrays.asList("field_patient_name", "field_patient_gender",
                "field_patient_birthday", "field_patient_address", "field_patient_height", "field_patient_weight",
                "field_patient_marriage", "field_patient_smoke", "field_patient_drink", "field_patient_diet",
                "field_patient_sleep", "field_patient_defecation", "field_patient_history", "field_patient_allergy",
                "field_patient_contact_history", "field_patient_gerenshi", "field_patient_avator", "field_patient_user"));
        BUNDLES.put("team_report_info", java.util.Arrays.asList("field_bd_isagree", "field_bd_team", "field_bd_patient",
                "field_bd_request_date", "field_bd_case_num", "field_bd_register_num", "field_bd_attending_doctor",
                "field_bd_group", "field_bd_identify", "field_bd_temporary_doctors", "field_bd_cure_group",
                "field_bd_diagnose", "field_bd_diagnose_des", "field_bd_first_visit_doctor", "field_bd_first_visit_date"));
        BUNDLES.put("contacts", java.util.Arrays.asList("field_contacts_patient", "field_contacts_user",
                "field_contacts_relationship"));
    }

    /** The entity as Drupal's REST answer gives it: fields as {"und":[items]}, empty ones as []. */
    JSONObject render(Entity e) throws JSONException {
        JSONObject o = new JSONObject();
        o.put(e.type.equals("article") || e.type.equals("quanzi17") ? "nid" : "id", e.id);
        if (e.type.equals("doctor_profile")) o.put("pid", e.id);
        o.put("type", e.type);
        if (e.title != null) o.put("title", e.title);
        o.put("uid", e.uid == null ? "0" : e.uid);
        o.put("created", String.valueOf(e.created));
        List<String> bundle = BUNDLES.get(e.type);
        if (bundle != null) {
            // Drupal sends every field of the bundle; an empty one as [].
            for (String name : bundle) {
                if (!e.fields.containsKey(name)) o.put(name, new JSONArray());
            }
        }
        for (Map.Entry<String, List<Map<String, String>>> f : e.fields.entrySet()) {
            if (f.getValue().isEmpty()) {
                o.put(f.getKey(), new JSONArray());
                continue;
            }
            JSONArray items = new JSONArray();
            for (Map<String, String> item : f.getValue()) {
                JSONObject i = new JSONObject(item);
                CoreRoutes.StoredFile file = item.containsKey("fid") ? core().files.get(item.get("fid")) : null;
                if (file != null) i = file.toJson();
                items.put(i);
            }
            o.put(f.getKey(), new JSONObject().put("und", items));
        }
        return o;
    }

    private StandInServer.Reply denied() {
        return StandInServer.Reply.error(403, "Access denied for user anonymous");
    }

    // ------------------------------------------------------------------ doctors and experts

    private JSONObject doctorRow(ShellRoutes.Doctor d) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", d.user.uid);
        o.put("uid", d.user.uid);
        o.put("pid", d.pid);
        o.put("field_doctor_uid", d.user.uid);
        o.put("field_nickname", d.user.nickname);
        o.put("field_doctor_name", d.user.nickname);
        o.put("field_doctor_skill", d.skill);
        o.put("field_doctor_describe", d.describe);
        o.put("field_user_avatar", CoreRoutes.avatarUrl(d.user));
        return o;
    }

    private ShellRoutes.Doctor doctor(String teamId, String uid) {
        for (ShellRoutes.Doctor d : shell().doctors) {
            if (d.teamId.equals(teamId) && d.user.uid.equals(uid)) return d;
        }
        return null;
    }

    private static int page(StandInServer.Request r) {
        String p = r.query.get("page");
        return p == null || p.isEmpty() ? 0 : Integer.parseInt(p);
    }

    private StandInServer.Reply teamExperts(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        JSONArray out = new JSONArray();
        String teamId = str(r.query.get("teamid"));
        if (page(r) == 0) {
            for (ShellRoutes.Doctor d : shell().doctors) {
                if (d.teamId.equals(teamId) && isExpert(d)) out.put(doctorRow(d));
            }
        }
        return StandInServer.Reply.json(out);
    }

    private StandInServer.Reply patientExperts(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        JSONArray out = new JSONArray();
        Entity report = record(str(r.query.get("patientid"))) == null ? null : reportOf(r.query.get("patientid"));
        if (report != null) {
            for (String uid : report.all("field_bd_temporary_doctors", "target_id")) {
                ShellRoutes.Doctor d = doctor(report.get("field_bd_team", "target_id"), uid);
                if (d == null) continue;
                JSONObject o = doctorRow(d);
                o.put("field_bd_id", report.id + "-" + uid);
                out.put(o);
            }
        }
        return StandInServer.Reply.json(out);
    }

    // ------------------------------------------------------------------ patient lists

    /** A list row of a patient with its report. */
    private JSONObject patientRow(Entity p, Entity report) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", report != null ? report.id : p.id);
        o.put("field_patient_nid", p.id);
        o.put("field_patient_name", str(p.value("field_patient_name")));
        o.put("field_patient_user", str(p.get("field_patient_user", "target_id")));
        String fid = p.get("field_patient_avator", "fid");
        o.put("field_patient_avator", fileUrl(fid));
        if (report != null) {
            o.put("field_bd_id", report.id);
            o.put("field_bd_isagree", str(report.value("field_bd_isagree")));
            List<String> level = termNames(report.all("field_bd_identify", "tid"));
            o.put("field_bd_identify", level.isEmpty() ? "" : level.get(0));
            o.put("field_bd_attending_doctor", str(report.get("field_bd_attending_doctor", "target_id")));
        } else {
            o.put("field_bd_id", "");
        }
        return o;
    }

    private StandInServer.Reply teamPatients(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        JSONArray out = new JSONArray();
        if (page(r) > 0) return StandInServer.Reply.json(out);
        String teamid = str(r.query.get("teamid"));
        String isagree = str(r.query.get("isagree"));
        String attend = str(r.query.get("attend_doctor_uid")) + str(r.query.get("attending_doctor"));
        String group = str(r.query.get("field_bd_group_tid"));
        String level = str(r.query.get("identify_tid"));
        String expert = str(r.query.get("temporary_doctors_id"));
        for (ShellRoutes.Patient sp : shell().patients) record(sp.nid);
        for (Entity report : reports.values()) {
            if (!teamid.equals(report.get("field_bd_team", "target_id"))) continue;
            if (!isagree.isEmpty() && !isagree.equals(report.value("field_bd_isagree"))) continue;
            if (!attend.isEmpty() && !attend.equals(report.get("field_bd_attending_doctor", "target_id"))) continue;
            if (!group.isEmpty() && !report.all("field_bd_group", "tid").contains(group)) continue;
            if (!level.isEmpty() && !report.all("field_bd_identify", "tid").contains(level)) continue;
            if (!expert.isEmpty() && !report.all("field_bd_temporary_doctors", "target_id").contains(expert)) continue;
            Entity p = patients.get(report.get("field_bd_patient", "target_id"));
            if (p != null) out.put(patientRow(p, report));
        }
        return StandInServer.Reply.json(out);
    }

    /** Who may be in the patient's medical group: the doctors of the report's team and the patient's own accounts, the asker left out. */
    private StandInServer.Reply cureGroupMembers(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        Entity report = reports.get(r.group(1));
        if (report == null) return StandInServer.Reply.error(404, "报到记录不存在");
        Set<String> uids = new LinkedHashSet<>();
        for (ShellRoutes.Doctor d : shell().doctors) {
            if (d.teamId.equals(report.get("field_bd_team", "target_id"))) uids.add(d.user.uid);
        }
        String nid = report.get("field_bd_patient", "target_id");
        for (Entity c : contactsOf(nid)) {
            if ("本人".equals(c.value("field_contacts_relationship"))) uids.add(c.get("field_contacts_user", "target_id"));
        }
        Entity p = record(nid);
        if (p != null && p.get("field_patient_user", "target_id") != null) uids.add(p.get("field_patient_user", "target_id"));
        uids.remove(r.session.user.uid);
        JSONArray out = new JSONArray();
        for (String uid : uids) {
            StandInServer.User u = server.users.get(uid);
            if (u != null) out.put(server.part(ChatRoutes.class).listed(u));
        }
        return StandInServer.Reply.json(out);
    }

    private JSONObject contactRow(Entity c) throws JSONException {
        String uid = c.get("field_contacts_user", "target_id");
        StandInServer.User u = server.users.get(uid);
        JSONObject o = new JSONObject();
        o.put("id", c.id);
        o.put("uid", uid);
        o.put("field_contacts_uid", uid);
        o.put("field_nickname", u == null ? "" : u.nickname);
        o.put("mobile", u == null ? "" : u.mobile);
        o.put("field_contacts_avatar", "");
        o.put("field_contacts_relationship", str(c.value("field_contacts_relationship")));
        o.put("field_patient_nid", c.get("field_contacts_patient", "target_id"));
        return o;
    }

    /** Contacts of a patient (patientnid), or the user's family: the other contacts of his patients. */
    private StandInServer.Reply patientContacts(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        JSONArray out = new JSONArray();
        if (page(r) > 0) return StandInServer.Reply.json(out);
        String nid = str(r.query.get("patientnid"));
        String uid = str(r.query.get("uid"));
        if (!nid.isEmpty()) {
            for (Entity c : contactsOf(nid)) out.put(contactRow(c));
        } else {
            List<String> mine = new ArrayList<>();
            for (Entity c : contacts.values()) {
                if (uid.equals(c.get("field_contacts_user", "target_id"))) mine.add(c.get("field_contacts_patient", "target_id"));
            }
            List<String> seen = new ArrayList<>();
            for (Entity c : contacts.values()) {
                String other = c.get("field_contacts_user", "target_id");
                if (mine.contains(c.get("field_contacts_patient", "target_id")) && !uid.equals(other) && !seen.contains(other)) {
                    seen.add(other);
                    out.put(contactRow(c));
                }
            }
        }
        return StandInServer.Reply.json(out);
    }

    // ------------------------------------------------------------------ the patient pack

    private StandInServer.Reply pack(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        Entity p = record(r.group(1));
        if (p == null) return StandInServer.Reply.error(404, "患者不存在");
        JSONObject o = render(p);
        Entity report = reportOf(p.id);
        JSONObject shortInfo = new JSONObject();
        shortInfo.put("field_patient_name", str(p.value("field_patient_name")));
        shortInfo.put("field_patient_birthday", str(p.value("field_patient_birthday")));
        shortInfo.put("field_patient_gender", "0".equals(p.value("field_patient_gender")) ? "男" : "女");
        String avatar = p.get("field_patient_avator", "fid");
        shortInfo.put("field_patient_avator", fileUrl(avatar));
        if (report != null) {
            JSONObject bd = render(report);
            String doctor = report.get("field_bd_attending_doctor", "target_id");
            bd.put("field_bd_case_id", new JSONObject().put("und", new JSONArray().put(new JSONObject().put("value", "BL" + report.id))));
            bd.put("field_bd_register_id", new JSONObject().put("und", new JSONArray().put(new JSONObject().put("value", "DJ" + report.id))));
            if (doctor != null) {
                bd.put("field_bd_attending_doctor_nickname", StandInServer.und(server.nickname(doctor)));
                bd.put("field_bd_attending_doctor_grade", StandInServer.und(isExpertUid(doctor) ? "院外专家" : "主治医师"));
            }
            o.put("bd_info", bd);
            List<String> level = termNames(report.all("field_bd_identify", "tid"));
            if (!level.isEmpty()) shortInfo.put("field_bd_identify", level.get(0));
            List<String> diagnose = termNames(report.all("field_bd_diagnose", "tid"));
            if (!diagnose.isEmpty()) shortInfo.put("field_bd_diagnose", new JSONArray(diagnose));
        }
        o.put("short_info", shortInfo);
        JSONArray family = new JSONArray();
        for (Entity c : contactsOf(p.id)) family.put(contactRow(c));
        // An empty list is left out: the app reads a present "contacts" as a JSON array.
        if (family.length() > 0) o.put("contacts", family);
        JSONArray medcheck = new JSONArray();
        for (CoreRoutes.Entity n : recordsOf(p.id)) {
            String mime = mimeOf(n);
            if (mime.equals("medcheck")) medcheck.put(core().toJson(n));
            if (mime.startsWith("medicine_")) o.put(mime, core().toJson(n));
        }
        if (medcheck.length() > 0) o.put("medcheck", medcheck);
        server.part(BookingRoutes.class).addLatestBooking(o, r.group(1));
        return StandInServer.Reply.json(o);
    }

    private boolean isExpertUid(String uid) {
        StandInServer.User u = server.users.get(uid);
        return u != null && u.roles.containsValue("outside_doctor");
    }

    /** The records (quanzi17 nodes of the core part) posted to a patient (recipient type 3), oldest first. */
    public List<CoreRoutes.Entity> recordsOf(String nid) {
        List<CoreRoutes.Entity> out = new ArrayList<>();
        Map<String, CoreRoutes.Entity> all = core().entities.get("node");
        if (all != null) {
            for (CoreRoutes.Entity n : all.values()) {
                if ("quanzi17".equals(n.first("type")) && "3".equals(n.first("field_qz_recipient_type"))
                        && nid.equals(n.first("field_qz_recipient_id"))) {
                    out.add(n);
                }
            }
        }
        out.sort((a, b) -> Integer.parseInt(a.id) - Integer.parseInt(b.id));
        return out;
    }

    /** The mime of a record's Base64 JSON attachment, or "". */
    static String mimeOf(CoreRoutes.Entity n) {
        String data = n.first("field_qz_attachment");
        if (data == null || data.isEmpty()) return "";
        try {
            return new JSONObject(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8)).optString("mime");
        } catch (Exception e) {
            return "";
        }
    }

    // ------------------------------------------------------------------ entities

    private StandInServer.Reply getEntity(Map<String, Entity> store, StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        Entity e = store.get(r.group(1));
        if (e == null) return StandInServer.Reply.error(404, "Entity " + r.group(1) + " not found");
        return StandInServer.Reply.json(render(e));
    }

    private StandInServer.Reply updatePatient(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        Entity p = record(r.group(1));
        if (p == null) return StandInServer.Reply.error(404, "患者不存在");
        if (r.form.containsKey("field_patient_name[und][0][value]") && r.form.get("field_patient_name[und][0][value]").trim().isEmpty()
                || "".equals(r.form.get("field_patient_name"))) {
            return StandInServer.Reply.error(406, "患者姓名不能为空");
        }
        apply(p, r.form);
        p.title = p.value("field_patient_name");
        mirror(p.id);
        return StandInServer.Reply.json(render(p));
    }

    private StandInServer.Reply createReport(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        String nid = r.form.get("field_bd_patient[und][0][target_id]");
        String team = r.form.get("field_bd_team[und][0][target_id]");
        if (nid == null || record(nid) == null) return StandInServer.Reply.error(406, "患者不存在");
        if (team == null || !shell().teams.containsKey(team)) return StandInServer.Reply.error(406, "团队不存在");
        Entity old = reportOf(nid);
        if (old != null) return StandInServer.Reply.error(406, "已经报到过了");
        ShellRoutes.Patient sp = shell().patient(nid);
        Entity e = new Entity(sp != null && !reports.containsKey(sp.bdId) ? sp.bdId : newId(), "team_report_info");
        e.uid = r.session.user.uid;
        apply(e, r.form);
        reports.put(e.id, e);
        mirror(nid);
        return StandInServer.Reply.json(render(e));
    }

    private StandInServer.Reply updateReport(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        Entity e = reports.get(r.group(1));
        if (e == null) return StandInServer.Reply.error(404, "报到记录不存在");
        apply(e, r.form);
        mirror(e.get("field_bd_patient", "target_id"));
        return StandInServer.Reply.json(render(e));
    }

    private StandInServer.Reply deleteReport(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        Entity e = reports.remove(r.group(1));
        if (e == null) return StandInServer.Reply.error(404, "报到记录不存在");
        mirror(e.get("field_bd_patient", "target_id"));
        return StandInServer.Reply.json(new JSONArray().put(true));
    }

    private StandInServer.Reply createContact(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        String nid = r.form.get("field_contacts_patient[und][0][target_id]");
        String uid = r.form.get("field_contacts_user[und][0][target_id]");
        if (nid == null || record(nid) == null) return StandInServer.Reply.error(406, "患者不存在");
        if (uid == null || !server.users.containsKey(uid)) return StandInServer.Reply.error(406, "联系人账号不存在");
        for (Entity c : contactsOf(nid)) {
            if (uid.equals(c.get("field_contacts_user", "target_id"))) return StandInServer.Reply.error(406, "该联系人已存在");
        }
        Entity c = new Entity(newId(), "contacts");
        c.uid = r.session.user.uid;
        apply(c, r.form);
        contacts.put(c.id, c);
        mirror(nid);
        return StandInServer.Reply.json(render(c));
    }

    // ------------------------------------------------------------------ ezyx services

    private StandInServer.Reply doctorCreate(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        Map<String, String> f = r.form;
        String teamId = str(f.get("team_id"));
        if (!shell().teams.containsKey(teamId)) return StandInServer.Reply.error(406, "团队不存在");
        if (!shell().inTeam(teamId, r.session.user.uid)) return StandInServer.Reply.error(403, "您不是该团队的医生");
        if (str(f.get("p_name")).trim().isEmpty()) return StandInServer.Reply.error(406, "必须填写患者姓名");
        if (str(f.get("p_mobile")).isEmpty() && str(f.get("c_mobile")).isEmpty()) {
            return StandInServer.Reply.error(406, "患者本人手机号或家属手机号至少填写一个");
        }
        Entity p = addPatient(teamId, f.get("p_name").trim(), "0".equals(f.get("p_gender")) ? "0" : "1", null);
        p.uid = r.session.user.uid;
        if (!str(f.get("p_mobile")).isEmpty()) addContact(p, userByMobile(f.get("p_mobile"), f.get("p_name")), "本人");
        if (!str(f.get("c_mobile")).isEmpty()) {
            String relation = str(f.get("p_relation")).isEmpty() ? "其他" : f.get("p_relation");
            addContact(p, userByMobile(f.get("c_mobile"), str(f.get("c_name"))), relation);
        }
        Entity report = addReport(p, "1");
        if (!shell().teams.get(teamId).adminUids.contains(r.session.user.uid)) {
            report.set("field_bd_attending_doctor", "target_id", r.session.user.uid);
        }
        mirror(p.id);
        return StandInServer.Reply.json(new JSONObject().put("id", p.id));
    }

    private StandInServer.Reply userCreate(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        Map<String, String> f = r.form;
        String teamId = str(f.get("team_id"));
        if (!shell().teams.containsKey(teamId)) return StandInServer.Reply.error(406, "团队不存在");
        if (str(f.get("p_name")).trim().isEmpty()) return StandInServer.Reply.error(406, "必须填写患者姓名");
        Entity p = addPatient(teamId, f.get("p_name").trim(), "0".equals(f.get("p_gender")) ? "0" : "1", null);
        p.uid = r.session.user.uid;
        addContact(p, r.session.user, str(f.get("p_relation")).isEmpty() ? "本人" : f.get("p_relation"));
        return StandInServer.Reply.json(new JSONObject().put("id", p.id));
    }

    private StandInServer.Reply agreeReport(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        Entity report = reports.get(str(r.form.get("report_id")));
        if (report == null) return StandInServer.Reply.error(404, "报到记录不存在");
        if (!shell().inTeam(report.get("field_bd_team", "target_id"), r.session.user.uid)) {
            return StandInServer.Reply.error(403, "您不是该团队的医生");
        }
        report.set("field_bd_isagree", "value", "1");
        return StandInServer.Reply.json(new JSONArray().put(true));
    }

    private StandInServer.Reply registerAccount(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        String mobile = str(r.form.get("mobile"));
        if (!mobile.matches("1\\d{10}")) return StandInServer.Reply.error(406, "手机号格式不正确");
        StandInServer.User u = userByMobile(mobile, str(r.form.get("nickname")));
        return StandInServer.Reply.json(new JSONObject().put("uid", u.uid));
    }

    // ------------------------------------------------------------------ taxonomy

    /** Terms of a vocabulary in tree order: children after their parent, down to maxDepth levels. */
    private void walk(String vid, String parent, int depth, int maxDepth, List<JSONObject> out, Map<JSONObject, Integer> depths) {
        if (depth >= maxDepth || core().terms.get(vid) == null) return;
        for (JSONObject t : core().terms.get(vid)) {
            if (t.optString("parentTermID", "0").equals(parent)) {
                out.add(t);
                depths.put(t, depth);
                walk(vid, t.optString("termID"), depth + 1, maxDepth, out, depths);
            }
        }
    }

    /**
     * Drupal's taxonomy_get_tree, which serves getTree, sorts siblings by weight and then by name
     * and gives each term format and weight as well. This stub keeps the order in which terms were
     * added to the core's list and leaves out both of those fields.
     */
    private StandInServer.Reply tree(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        String vid = str(r.form.get("vid"));
        String parent = str(r.form.get("parent")).isEmpty() ? "0" : r.form.get("parent");
        String max = str(r.form.get("maxdepth"));
        List<JSONObject> list = new ArrayList<>();
        Map<JSONObject, Integer> depths = new java.util.IdentityHashMap<>();
        walk(vid, parent, 0, max.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(max), list, depths);
        JSONArray out = new JSONArray();
        for (JSONObject t : list) {
            JSONObject o = new JSONObject();
            o.put("tid", t.optString("termID"));
            o.put("vid", vid);
            o.put("name", t.optString("termName"));
            o.put("description", t.optString("description"));
            o.put("depth", depths.get(t));
            o.put("parents", new JSONArray().put(t.optString("parentTermID", "0")));
            out.put(o);
        }
        return StandInServer.Reply.json(out);
    }

    /** Creates a term (vid, name, description, parent) or renames one (with tid). */
    private StandInServer.Reply saveTerm(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        String vid = str(r.form.get("vid"));
        String name = str(r.form.get("name")).trim();
        if (name.isEmpty()) return StandInServer.Reply.error(406, "名称不能为空");
        JSONObject t;
        if (r.form.containsKey("tid")) {
            t = termJson(r.form.get("tid"));
            if (t == null) return StandInServer.Reply.error(404, "Term " + r.form.get("tid") + " not found");
            t.put("termName", name).put("name", name);
        } else {
            if (vid.isEmpty()) return StandInServer.Reply.error(406, "vid is required");
            String parent = str(r.form.get("parent")).isEmpty() ? "0" : r.form.get("parent");
            if (!parent.equals("0") && termJson(parent) == null) return StandInServer.Reply.error(406, "上级标签不存在");
            List<JSONObject> same = core().terms.get(vid);
            if (same != null) {
                for (JSONObject old : same) {
                    if (old.optString("parentTermID").equals(parent) && old.optString("termName").equals(name)) {
                        return StandInServer.Reply.error(406, "标签已存在");
                    }
                }
            }
            t = term(String.valueOf(nextTid++), vid, name, parent);
        }
        t.put("description", str(r.form.get("description")));
        JSONObject o = new JSONObject();
        o.put("tid", t.optString("termID"));
        o.put("vid", t.optString("vid"));
        o.put("name", t.optString("termName"));
        return StandInServer.Reply.json(o);
    }

    // ------------------------------------------------------------------ time line

    /** Records posted to a patient (rtype 3, rid = nid), newest first, by tag; 10 a page. */
    private StandInServer.Reply timeLine(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied();
        boolean doctor = r.group(1).equals("doctor");
        String rid = str(r.query.get("rid"));
        String tid = str(r.query.get("tid"));
        List<CoreRoutes.Entity> list = new ArrayList<>();
        for (CoreRoutes.Entity n : recordsOf(rid)) {
            if (!tid.isEmpty() && !n.all("field_qz_tags", "value").contains(tid)) continue;
            String visibility = str(n.first("field_qz_visibility"));
            // "1": doctors only; "2": the patient side only.
            if (visibility.equals("1") && !doctor || visibility.equals("2") && doctor) continue;
            list.add(0, n);
        }
        JSONArray out = new JSONArray();
        int from = page(r) * 10;
        for (int i = from; i < list.size() && i < from + 10; i++) {
            CoreRoutes.Entity n = list.get(i);
            JSONObject o = new JSONObject();
            o.put("nid", n.id);
            o.put("uid", n.uid());
            StandInServer.User u = server.users.get(n.uid());
            o.put("username", u == null ? "" : u.mobile);
            o.put("field_nickname", u == null ? "" : u.nickname);
            o.put("field_user_avatar", CoreRoutes.avatarUrl(u));
            o.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(n.first("created")) * 1000)));
            o.put("field_qz_text", str(n.first("field_qz_text")));
            o.put("field_qz_visibility", str(n.first("field_qz_visibility")));
            o.put("field_qz_recipient_type", str(n.first("field_qz_recipient_type")));
            o.put("field_qz_recipient_id", rid);
            o.put("field_qz_attachment", str(n.first("field_qz_attachment")));
            o.put("field_qz_tags", new JSONArray(n.all("field_qz_tags", "value")));
            JSONArray images = new JSONArray();
            for (String fid : n.all("field_qz_image", "fid")) {
                if (!fileUrl(fid).isEmpty()) images.put(fileUrl(fid));
            }
            o.put("field_qz_image", images);
            o.put("field_qz_image_medium", images);
            o.put("field_qz_at", new JSONArray());
            server.part(FeedRoutes.class).counts(o, n, r.session);
            out.put(o);
        }
        return StandInServer.Reply.json(out);
    }

    /** The address of an uploaded file (core part), or "". */
    private String fileUrl(String fid) {
        CoreRoutes.StoredFile f = fid == null ? null : core().files.get(fid);
        try {
            return f == null ? "" : f.toJson().getString("uri_full");
        } catch (JSONException e) {
            return "";
        }
    }
}
