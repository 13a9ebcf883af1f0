/*
 * Edits a stored address from the list and checks that it is saved on the same server node rather
 * than as a new one. The edit screen opens filled from the row; the address is retyped and saved,
 * and the screen finishes once the save is done. The node then holds the new address, and the list
 * shows it after it resumes.
 */
package com.ez08.module.addrmanager;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import standin.CoreRoutes;
import standin.StandInServer;

import static ez08.com.R.id.address;
import static ez08.com.R.id.alter;
import static ez08.com.R.id.listview;
import static ez08.com.R.id.load_btn_new;
import static ez08.com.R.id.receiver;
import static org.junit.Assert.assertEquals;

/** Addresses: a row's edit opens it in NewAddrActivity, the change is saved on the same node and listed. */
public class AddressEditTest extends AddrAppTest {
    @Test
    public void editedAddressIsSavedInPlace() throws Exception {
        StandInServer.User user = cacheUser("13800000084").user;
        CoreRoutes.Entity home = storedAddress(user.uid, "韩梅梅", "漕溪北路88号");
        restartApp();
        ActivityController<AddrListActivity> list = addressList();
        final ListView rows = (ListView) list.get().findViewById(listview);
        waitFor("the address listed", () -> rows.getAdapter().getCount() == 1);
        // The row's alter button starts NewAddrActivity, which next picks up.
        rows.getAdapter().getView(0, null, rows).findViewById(alter).performClick();
        NewAddrActivity edit = next(list.get(), NewAddrActivity.class);
        assertEquals("韩梅梅", ((android.widget.TextView) edit.findViewById(receiver)).getText().toString());
        type(edit, address, "天钥桥路100号");
        click(edit, load_btn_new);
        waitFor("the save", edit::isFinishing);
        // home reads the server's entity, which now holds the typed address.
        assertEquals("天钥桥路100号", home.first("field_ai_address"));
        // Still one node, so the edit did not add a second address.
        assertEquals(1, server.part(CoreRoutes.class).entities.get("node").size());
        // Pausing and resuming the list makes it reload, and the row then shows the new address.
        list.pause().resume();
        waitFor("the change listed", () -> "天钥桥路100号".equals(((AddrRecordM1) rows.getAdapter().getItem(0)).field_ai_address));
    }
}
