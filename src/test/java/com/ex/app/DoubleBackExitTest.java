/*
 * Checks the main window's exit guard. The first back press only shows the "再次点击退出" toast, and a
 * second press right after it finishes the window.
 */
package com.ex.app;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DoubleBackExitTest extends ShellTest {
    @Test
    public void firstBackWarnsSecondBackExits() throws Exception {
        cacheUser("13800000018", u -> shell().addDoctor(u, "1"));
        WindowsActivity main = startMain("消息");

        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
