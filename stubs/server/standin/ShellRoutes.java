package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the server side of the app's shell and main window (no published server exists
 * here): the teams with their config and admins, the teams' doctors, the patients on the home page
 * (a patient's record (bd), attending doctor and the users holding the patient as a contact), the
 * home page ads, and the WeChat pay orders of visit bookings with the bookings' pay state. Every
 * answer is computed from this state and the request. Other parts build on the teams, doctors and
 * patients kept here; tests reach them through {@code server.part(ShellRoutes.class)}.
 */
public class ShellRoutes {

    /** A team; its config fields are sent as plain strings, as WindowsActivity reads them. */
    public static class Team {
        public final String id;
        public String title;
        public final List<String> adminUids = new CopyOnWriteArrayList<>();
        public final Map<String, String> config = new LinkedHashMap<>();

        Team(String id, String title) {
            this.id = id;
            this.title = title;
            config.put("field_team_groupchat_id", "");
            config.put("field_team_doctor_groupchat_id", "");
            config.put("field_teamconfig_allergy_vid", "");
            config.put("field_teamconfig_history_vid", "");
            config.put("field_teamconfig_contact_vid", "");
            config.put("field_teamconfig_diagnose_vid", "");
            config.put("field_teamconfig_hide_chinesemed", "1");
            config.put("field_teamconfig_hide_patient", "0");
            config.put("field_teamconfig_hide_diagnose", "1");
            config.put("field_teamconfig_article_type", "");
            config.put("field_hot_search_vid", "");
        }
    }

    /** A doctor of a team, with the visit counts the doctor cells read. */
    public static class Doctor {
        public final StandInServer.User user;
        public final String teamId;
        public final String pid;
        public String describe = "";
        public String skill = "";
        /** "sun_am" .. "sat_night" → visit count. */
        public final Map<String, String> visitnum = new LinkedHashMap<>();
        /** The profile's field_doctor_patients (bd ids) on his home page; null until he first sets it, when the home page shows the team's patients. */
        public volatile List<String> homeBdIds;

        Doctor(StandInServer.User user, String teamId, String pid) {
            this.user = user;
            this.teamId = teamId;
            this.pid = pid;
            for (String day : new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"}) {
                for (String part : new String[]{"am", "pm", "night"}) {
                    visitnum.put(day + "_" + part, "0");
                }
            }
        }
    }

    /** A patient with the record (bd) that ties the patient to a team and attending doctor. */
    public static class Patient {
        public final String nid;
        public final String bdId;
        public final String teamId;
        public String name;
        public String avatar = "";
        /** The patient's own user, or "" for a patient without an account. */
        public String userUid = "";
        public String doctorUid = "";
        /** Users who hold this patient in their contacts (family members, the patient). */
        public final List<String> contactUids = new CopyOnWriteArrayList<>();

        Patient(String nid, String bdId, String teamId, String name) {
            this.nid = nid;
            this.bdId = bdId;
            this.teamId = teamId;
            this.name = name;
        }
    }

    /** A home page ad; distinction "1" shows to doctors, "2" to patients, "" to everyone. */
    public static class Ad {
        public final String id;
        public final String title;
        public final String image;
        public final String distinction;

        Ad(String id, String title, String image, String distinction) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.distinction = distinction;
        }
    }

    /**
     * A visit booking (patient_vist_subscribe): a consultation the team arranges or a follow-up
     * visit, with its pay state. {@link BookingRoutes} creates, lists and shows them.
     */
    public static class Booking {
        public final String id;
        public final String patientNid;
        /** The price in yuan, e.g. "30.00" ("0" when free). */
        public volatile String money;
        public volatile String payStatus = "0";
        public volatile String title = "";
        /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" as the app sends it. */
        public volatile String date = "";
        /** "0" 上午, "1" 下午, "2" 晚上, or "" when the date carries a clock time. */
        public volatile String time = "";
        /** "0" 门诊, "1" 图文, "2" 语音, "3" 视频. */
        public volatile String serviceType = "0";
        public volatile String remark = "";
        public volatile String managerUid = "";
        public volatile String groupChatId = "";
        public volatile String creatorUid = "";
        public final List<String> doctorUids = new CopyOnWriteArrayList<>();
        public final List<String> scaleIds = new CopyOnWriteArrayList<>();
        public final List<String> checklistIds = new CopyOnWriteArrayList<>();

        Booking(String id, String patientNid, String money) {
            this.id = id;
            this.patientNid = patientNid;
            this.money = money;
        }

        /**
         * Applies a Drupal submit form as the app sends it: a field given (plain or as
         * field[und][i][column] items) replaces the stored value; an absent one is kept.
         */
        public synchronized void apply(Map<String, String> form) {
            // The lists first: a reader who sees a new value of the fields below sees the new lists.
            replace(doctorUids, form, "field_fzyy_doctor");
            replace(scaleIds, form, "field_fzyy_scals");
            replace(checklistIds, form, "field_fzyy_checklists");
            if (form.containsKey("title")) title = form.get("title");
            if (has(form, "field_fzyy_date")) date = first(form, "field_fzyy_date");
            if (has(form, "field_fzyy_time")) time = first(form, "field_fzyy_time");
            if (has(form, "field_fzyy_service_type")) serviceType = first(form, "field_fzyy_service_type");
            if (has(form, "field_fzyy_remark")) remark = first(form, "field_fzyy_remark");
            if (has(form, "field_fzyy_money")) money = first(form, "field_fzyy_money");
            if (has(form, "field_fzyy_pay_status")) payStatus = first(form, "field_fzyy_pay_status");
            if (has(form, "field_fzyy_group_chatid")) groupChatId = first(form, "field_fzyy_group_chatid");
            if (has(form, "field_fzyy_doctor_manager")) managerUid = first(form, "field_fzyy_doctor_manager");
        }

        private static void replace(List<String> list, Map<String, String> form, String field) {
            if (!has(form, field)) return;
            list.clear();
            for (String v : values(form, field)) {
                if (!v.isEmpty() && !list.contains(v)) list.add(v);
            }
        }

        static boolean has(Map<String, String> form, String field) {
            for (String k : form.keySet()) {
                if (k.equals(field) || k.startsWith(field + "[")) return true;
            }
            return false;
        }

        /** The field's values in item order: field[und][i][column] items, or the plain value. */
        static List<String> values(Map<String, String> form, String field) {
            java.util.TreeMap<Integer, String> items = new java.util.TreeMap<>();
            java.util.regex.Pattern item = java.util.regex.Pattern.compile(
                    java.util.regex.Pattern.quote(field) + "\\[und\\]\\[(\\d+)\\]\\[\\w+\\]");
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, String> e : form.entrySet()) {
                java.util.regex.Matcher m = item.matcher(e.getKey());
                if (m.matches()) items.put(Integer.valueOf(m.group(1)), e.getValue());
                else if (e.getKey().equals(field)) out.add(e.getValue());
            }
            out.addAll(items.values());
            return out;
        }

        /**
         * Why the form may not be stored (a new booking needs a date and a doctor; an edit may not
         * clear them), or null. Doctors must be users of the server.
         */
        static String refusal(Map<String, String> form, boolean creating, Map<String, StandInServer.User> users) {
            if ((creating || has(form, "field_fzyy_date")) && first(form, "field_fzyy_date").isEmpty()) return "请选择日期";
            if (creating || has(form, "field_fzyy_doctor")) {
                List<String> doctors = values(form, "field_fzyy_doctor");
                doctors.remove("");
                if (doctors.isEmpty()) return "请选择医生";
                for (String uid : doctors) {
                    if (!users.containsKey(uid.trim())) return "医生不存在";
                }
            }
            if (has(form, "field_fzyy_service_type") && !first(form, "field_fzyy_service_type").matches("[0-3]")) return "服务类型有误";
            if (has(form, "field_fzyy_money") && !first(form, "field_fzyy_money").matches("\\d+(\\.\\d{1,2})?")) return "费用有误";
            return null;
        }

        static String first(Map<String, String> form, String field) {
            List<String> v = values(form, field);
            return v.isEmpty() ? "" : v.get(0).trim();
        }

        /** The price in fen, as WeChat takes it. */
        public long fee() {
            return Math.round(Double.parseDouble(money) * 100);
        }
    }

    /** A WeChat prepay order made for a booking. */
    public static class WxOrder {
        public final String prepayId;
        public final String outTradeNo;
        public final long totalFee;
        public final String uid;

        WxOrder(String prepayId, String outTradeNo, long totalFee, String uid) {
            this.prepayId = prepayId;
            this.outTradeNo = outTradeNo;
            this.totalFee = totalFee;
            this.uid = uid;
        }
    }

    /** The WeChat app id and merchant id this server's orders are made for. */
    public String wxAppId = "YOUR_WX_APP_ID";
    public String wxPartnerId = "1900000109";

    private final StandInServer server;
    public final Map<String, Team> teams = new LinkedHashMap<>();
    public final List<Doctor> doctors = new CopyOnWriteArrayList<>();
    public final List<Patient> patients = new CopyOnWriteArrayList<>();
    public final List<Ad> ads = new CopyOnWriteArrayList<>();
    public final Map<String, Booking> bookings = new LinkedHashMap<>();
    public final List<WxOrder> wxOrders = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(100);

    public ShellRoutes(StandInServer s) {
        server = s;
        s.parts.put(ShellRoutes.class, this);
        // The team the app's session_data names (session_teamid 1).
        teams.put("1", new Team("1", "医疗团队"));
        s.route("GET", "/get_team_list", r -> teamList(r));
        s.route("GET", "/team_doctor_member_list", r -> doctorList(r));
        s.route("GET", "/get_doctor_team_config", r -> doctorTeamConfig(r));
        s.route("GET", "/doctor_home_patient", r -> homePatients(r));
        s.route("GET", "/patient_contacts_all", r -> contactPatients(r));
        s.route("GET", "/ads", r -> ads(r));
        s.route("POST", "/zfborder/get_wx_orderinfo", r -> wxOrderInfo(r));
        s.route("PUT", "/entity_patient_vist_subscribe/(\\w+)", r -> updateBooking(r));
    }

    /** Makes the user a doctor of the team (Drupal role "doctor"). */
    public Doctor addDoctor(StandInServer.User user, String teamId) {
        user.roles.put("4", "doctor");
        Doctor d = new Doctor(user, teamId, String.valueOf(nextId.getAndIncrement()));
        doctors.add(d);
        return d;
    }

    /** Makes the user an outside doctor (Drupal role "outside_doctor") of the team. */
    public Doctor addOutsideDoctor(StandInServer.User user, String teamId) {
        user.roles.put("5", "outside_doctor");
        Doctor d = new Doctor(user, teamId, String.valueOf(nextId.getAndIncrement()));
        doctors.add(d);
        return d;
    }

    /** A patient record in the team, attended by the doctor (uid or ""). */
    public Patient addPatient(String teamId, String name, String doctorUid) {
        Patient p = new Patient(String.valueOf(nextId.getAndIncrement()), String.valueOf(nextId.getAndIncrement()), teamId, name);
        p.doctorUid = doctorUid == null ? "" : doctorUid;
        patients.add(p);
        return p;
    }

    public Ad addAd(String title, String image, String distinction) {
        Ad ad = new Ad(String.valueOf(nextId.getAndIncrement()), title, image, distinction);
        ads.add(ad);
        return ad;
    }

    public synchronized Booking addBooking(String patientNid, String money) {
        Booking b = new Booking(String.valueOf(nextId.getAndIncrement()), patientNid, money);
        bookings.put(b.id, b);
        return b;
    }

    /** The patient with this record nid, or null. */
    public Patient patient(String nid) {
        for (Patient p : patients) {
            if (p.nid.equals(nid)) return p;
        }
        return null;
    }

    /** Whether the user is an admin or a doctor of the team. */
    public boolean inTeam(String teamId, String uid) {
        Team t = teams.get(teamId);
        if (t == null) return false;
        if (t.adminUids.contains(uid)) return true;
        for (Doctor d : doctors) {
            if (d.teamId.equals(teamId) && d.user.uid.equals(uid)) return true;
        }
        return false;
    }

    private static Reply denied() {
        return Reply.error(403, "Access denied for user anonymous");
    }

    private Reply teamList(Request r) throws JSONException {
        if (r.session == null) return denied();
        JSONArray out = new JSONArray();
        Team team = teams.get(r.query.get("teamid"));
        if (team != null) {
            // One row per admin (field_team_admin is that admin's name); the team itself and its
            // config on each. A team without admins still gives one row.
            List<String> names = new ArrayList<>();
            for (String uid : team.adminUids) {
                StandInServer.User u = server.users.get(uid);
                names.add(u == null ? "" : u.nickname);
            }
            if (names.isEmpty()) names.add("");
            for (String name : names) {
                JSONObject o = new JSONObject();
                o.put("id", team.id);
                o.put("title", team.title);
                o.put("field_team_name", team.title);
                for (Map.Entry<String, String> e : team.config.entrySet()) o.put(e.getKey(), e.getValue());
                o.put("field_team_admin", name);
                o.put("field_team_admin_uid", String.join(", ", team.adminUids));
                out.put(o);
            }
        }
        return Reply.json(out);
    }

    private JSONObject doctorRow(Doctor d) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", d.user.uid);
        o.put("pid", d.pid);
        o.put("field_doctor_uid", d.user.uid);
        o.put("field_doctor_name", d.user.nickname);
        o.put("field_nickname", d.user.nickname);
        o.put("field_doctor_phone", d.user.mobile);
        o.put("field_doctor_avator", "");
        o.put("field_doctor_describe", d.describe);
        o.put("field_doctor_skill", d.skill);
        o.put("field_team_id", d.teamId);
        for (Map.Entry<String, String> e : d.visitnum.entrySet()) {
            o.put("field_doctor_" + e.getKey().replace("_", "_visitnum_"), e.getValue());
        }
        return o;
    }

    /** Doctors of a team (teamid "" means any team), of one user if uid is given. */
    private Reply doctorList(Request r) throws JSONException {
        if (r.session == null) return denied();
        String teamId = r.query.getOrDefault("teamid", "");
        String uid = r.query.getOrDefault("uid", "");
        JSONArray out = new JSONArray();
        for (Doctor d : doctors) {
            if ((teamId.isEmpty() || teamId.equals(d.teamId)) && (uid.isEmpty() || uid.equals(d.user.uid))) {
                out.put(doctorRow(d));
            }
        }
        return Reply.json(out);
    }

    /** The doctor's place in the team: a row per group of the team (tid, name, its description or else its name), each with the team's chats. */
    private Reply doctorTeamConfig(Request r) throws JSONException {
        if (r.session == null) return denied();
        String teamId = r.query.getOrDefault("team_id", "");
        String uid = r.query.getOrDefault("doctor_uid", "");
        JSONArray out = new JSONArray();
        Team team = teams.get(teamId);
        for (Doctor d : doctors) {
            if (team == null || !team.id.equals(d.teamId) || !uid.equals(d.user.uid)) continue;
            String root = team.config.get("field_team_group_tid");
            for (JSONObject group : server.part(TeamRoutes.class).groups(root == null ? "" : root)) {
                JSONObject o = new JSONObject();
                o.put("tid", group.optString("termID"));
                o.put("name", group.optString("termName"));
                o.put("id", d.pid);
                o.put("field_doctor_uid", uid);
                o.put("field_description", group.optString("description").isEmpty() ? group.optString("termName") : group.optString("description"));
                o.put("field_doctor_group_id", team.config.get("field_team_doctor_groupchat_id"));
                o.put("field_groupchat_id", team.config.get("field_team_groupchat_id"));
                out.put(o);
            }
        }
        return Reply.json(out);
    }

    /**
     * Patients on a doctor's home page: those of the doctor's teams that his profile holds (all of
     * them before he first chooses), or only those the doctor attends when doctor_uid is given. The rows carry no keys of a home tile (type, style, ...).
     */
    private Reply homePatients(Request r) throws JSONException {
        if (r.session == null) return denied();
        String uid = r.query.getOrDefault("uid", "");
        String doctorUid = r.query.getOrDefault("doctor_uid", "");
        List<String> myTeams = new ArrayList<>();
        List<String> chosen = null;
        for (Doctor d : doctors) {
            if (!d.user.uid.equals(uid)) continue;
            myTeams.add(d.teamId);
            if (d.homeBdIds != null) chosen = d.homeBdIds;
        }
        for (Team t : teams.values()) {
            if (t.adminUids.contains(uid)) myTeams.add(t.id);
        }
        JSONArray out = new JSONArray();
        for (Patient p : patients) {
            if (myTeams.contains(p.teamId) && (doctorUid.isEmpty() || doctorUid.equals(p.doctorUid)) && (chosen == null || chosen.contains(p.bdId))) {
                JSONObject o = new JSONObject();
                o.put("id", p.bdId);
                o.put("field_bd_id", p.bdId);
                o.put("field_patient_user", p.userUid);
                o.put("field_patient_nid", p.nid);
                o.put("field_patient_name", p.name);
                o.put("field_patient_avator", p.avatar);
                out.put(o);
            }
        }
        return Reply.json(out);
    }

    /** The patients a user holds as contacts (the user's own record and family members'). */
    private Reply contactPatients(Request r) throws JSONException {
        if (r.session == null) return denied();
        String uid = r.query.getOrDefault("uid", "");
        JSONArray out = new JSONArray();
        for (Patient p : patients) {
            if (p.contactUids.contains(uid)) {
                JSONObject o = new JSONObject();
                o.put("field_contacts_uid", uid);
                o.put("field_bd_id", p.bdId);
                o.put("field_patient_nid", p.nid);
                o.put("field_patient_name", p.name);
                o.put("field_patient_avator", p.avatar);
                out.put(o);
            }
        }
        return Reply.json(out);
    }

    private Reply ads(Request r) throws JSONException {
        if (r.session == null) return denied();
        String distinction = r.query.getOrDefault("ads_distinction", "");
        JSONArray out = new JSONArray();
        for (Ad ad : ads) {
            if (distinction.isEmpty() || ad.distinction.isEmpty() || ad.distinction.equals(distinction)) {
                JSONObject o = new JSONObject();
                o.put("id", ad.id);
                o.put("title", ad.title);
                o.put("image", ad.image);
                out.put(o);
            }
        }
        return Reply.json(out);
    }

    /**
     * WeChat's payment request for a booking: out_trade_no is the booking id, total_fee its price
     * in fen. A paid booking or a wrong fee is refused.
     */
    private synchronized Reply wxOrderInfo(Request r) throws JSONException {
        if (r.session == null) return denied();
        Booking b = bookings.get(r.form.get("out_trade_no"));
        if (b == null) {
            return Reply.error(404, "订单不存在");
        }
        if ("1".equals(b.payStatus)) {
            return Reply.error(406, "订单已支付");
        }
        long fee;
        try {
            fee = Long.parseLong(r.form.getOrDefault("total_fee", ""));
        } catch (NumberFormatException e) {
            return Reply.error(406, "支付金额有误");
        }
        if (fee != b.fee()) {
            return Reply.error(406, "支付金额有误");
        }
        WxOrder order = new WxOrder("wx" + UUID.randomUUID().toString().replace("-", ""), b.id, fee, r.session.user.uid);
        wxOrders.add(order);
        JSONObject o = new JSONObject();
        o.put("appid", wxAppId);
        o.put("partnerid", wxPartnerId);
        o.put("prepayid", order.prepayId);
        o.put("package", "Sign=WXPay");
        o.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.put("sign", md5(wxAppId + order.prepayId + fee));
        return Reply.json(o);
    }

    /** Records a booking's changes (its pay state, or an edit of the booking) as the app sends them. */
    private synchronized Reply updateBooking(Request r) throws JSONException {
        if (r.session == null) return denied();
        Booking b = bookings.get(r.group(1));
        if (b == null) {
            return Reply.error(404, "Entity " + r.group(1) + " not found");
        }
        String refusal = Booking.refusal(r.form, false, server.users);
        if (refusal != null) return Reply.error(406, refusal);
        b.apply(r.form);
        JSONObject o = new JSONObject();
        o.put("id", b.id);
        o.put("type", "patient_vist_subscribe");
        o.put("field_patient_nid", b.patientNid);
        o.put("field_fzyy_money", b.money);
        o.put("field_fzyy_pay_status", b.payStatus);
        return Reply.json(o);
    }

    private static String md5(String s) {
        try {
            return PushServer.md5(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
