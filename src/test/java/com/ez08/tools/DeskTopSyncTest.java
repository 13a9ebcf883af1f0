/*
 * Round-trips the user's desktop layout. Uploading stores the local file on the server as a
 * number, a caret and the file text. Downloading a value saved elsewhere and writing it back
 * replaces the local file with only the part after the caret.
 */
package com.ez08.tools;

import com.ez08.CoreTest;
import com.ez08.module.auth.EzAuthHelper;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DeskTopSyncTest extends CoreTest {
    @Test
    public void uploadsTheLocalDesktopAndTakesTheServersBack() throws Exception {
        StandInServer.Session session = loggedIn("13800000084");
        File file = new File(app().getFilesDir(), "User_" + session.user.uid + "_config.txt");
        // With the file removed first, whatever exists afterwards was written during this run.
        file.delete();
        final AtomicReference<Object> put = new AtomicReference<>();
        DeskTopUtils.updateLocalData(app(), into(put));
        waitFor("upload", () -> put.get() != null);
        String stored = core().keyValues.get(session.user.uid + "/desktop");
        String local = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.matches("\\d+\\^.*"));
        // For a stored value like 1700000000^[...], indexOf('^') + 1 skips the prefix and leaves
        // the JSON, which must equal the trimmed local text.
        assertEquals(local.trim(), stored.substring(stored.indexOf('^') + 1));

        // another phone saved its desktop; after login this one takes it
        String other = "[{\"style\":\"EzAutoTextView\",\"title\":\"随访\",\"nid\":\"9\"}]";
        core().keyValues.put(session.user.uid + "/desktop", "1700000000^" + other);
        final AtomicReference<Object> got = new AtomicReference<>();
        EzAuthHelper.getDestop(into(got));
        waitFor("download", () -> got.get() != null);
        final AtomicReference<Object> saved = new AtomicReference<>();
        // getDestop hands back the whole stored string, so putLocalData must drop the numeric
        // prefix for the file to equal other alone.
        DeskTopUtils.putLocalData(app(), (String) got.get(), into(saved));
        waitFor("saved", () -> saved.get() != null);
        assertEquals(other, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
