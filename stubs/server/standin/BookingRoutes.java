package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the server side of the visit bookings (no published server exists here): creating
 * a booking (POST entity_patient_vist_subscribe; its edits and pay state go through the PUT of
 * {@link ShellRoutes}, which keeps the bookings), the booking lists of a team, an outside doctor and
 * a patient (getservicelist), one booking with its doctors (getserviceinfo), and the patient's
 * latest booking, which {@link PatientRoutes} adds to the patient's pack (entity_patient_info_pack). Every answer is computed from the bookings, patients, doctors and teams the
 * other parts keep.
 */
public class BookingRoutes {
    private final StandInServer server;

    public BookingRoutes(StandInServer s) {
        server = s;
        s.parts.put(BookingRoutes.class, this);
        s.route("POST", "/entity_patient_vist_subscribe", r -> create(r));
        s.route("GET", "/getservicelist", r -> list(r));
        s.route("GET", "/getserviceinfo", r -> info(r));
    }

    ShellRoutes shell() {
        return server.part(ShellRoutes.class);
    }

    private static Reply denied() {
        return Reply.error(403, "Access denied for user anonymous");
    }

    /** The bookings of a patient, oldest first. */
    public List<ShellRoutes.Booking> bookingsOf(String nid) {
        List<ShellRoutes.Booking> out = new ArrayList<>();
        synchronized (shell()) {
            for (ShellRoutes.Booking b : shell().bookings.values()) {
                if (b.patientNid.equals(nid)) out.add(b);
            }
        }
        return out;
    }

    private Reply create(Request r) throws JSONException {
        if (r.session == null) return denied();
        String nid = ShellRoutes.Booking.first(r.form, "field_fzyy_patient");
        if (shell().patient(nid) == null) return Reply.error(406, "患者不存在");
        String refusal = ShellRoutes.Booking.refusal(r.form, true, server.users);
        if (refusal != null) return Reply.error(406, refusal);
        ShellRoutes.Booking b;
        // Stored whole: no one sees the booking before its fields are set.
        synchronized (shell()) {
            b = shell().addBooking(nid, "0");
            b.creatorUid = r.session.user.uid;
            b.apply(r.form);
        }
        return Reply.json(new JSONObject().put("id", b.id).put("type", "patient_vist_subscribe"));
    }

    /**
     * A patient's bookings (patientnid), an outside doctor's (uid, with pay_status), or else those
     * of the patients of the user's teams; by date. One page holds them all.
     */
    private Reply list(Request r) throws JSONException {
        if (r.session == null) return denied();
        JSONArray out = new JSONArray();
        String page = r.query.get("page");
        if (page != null && !page.isEmpty() && !page.equals("0")) return Reply.json(out);
        String nid = r.query.get("patientnid");
        String uid = r.query.get("uid");
        String pay = r.query.get("pay_status");
        List<ShellRoutes.Booking> found = new ArrayList<>();
        synchronized (shell()) {
            for (ShellRoutes.Booking b : shell().bookings.values()) {
                ShellRoutes.Patient p = shell().patient(b.patientNid);
                if (p == null) continue;
                if (nid != null) {
                    if (!nid.equals(b.patientNid)) continue;
                } else if (uid != null) {
                    if (!b.doctorUids.contains(uid) || pay != null && !pay.equals(b.payStatus)) continue;
                } else if (!shell().inTeam(p.teamId, r.session.user.uid)) {
                    continue;
                }
                found.add(b);
            }
        }
        found.sort((a, b) -> a.date.compareTo(b.date));
        for (ShellRoutes.Booking b : found) {
            ShellRoutes.Patient p = shell().patient(b.patientNid);
            JSONObject o = new JSONObject();
            o.put("Id", b.id);
            o.put("id", b.id);
            o.put("field_patient_nid", b.patientNid);
            o.put("field_patient_name", p.name);
            o.put("field_fzyy_date", b.date);
            o.put("field_fzyy_time", b.time);
            o.put("field_fzyy_service_type", b.serviceType);
            o.put("field_fzyy_money", b.money);
            o.put("field_fzyy_pay_status", b.payStatus);
            o.put("field_fzyy_group_chatid", b.groupChatId);
            o.put("field_doctor_name", doctorNames(b));
            String manager = b.managerUid.isEmpty() ? b.creatorUid : b.managerUid;
            o.put("field_manager_uid", manager);
            o.put("field_manager_name", server.nickname(manager));
            o.put("field_manager_avator", "");
            out.put(o);
        }
        return Reply.json(out);
    }

    private String doctorNames(ShellRoutes.Booking b) {
        List<String> names = new ArrayList<>();
        for (String uid : b.doctorUids) names.add(server.nickname(uid));
        return String.join(",", names);
    }

    private ShellRoutes.Booking booking(String id) {
        synchronized (shell()) {
            return id == null ? null : shell().bookings.get(id);
        }
    }

    /** One row per doctor of the booking, each with the booking's fields. */
    private Reply info(Request r) throws JSONException {
        if (r.session == null) return denied();
        ShellRoutes.Booking b = booking(r.query.get("serviceid"));
        if (b == null) return Reply.error(404, "预约不存在");
        JSONArray out = new JSONArray();
        List<String> doctors = new ArrayList<>(b.doctorUids);
        if (doctors.isEmpty()) doctors.add("");
        for (String uid : doctors) {
            JSONObject o = new JSONObject();
            o.put("id", b.id);
            o.put("field_fzyy_id", b.id);
            o.put("field_doctor_uid", uid);
            o.put("field_doctor_name", server.nickname(uid));
            o.put("field_fzyy_doctor", String.join(",", b.doctorUids));
            o.put("field_fzyy_date", b.date);
            // A booking made with a clock time in its date has no period.
            if (!b.time.isEmpty()) o.put("field_fzyy_time", b.time);
            o.put("field_fzyy_remark", b.remark);
            o.put("field_fzyy_service_type", b.serviceType);
            o.put("field_fzyy_money", b.money);
            o.put("field_fzyy_pay_status", b.payStatus);
            o.put("field_fzyy_group_chatid", b.groupChatId);
            o.put("field_fzyy_checklists", String.join(",", b.checklistIds));
            o.put("field_fzyy_scals", String.join(",", b.scaleIds));
            out.put(o);
        }
        return Reply.json(out);
    }

    /** Ids as a Drupal reference field: {"und":[{"target_id":id}]}, or [] when empty. */
    private static Object refs(List<String> ids) throws JSONException {
        if (ids.isEmpty()) return new JSONArray();
        JSONArray items = new JSONArray();
        for (String id : ids) items.put(new JSONObject().put("target_id", id));
        return new JSONObject().put("und", items);
    }

    /** Adds the patient's latest booking, if any, to the patient's pack as patient_vist_subscribe. */
    void addLatestBooking(JSONObject o, String patientNid) throws JSONException {
        List<ShellRoutes.Booking> mine = bookingsOf(patientNid);
        if (!mine.isEmpty()) {
            ShellRoutes.Booking b = mine.get(mine.size() - 1);
            JSONObject v = new JSONObject();
            v.put("id", b.id);
            v.put("field_fzyy_id", b.id);
            v.put("field_fzyy_date", b.date);
            v.put("field_fzyy_time", b.time);
            v.put("field_fzyy_service_type", b.serviceType);
            v.put("field_fzyy_remark", b.remark);
            v.put("field_fzyy_doctor_nickname", doctorNames(b));
            v.put("field_doctor_uid", b.doctorUids.isEmpty() ? "" : b.doctorUids.get(0));
            v.put("field_fzyy_checklists", refs(b.checklistIds));
            v.put("field_fzyy_scals", refs(b.scaleIds));
            o.put("patient_vist_subscribe", v);
        }
    }
}
