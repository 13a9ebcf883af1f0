/*
 * Runs the same create, read, update and delete round as for nodes, but for profiles through
 * EzProfileManager and the entity_profile2 resource. The server stores the profile under profile2
 * with the session's user as owner. A first getProfileInfo returns null and answers through the
 * callback; a second returns the cached profile with its type while the log still shows one GET.
 * The update sends only the changed field by id, and delete removes the entity from the server.
 */
package com.ez08.drupal;

import com.ez08.CoreTest;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ProfileCrudTest extends CoreTest {
    @Test
    public void createReadUpdateDeleteProfile() throws Exception {
        StandInServer.Session session = loggedIn("13800000014");
        EzDrupalProfile profile = new EzDrupalProfile();
        Map<String, Object> fields = new HashMap<>();
        fields.put("type", "doctor_profile");
        fields.put("field_doctor_title", "主治医师");
        profile.setFields(fields);
        final AtomicReference<Object> created = new AtomicReference<>();
        EzProfileManager.createProfile("entity_profile2", profile, null, into(created));
        waitFor("create", () -> created.get() != null);
        String pid = ((EzDrupalProfile) created.get()).getID();
        // The client addresses profiles as entity_profile2; the server keeps them under profile2.
        assertEquals("主治医师", core().entity("profile2", pid).first("field_doctor_title"));
        assertEquals(session.user.uid, core().entity("profile2", pid).uid());

        final AtomicReference<Object> read = new AtomicReference<>();
        assertNull(EzProfileManager.getProfileInfo(pid, "entity_profile2", -1, into(read)));
        waitFor("read", () -> read.get() != null);
        assertEquals("主治医师", ((EzDrupalProfile) read.get()).getSingleFieldValue("field_doctor_title"));
        // This read returns the profile directly; its type comes from the type field set at
        // creation.
        assertEquals("doctor_profile", EzProfileManager.getProfileInfo(pid, "entity_profile2", -1,
                into(new AtomicReference<>())).getType());
        // A single GET in the log shows the second read was served from the cache.
        assertEquals(1, Collections.frequency(server.log, "GET /entity_profile2/" + pid));

        EzDrupalProfile edit = new EzDrupalProfile();
        // Only the changed field and the id go out; the type is not sent again.
        edit.setFields(Collections.<String, Object>singletonMap("field_doctor_title", "副主任医师"));
        edit.setId(pid);
        final AtomicReference<Object> updated = new AtomicReference<>();
        EzProfileManager.updateProfileInfo("entity_profile2", edit, null, into(updated));
        waitFor("update", () -> updated.get() != null);
        assertEquals("副主任医师", core().entity("profile2", pid).first("field_doctor_title"));

        final AtomicReference<Object> deleted = new AtomicReference<>();
        EzProfileManager.deleteProfileInfo("entity_profile2", pid, into(deleted));
        waitFor("delete", () -> deleted.get() != null);
        assertNull(core().entity("profile2", pid));
    }
}
