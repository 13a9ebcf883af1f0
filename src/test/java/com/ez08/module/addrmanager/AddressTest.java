/*
 * Logs in a cached user, fills every field of the new-address form and saves. It then checks the
 * node saved on the server and the row the list shows once it is resumed. The save counts as done
 * when the edit screen finishes, and the server node is matched to the list row by its id.
 */
package com.ez08.module.addrmanager;

import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import standin.CoreRoutes;
import standin.StandInServer;

import static ez08.com.R.id.address;
import static ez08.com.R.id.listview;
import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.mobile;
import static ez08.com.R.id.position_text;
import static ez08.com.R.id.receiver;
import static org.junit.Assert.assertEquals;

/** Addresses: a new address saved from the list (AddrListActivity, NewAddrActivity) is kept and listed. */
public class AddressTest extends AddrAppTest {
    @Test
    public void newAddressIsSavedAndListed() throws Exception {
        StandInServer.User user = cacheUser("13800000081").user;
        restartApp();
        ActivityController<AddrListActivity> list = addressList();
        click(list.get(), load_btn_new);
        NewAddrActivity edit = next(list.get(), NewAddrActivity.class);
        type(edit, receiver, "王芳");
        type(edit, mobile, "13900001111");
        type(edit, position_text, "北京市海淀区");
        type(edit, address, "中关村大街1号");
        click(edit, load_btn_new);
        waitFor("the save", edit::isFinishing);
        CoreRoutes.Entity saved = null;
        // Scans every node on the server and keeps the last one whose type field is address_info.
        for (CoreRoutes.Entity e : server.part(CoreRoutes.class).entities.get("node").values()) {
            if ("address_info".equals(e.fields.get("type"))) saved = e;
        }
        // The address node belongs to the cached user, and its title holds the receiver's name.
        assertEquals(user.uid, saved.uid());
        assertEquals("王芳", saved.fields.get("title"));
        // The test relies on pausing and resuming the list to make it load the addresses again.
        list.pause().resume();
        final ListView rows = (ListView) list.get().findViewById(listview);
        waitFor("the address listed", () -> rows.getAdapter().getCount() == 1);
        // Each list row is an AddrRecordM1. Its nid is the server node id, and its field_ai_*
        // fields carry the typed address, area and mobile.
        AddrRecordM1 row = (AddrRecordM1) rows.getAdapter().getItem(0);
        assertEquals(saved.id, row.nid);
        assertEquals("中关村大街1号", row.field_ai_address);
        assertEquals("北京市海淀区", row.field_ai_area);
        assertEquals("13900001111", row.field_ai_mobile);
    }
}
