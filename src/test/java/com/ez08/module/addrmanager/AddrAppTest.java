package com.ez08.module.addrmanager;

import android.content.Intent;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.activity.PersonCenterActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import standin.CoreRoutes;

import static ez08.com.R.id.addr_manager;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the address tests share: the address list opened from the personal centre, a stored address. */
public abstract class AddrAppTest extends AuthAppTest {

    /** The address list of the cached user, opened from the account centre (the main window's 个人中心 tile). */
    protected ActivityController<AddrListActivity> addressList() throws Exception {
        PersonCenterActivity center = accountCentre();
        click(center, addr_manager);
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(AddrListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddrListActivity.class, intent).setup();
    }

    /** An address the user saved earlier, as the server keeps it. */
    protected CoreRoutes.Entity storedAddress(String uid, String receiver, String address) {
        Map<String, String> form = new HashMap<>();
        form.put("type", "address_info");
        form.put("title", receiver);
        form.put("field_ai_mobile", "13900002222");
        form.put("field_ai_area", "上海市徐汇区");
        form.put("field_ai_address", address);
        return server.part(CoreRoutes.class).put("node", uid, form);
    }
}
