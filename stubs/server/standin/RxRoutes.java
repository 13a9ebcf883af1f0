package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server's prescriptions and follow-up forms part ("userapi"): the medicine
 * catalogues (herbs, western drugs, patent medicines, set prescriptions with their herbs) and each
 * team's check lists and scales with their items, kept as state here. The records made from them
 * are posted as quanzi17 nodes to the core part and read back through {@link PatientRoutes}.
 * <p>
 * Routes: get_yc_list, get_west_medicine, get_zcy_medicine, get_prescription_list,
 * prescription_item_list, get_team_checklist, get_team_scale, get_check_item_list,
 * get_scale_questions_list.
 * Tests reach the state through {@code server.part(RxRoutes.class)}.
 */
public class RxRoutes {

    /** A team's check list or scale: title, description and its items (each a row of fields). */
    public static class Form {
        public final String id;
        public final String teamId;
        public final String title;
        public final String description;
        public final List<Map<String, String>> items = new ArrayList<>();

        Form(String id, String teamId, String title, String description) {
            this.id = id;
            this.teamId = teamId;
            this.title = title;
            this.description = description;
        }

        /**
         * Adds an item: type 单选 (options comma-separated) or 填空 (unit, second unit); required
         * "0" marks an item that must be answered.
         */
        public Form item(String type, String title, String options, String unit, String unitTwo, String required) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("field_checklist_item_type", type);
            row.put("field_checklist_item_title", title);
            row.put("field_checklist_item_option", options == null ? "" : options);
            row.put("field_checklist_item_unit", unit == null ? "" : unit);
            row.put("field_checklist_item_unit_two", unitTwo == null ? "" : unitTwo);
            row.put("field_checklist_item_description", "1");
            row.put("field_checklist_item_required", required);
            items.add(row);
            return this;
        }

        /** Adds a scale question: type 单选 (options comma-separated), 填空 or 标题; required "0" as above. */
        public Form question(String type, String title, String options, String required) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("field_scale_item_type", type);
            row.put("field_scale_item_title", title);
            row.put("field_scale_item_options", options == null ? "" : options);
            row.put("field_scale_item_description", "1");
            row.put("field_scale_item_required", required);
            items.add(row);
            return this;
        }
    }

    /** Catalogue rows by id: herbs (field_yc_*), western drugs (field_xy_*), patent medicines (field_zcy_*). */
    public final Map<String, Map<String, String>> herbs = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> westMedicines = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> zcyMedicines = new LinkedHashMap<>();
    /** Set prescriptions by id: field_psp_name and the herbs (rows of field_yc_name, field_yc_volume, ...). */
    public final Map<String, Form> prescriptions = new LinkedHashMap<>();
    public final Map<String, Form> checklists = new LinkedHashMap<>();
    public final Map<String, Form> scales = new LinkedHashMap<>();
    private int nextId = 7000;

    public RxRoutes(StandInServer s) {
        s.parts.put(RxRoutes.class, this);
        s.route("GET", "/get_yc_list", r -> sync(() -> catalogue(herbs, "field_yc_id", r)));
        s.route("GET", "/get_west_medicine", r -> sync(() -> catalogue(westMedicines, "field_xy_id", r)));
        s.route("GET", "/get_zcy_medicine", r -> sync(() -> catalogue(zcyMedicines, "field_zcy_id", r)));
        s.route("GET", "/get_prescription_list", r -> sync(() -> prescriptionList()));
        s.route("GET", "/prescription_item_list", r -> sync(() -> prescriptionItems(r.query.get("field_psp_id"))));
        s.route("GET", "/get_team_checklist", r -> sync(() -> list(checklists, "checklist", r.query.get("teamid"))));
        s.route("GET", "/get_team_scale", r -> sync(() -> list(scales, "scale", r.query.get("teamid"))));
        s.route("GET", "/get_check_item_list", r -> sync(() -> items(checklists, r.query.get("field_checklist_id"))));
        s.route("GET", "/get_scale_questions_list", r -> sync(() -> items(scales, r.query.get("field_scale_id"))));
    }

    /** Adds a catalogue row; fields go in pairs of name and value (e.g. "field_zcy_name", "六味地黄丸"). */
    public synchronized Map<String, String> addMedicine(Map<String, Map<String, String>> catalogue, String idName,
                                                         String... fields) {
        Map<String, String> row = new LinkedHashMap<>();
        String id = String.valueOf(nextId++);
        row.put("id", id);
        row.put(idName, id);
        for (int i = 0; i + 1 < fields.length; i += 2) row.put(fields[i], fields[i + 1]);
        catalogue.put(id, row);
        return row;
    }

    public synchronized Form addPrescription(String name) {
        Form f = new Form(String.valueOf(nextId++), "", name, "");
        prescriptions.put(f.id, f);
        return f;
    }

    public synchronized Form addChecklist(String teamId, String title, String description) {
        Form f = new Form(String.valueOf(nextId++), teamId, title, description);
        checklists.put(f.id, f);
        return f;
    }

    public synchronized Form addScale(String teamId, String title, String description) {
        Form f = new Form(String.valueOf(nextId++), teamId, title, description);
        scales.put(f.id, f);
        return f;
    }

    private interface Body {
        StandInServer.Reply get() throws Exception;
    }

    private synchronized StandInServer.Reply sync(Body b) {
        try {
            return b.get();
        } catch (Exception e) {
            return StandInServer.Reply.error(500, e.toString());
        }
    }

    private StandInServer.Reply list(Map<String, Form> forms, String kind, String teamId) throws Exception {
        if (teamId == null || teamId.isEmpty()) return StandInServer.Reply.error(400, "缺少团队");
        JSONArray out = new JSONArray();
        for (Form f : forms.values()) {
            if (!f.teamId.equals(teamId)) continue;
            JSONObject o = new JSONObject();
            o.put("field_" + kind + "_title", f.title);
            o.put("field_" + kind + "_id", f.id);
            o.put("field_" + kind + "_description", f.description);
            out.put(o);
        }
        return StandInServer.Reply.json(out);
    }

    private StandInServer.Reply catalogue(Map<String, Map<String, String>> rows, String idName,
                                          StandInServer.Request r) throws Exception {
        if (r.session == null) return StandInServer.Reply.error(403, "未登录");
        JSONArray out = new JSONArray();
        String page = r.query.get("page");
        if (page == null || page.isEmpty() || "0".equals(page)) {
            for (Map<String, String> row : rows.values()) out.put(new JSONObject(row));
        }
        return StandInServer.Reply.json(out);
    }

    private StandInServer.Reply prescriptionList() throws Exception {
        JSONArray out = new JSONArray();
        for (Form f : prescriptions.values()) {
            out.put(new JSONObject().put("field_psp_id", f.id).put("field_psp_name", f.title));
        }
        return StandInServer.Reply.json(out);
    }

    private StandInServer.Reply prescriptionItems(String id) throws Exception {
        Form f = id == null ? null : prescriptions.get(id);
        if (f == null) return StandInServer.Reply.error(404, "成方不存在");
        JSONArray out = new JSONArray();
        for (Map<String, String> row : f.items) out.put(new JSONObject(row));
        return StandInServer.Reply.json(out);
    }

    private StandInServer.Reply items(Map<String, Form> forms, String id) throws Exception {
        Form f = id == null ? null : forms.get(id);
        if (f == null) return StandInServer.Reply.error(404, forms == scales ? "量表不存在" : "检查单不存在");
        JSONArray out = new JSONArray();
        for (Map<String, String> row : f.items) out.put(new JSONObject(row));
        return StandInServer.Reply.json(out);
    }
}
