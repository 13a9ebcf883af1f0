package com.ex.app.utils;

import android.text.TextUtils;

import com.ex.app.WindowsActivity;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.auth.EzAuthHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Role of the logged-in user.
 * <p>
 * WindowsActivity sets {@link #role} from the team entity once team info has loaded
 * ({@link #getRole}). Until then the role is worked out from the user alone.
 * <ul>
 * <li>doctor manager: the uid is in the team's field_team_admin_uid ("12, 34"), or the user has a
 * Drupal role named doctor_manager / 医生管理员 / 管理员;</li>
 * <li>outside doctor: a Drupal role named outside_doctor / 院外医生 / 外院医生;</li>
 * <li>doctor: a Drupal role named doctor / 医生;</li>
 * <li>patient: anyone else.</li>
 * </ul>
 * Role names are read from the user's "roles" (role id to name) and "user_roles" fields; case,
 * spaces and hyphens are ignored.
 */
public class UserUtil {

    public static final String ROLE_PATIENT = "patient";
    public static final String ROLE_DOCTOR = "doctor";
    public static final String ROLE_OUTSIDE_DOCTOR = "outside_doctor";
    public static final String ROLE_DOCTOR_MANAGER = "doctor_manager";

    /** The role for the current team; null until WindowsActivity has loaded the team. */
    public static String role;

    /**
     * Role of the logged-in user in the given team (team may be null): manager if the uid is one of
     * the team admins, otherwise {@link #getDoctorRole}.
     */
    public static String getRole(EZDrupalEntity teamCell) {
        String uid = EzAuthHelper.getUid();
        if (TextUtils.isEmpty(uid)) {
            return ROLE_PATIENT;
        }
        if (teamCell != null) {
            Object admins = teamCell.getSingleFieldValue("field_team_admin_uid");
            if (admins != null) {
                for (String s : admins.toString().split(",")) {
                    if (uid.equals(s.trim())) {
                        return ROLE_DOCTOR_MANAGER;
                    }
                }
            }
        }
        return getDoctorRole(teamCell);
    }

    /**
     * Role from the user's own Drupal roles, without the team-admin check: ROLE_OUTSIDE_DOCTOR,
     * ROLE_DOCTOR, ROLE_DOCTOR_MANAGER (a manager role only) or ROLE_PATIENT. Never null.
     */
    public static String getDoctorRole(EZDrupalEntity teamCell) {
        if (TextUtils.isEmpty(EzAuthHelper.getUid())) {
            return ROLE_PATIENT;
        }
        boolean doctor = false;
        boolean outside = false;
        boolean manager = false;
        for (String name : getRoleNames()) {
            String n = name.trim().toLowerCase().replace(' ', '_').replace('-', '_');
            if (n.equals("outside_doctor") || n.equals("院外医生") || n.equals("外院医生")) {
                outside = true;
            } else if (n.equals("doctor_manager") || n.equals("医生管理员") || n.equals("管理员")) {
                manager = true;
            } else if (n.equals("doctor") || n.equals("医生")) {
                doctor = true;
            }
        }
        if (outside) {
            return ROLE_OUTSIDE_DOCTOR;
        } else if (doctor) {
            return ROLE_DOCTOR;
        } else if (manager) {
            return ROLE_DOCTOR_MANAGER;
        }
        return ROLE_PATIENT;
    }

    /**
     * The current role: the team role once known, else the one from the user's roles.
     */
    public static String getCurrentRole() {
        if (role != null) {
            return role;
        }
        return getRole(WindowsActivity.teamCell);
    }

    public static boolean isDoctorLogin() {
        return ROLE_DOCTOR.equals(getCurrentRole());
    }

    public static boolean isDoctorManager() {
        return ROLE_DOCTOR_MANAGER.equals(getCurrentRole());
    }

    public static boolean isOutsideDoctor() {
        return ROLE_OUTSIDE_DOCTOR.equals(getCurrentRole());
    }

    public static boolean isPatientLogin() {
        return !TextUtils.isEmpty(EzAuthHelper.getUid()) && ROLE_PATIENT.equals(getCurrentRole());
    }

    /**
     * The pid of the user's doctor_profile (profile2), read from the "pids" of the user's JSON
     * ({"doctor_profile":"12"}, as an object or as a JSON string); else the "pid" of the team's
     * doctor row (WindowsActivity.doctorMapItem). "" when there is none.
     */
    public static String getPid() {
        EzDrupalUser user = EzAuthHelper.getEZDrupalUser();
        if (user != null && user.getJson() != null) {
            try {
                Object pids = new JSONObject(user.getJson()).opt("pids");
                JSONObject obj = null;
                if (pids instanceof JSONObject) {
                    obj = (JSONObject) pids;
                } else if (pids instanceof String && ((String) pids).trim().startsWith("{")) {
                    obj = new JSONObject((String) pids);
                }
                if (obj != null && !TextUtils.isEmpty(obj.optString("doctor_profile"))) {
                    return obj.optString("doctor_profile");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (WindowsActivity.doctorMapItem != null) {
            Object pid = WindowsActivity.doctorMapItem.getMap().get("pid");
            if (pid != null) {
                return pid.toString();
            }
        }
        return "";
    }

    private static List<String> getRoleNames() {
        List<String> names = new ArrayList<>();
        EzDrupalUser user = EzAuthHelper.getEZDrupalUser();
        if (user == null) {
            return names;
        }
        addNames(names, user.getFields().get("roles"));
        addNames(names, user.getFields().get("user_roles"));
        return names;
    }

    private static void addNames(List<String> names, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                names.add(obj.optString(keys.next()));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                names.add(array.optString(i));
            }
        } else if (value instanceof Map) {
            for (Object o : ((Map<?, ?>) value).values()) {
                addNames(names, o);
            }
        } else if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                addNames(names, o);
            }
        } else {
            names.add(value.toString());
        }
    }
}
