/*
 * Turns remote logging on at level 2 and checks the upload. An error is uploaded as one ez_log
 * entity with its message, tag, level, OS and owner, while an info call is not uploaded.
 */
package com.ez08.tools;

import com.ez08.CoreTest;

import org.junit.Test;

import java.util.Map;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class RemoteLogTest extends CoreTest {
    @Test
    public void switchedOnLogUploadsErrorsAndInfoAtItsLevel() throws Exception {
        StandInServer.Session session = loggedIn("13800000085");
        EZLOG.setREMOTEDEBUG(true);
        EZLOG.setREMOTEDEBUGLEVEL("2");
        // Both calls pass true as the first argument, so only their level separates the stored
        // error from the dropped info.
        EZLOG.i(true, "Pay", "info below the level");
        EZLOG.e(true, "Pay", "订单提交失败");
        waitFor("log entry", () -> core().entities.get("ez_log") != null && !core().entities.get("ez_log").isEmpty());
        // The pause lets a late upload of the info entry arrive before the size must be one.
        Thread.sleep(300);
        Map<String, CoreRoutes.Entity> logs = core().entities.get("ez_log");
        assertEquals(1, logs.size());
        CoreRoutes.Entity log = logs.values().iterator().next();
        assertEquals("ez_log", log.first("type"));
        assertEquals("订单提交失败", log.first("field_ezl_msg"));
        assertEquals("EZLOG:Pay", log.first("field_ezl_tag"));
        assertEquals("2", log.first("field_ezl_level"));
        assertEquals("Android", log.first("field_ezl_os"));
        assertEquals(session.user.uid, log.uid());
    }
}
