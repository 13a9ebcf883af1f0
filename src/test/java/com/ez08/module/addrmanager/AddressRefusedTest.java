/*
 * Drives the new-address form twice with one required field empty each time, and waits for the
 * refusal toast after each tap of save. The same form is reused, so the second try fills the
 * receiver and clears the mobile typed in the first. Afterwards the form must still be open and
 * the server must hold no node entities at all.
 */
package com.ez08.module.addrmanager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import standin.CoreRoutes;

import static ez08.com.R.id.address;
import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.mobile;
import static ez08.com.R.id.position_text;
import static ez08.com.R.id.receiver;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Addresses: a new address without a receiver's name, then without a phone, is refused and not saved. */
public class AddressRefusedTest extends AddrAppTest {
    @Test
    public void missingNameOrPhoneIsRefused() throws Exception {
        cacheUser("13800000083");
        restartApp();
        ActivityController<AddrListActivity> list = addressList();
        click(list.get(), load_btn_new);
        NewAddrActivity edit = next(list.get(), NewAddrActivity.class);
        type(edit, mobile, "13900001111");
        type(edit, position_text, "北京市海淀区");
        type(edit, address, "中关村大街1号");
        click(edit, load_btn_new);
        waitToast("请填写收件人");
        type(edit, receiver, "王芳");
        type(edit, mobile, "");
        click(edit, load_btn_new);
        waitToast("请填写联系方式");
        // The pause and the trivially true wait give any late save request time to reach the
        // server before it is checked.
        Thread.sleep(300);
        waitFor("idle", () -> true);
        assertFalse(edit.isFinishing());
        assertNull(server.part(CoreRoutes.class).entities.get("node"));
    }
}
