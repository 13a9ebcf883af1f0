/*
 * Seeds two addresses for a cached user, restarts the app and opens the address list from the
 * personal centre. Tapping a row's focus image makes that address the user's default, stored as
 * its node id, and marks only that row as selected. Tapping a row's delete removes the node from
 * the server and the row from the list.
 */
package com.ez08.module.addrmanager;

import android.view.View;
import android.widget.ListView;

import com.ez08.module.auth.EzAuthHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import standin.CoreRoutes;
import standin.StandInServer;

import static ez08.com.R.id.delete;
import static ez08.com.R.id.fouces_img;
import static ez08.com.R.id.listview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Addresses: a row set as default becomes the user's address and is marked; a deleted row leaves. */
public class AddressDefaultDeleteTest extends AddrAppTest {
    @Test
    public void defaultIsMarkedAndDeletedRowLeaves() throws Exception {
        StandInServer.User user = cacheUser("13800000082").user;
        CoreRoutes.Entity home = storedAddress(user.uid, "李雷", "漕溪北路88号");
        CoreRoutes.Entity office = storedAddress(user.uid, "李雷", "虹桥路1号");
        // Restarting after seeding makes the list load both addresses from the server.
        restartApp();
        ActivityController<AddrListActivity> list = addressList();
        final ListView rows = (ListView) list.get().findViewById(listview);
        // Rows fill in the background, so the test polls for the count.
        waitFor("two addresses listed", () -> rows.getAdapter().getCount() == 2);

        // The list keeps storage order, so row 1 is the office address and row 0 the home address.
        row(rows, 1).findViewById(fouces_img).performClick();
        waitFor("the default stored", () -> office.id.equals(EzAuthHelper.getEZDrupalUser().getAddress()));
        assertTrue(row(rows, 1).findViewById(fouces_img).isSelected());
        assertFalse(row(rows, 0).findViewById(fouces_img).isSelected());

        row(rows, 0).findViewById(delete).performClick();
        waitFor("the row gone", () -> rows.getAdapter().getCount() == 1);
        assertNull(server.part(CoreRoutes.class).entity("node", home.id));
        // The one row left is the office address, the default.
        assertEquals(office.id, ((AddrRecordM1) rows.getAdapter().getItem(0)).nid);
    }

    /**
     * The adapter builds a fresh view for the position, so the selected mark reflects its current
     * data.
     */
    private View row(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }
}
