package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the server side of the team's groups (no published server exists here): a team's
 * patient groups are terms of the groups vocabulary under the team's root term, whose tid the team
 * keeps in field_team_group_tid (on the teams of {@link ShellRoutes}). Its admins set that root
 * (PUT entity_team/{id} with field_team_group_tid) and delete groups (DELETE
 * entity_taxonomy_term/{tid}); the terms themselves are the core's, made and renamed through the
 * patients' part. Other updates of a team are passed on.
 */
public class TeamRoutes {

    private final StandInServer server;

    public TeamRoutes(StandInServer s) {
        server = s;
        s.parts.put(TeamRoutes.class, this);
        s.route("PUT", "/entity_team/(\\w+)", r -> updateTeam(r));
        s.route("DELETE", "/entity_taxonomy_term/(\\w+)", r -> deleteTerm(r));
    }

    ShellRoutes shell() {
        return server.part(ShellRoutes.class);
    }

    CoreRoutes core() {
        return server.part(CoreRoutes.class);
    }

    private static Reply denied(Request r) {
        return Reply.error(403, "Access denied for user " + (r.session == null ? "anonymous" : r.session.user.uid));
    }

    /** A field of the form as a plain value or as the Drupal form names it. */
    private static String field(Request r, String name) {
        String v = r.form.get(name);
        if (v == null) v = r.form.get(name + "[und][0][value]");
        if (v == null) v = r.form.get(name + "[und][0][tid]");
        return v;
    }

    /** Sets the root of the team's groups; any other update of the team goes to the other parts. */
    private Reply updateTeam(Request r) throws JSONException {
        String tid = field(r, "field_team_group_tid");
        if (tid == null) return null;
        ShellRoutes.Team team = shell().teams.get(r.group(1));
        if (team == null) return Reply.error(404, "team " + r.group(1) + " not found");
        if (r.session == null || !team.adminUids.contains(r.session.user.uid)) return denied(r);
        if (term(tid) == null) return Reply.error(406, "分组 " + tid + " 不存在");
        team.config.put("field_team_group_tid", tid);
        JSONObject o = new JSONObject();
        o.put("id", team.id);
        o.put("title", team.title);
        for (Map.Entry<String, String> e : team.config.entrySet()) o.put(e.getKey(), e.getValue());
        return Reply.json(o);
    }

    /**
     * Deletes a term with the terms under it. Only an admin of a team whose group root holds the
     * term may delete it, and not the root itself.
     */
    private Reply deleteTerm(Request r) throws JSONException {
        if (r.session == null) return denied(r);
        String tid = r.group(1);
        JSONObject t = term(tid);
        if (t == null) return Reply.error(404, "Term " + tid + " not found");
        boolean allowed = false;
        for (ShellRoutes.Team team : shell().teams.values()) {
            String root = team.config.get("field_team_group_tid");
            if (root != null && !root.equals(tid) && under(t, root) && team.adminUids.contains(r.session.user.uid)) {
                allowed = true;
            }
        }
        if (!allowed) return denied(r);
        remove(tid);
        return Reply.json(new JSONArray().put(true));
    }

    /** Whether the term lies (at any depth) under the term root. */
    private boolean under(JSONObject t, String root) {
        for (int i = 0; t != null && i < 64; i++) {
            String parent = t.optString("parentTermID", "0");
            if (parent.equals(root)) return true;
            t = term(parent);
        }
        return false;
    }

    private void remove(String tid) {
        for (List<JSONObject> list : core().terms.values()) {
            for (JSONObject t : list) {
                if (t.optString("parentTermID").equals(tid)) remove(t.optString("termID"));
            }
            list.removeIf(t -> t.optString("termID").equals(tid));
        }
    }

    /** A term by tid from any vocabulary, or null. */
    public JSONObject term(String tid) {
        for (List<JSONObject> list : core().terms.values()) {
            for (JSONObject t : list) {
                if (t.optString("termID").equals(tid)) return t;
            }
        }
        return null;
    }

    /** The terms right under the term (a team's groups under its root), in order. */
    public List<JSONObject> groups(String root) {
        List<JSONObject> groups = new java.util.ArrayList<>();
        for (List<JSONObject> list : core().terms.values()) {
            for (JSONObject t : list) {
                if (t.optString("parentTermID").equals(root)) groups.add(t);
            }
        }
        return groups;
    }

    /** The names of the terms right under the term, in order. */
    public List<String> groupNames(String root) {
        List<String> names = new java.util.ArrayList<>();
        for (JSONObject t : groups(root)) names.add(t.optString("termName"));
        return names;
    }
}
