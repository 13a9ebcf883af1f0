package com.ex.app.utils;

import android.text.TextUtils;

import com.ex.app.WindowsActivity;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.auth.EzAuthHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Role of the logged-in user.
 * <p>
 * WindowsActivity sets {@link #role} from the team entity once team info has loaded
 * ({@link #getRole}). Until then the role is worked out from the user alone.
 * <ul>
 * <li>doctor manager: the uid is in the team's field_team_admin_uid ("12, 34");</li>
 * <li>outside doctor: a Drupal role named outside_doctor;</li>
 * <li>doctor: a Drupal role named doctor;</li>
 * <li>patient: anyone else.</li>
 * </ul>
 * Role names are read from the user's "roles" (role id to name).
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
     * ROLE_DOCTOR or ROLE_PATIENT. Never null.
     */
    public static String getDoctorRole(EZDrupalEntity teamCell) {
        if (TextUtils.isEmpty(EzAuthHelper.getUid())) {
            return ROLE_PATIENT;
        }
        List<String> names = getRoleNames();
        if (names.contains(ROLE_OUTSIDE_DOCTOR)) {
            return ROLE_OUTSIDE_DOCTOR;
        } else if (names.contains(ROLE_DOCTOR)) {
            return ROLE_DOCTOR;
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
     * The pid of the user's doctor_profile (profile2): the "pid" of the team's doctor row
     * (WindowsActivity.doctorMapItem). "" when there is none.
     */
    public static String getPid() {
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
        Object roles = user.getFields().get("roles");
        if (roles instanceof JSONObject) {
            JSONObject obj = (JSONObject) roles;
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                names.add(obj.optString(keys.next()));
            }
        }
        return names;
    }
}
