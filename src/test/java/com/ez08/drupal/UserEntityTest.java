/*
 * Reads the logged-in user through EzUserManager: an empty uid names the current user, and a
 * repeat read is served from the cache. An update made by uid changes the server's user, and a
 * later read by uid returns the new nickname.
 */
package com.ez08.drupal;

import com.ez08.CoreTest;

import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UserEntityTest extends CoreTest {
    @Test
    public void readsOwnUserCachedThenUpdatesIt() throws Exception {
        StandInServer.Session session = loggedIn("13800000013");
        // Logging in already fetches the user, so the count is taken only after that fetch appears
        // in the log.
        waitFor("start", () -> server.log.contains("GET /user/" + session.user.uid));
        int before = Collections.frequency(server.log, "GET /user/" + session.user.uid);
        final AtomicReference<Object> read = new AtomicReference<>();
        // Returns null and fetches; the user comes through the callback.
        assertNull(EzUserManager.getUserInfo("", "user", -1, into(read)));
        waitFor("user", () -> read.get() != null);
        assertEquals("用户0013", ((EzDrupalUser) read.get()).getNickName());
        assertEquals("用户0013", EzUserManager.getUserInfo("", "user", -1, into(new AtomicReference<>())).getNickName());
        // Only the first of the two reads went to the server: if login made one GET, the count
        // ends at two.
        assertEquals(before + 1, Collections.frequency(server.log, "GET /user/" + session.user.uid));

        EzDrupalUser edit = new EzDrupalUser();
        edit.setFields(Collections.<String, Object>singletonMap("field_nickname", "王医生"));
        edit.setId(session.user.uid);
        final AtomicReference<Object> updated = new AtomicReference<>();
        EzUserManager.updateUserInfo(null, edit, null, into(updated));
        waitFor("update", () -> updated.get() != null);
        // The server's user now carries the new nickname.
        assertEquals("王医生", session.user.nickname);

        final AtomicReference<Object> again = new AtomicReference<>();
        EzUserManager.getUserInfo(session.user.uid, "user", 0, into(again));
        waitFor("user again", () -> again.get() != null);
        assertEquals("王医生", ((EzDrupalUser) again.get()).getNickName());
    }
}
