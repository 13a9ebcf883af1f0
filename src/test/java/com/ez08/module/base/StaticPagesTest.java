/*
 * Opens three info pages from a logged-in user's main window through ControllerHelper, one
 * controller key at a time. For each page it checks the activity class that was started and that
 * the first content view's text begins with the expected page name.
 */
package com.ez08.module.base;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ex.app.WindowsActivity;
import com.ez08.CoreTest;
import com.ez08.activity.ControllerHelper;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StaticPagesTest extends CoreTest {
    @Test
    public void controllerKeysOpenTheInfoPages() throws Exception {
        loggedIn("13800000087");
        WindowsActivity main = mainWindow();
        // Each row holds the controller key, the activity class that next must see started, and
        // the page name used in the expected opening text.
        for (Object[] p : new Object[][]{{"base_about", AboutActivity.class, "关于"},
                {"auth_privacy", PrivacyActivity.class, "隐私协议"}, {"auth_use_contract", UseContractActivity.class, "使用协议"}}) {
            ControllerHelper.startActivity(main, new Intent(), (String) p[0]);
            @SuppressWarnings("unchecked")
            Activity shown = next(main, (Class<Activity>) p[1]);
            android.view.ViewGroup content = (android.view.ViewGroup) shown.findViewById(android.R.id.content);
            String text = ((TextView) content.getChildAt(0)).getText().toString();
            // The actual text is passed as the assertion message, so a mismatch shows what the
            // page really said.
            assertTrue(text, text.startsWith("这是一个" + p[2] + "界面"));
        }
    }
}
