/*
 * Shows that the Zhima form refuses a ten-character name with a toast and starts no next activity.
 */
package com.ez08.module.auth.activity;

import com.ez08.module.auth.AuthAppTest;

import org.junit.Test;

import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.name;
import static ez08.com.R.id.zhima;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Zhima verification: a name over 9 characters is refused before any page opens. */
public class ZhimaNameRefusedTest extends AuthAppTest {
    @Test
    public void overLongNameIsRefused() throws Exception {
        cacheUser("13800000105");
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, zhima);
        NameAndIdCardActivity form = next(center, NameAndIdCardActivity.class);
        // Ten characters, one over the nine the toast allows.
        type(form, name, "欧阳诸葛司马上官慕容");
        click(form, load_btn_new);
        waitToast("最多支持9个字符");
        // A null next started activity means the form never went on to the credit page.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
