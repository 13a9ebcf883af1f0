/*
 * The manager's 会诊安排 tile lists the bookings of team 1's patients only. Each row is an ItemService
 * showing the date without seconds and the service type as text, plus the pay state when a fee is
 * unpaid.
 */
package com.ex.app.activity;

import android.view.View;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BookingTeamListTest extends BookingTest {
    @Test
    public void managerSeesTheBookingsOfHisTeamsPatients() throws Exception {
        manager("13800000303");
        StandInServer.User liu = server.addUser("13800000313", "刘专家");
        shell().addOutsideDoctor(liu, "1");
        storeBooking(shell().addPatient("1", "冯六", "").nid, "2030-01-02 09:30:00", "0", "0", liu);
        storeBooking(shell().addPatient("1", "冯七", "").nid, "2030-01-03 14:00:00", "3", "50", liu);
        // A team-2 patient whose booking must stay off the list.
        storeBooking(shell().addPatient("2", "外队", "").nid, "2030-01-04 10:00:00", "0", "0", liu);
        WindowsActivity main = startMain("会诊安排");

        tile(main, "会诊安排").performClick();
        final ServiceListActivity list = next(main, ServiceListActivity.class);
        final View root = list.getWindow().getDecorView();
        waitFor("the team's bookings", () -> find(root, "冯六") != null && find(root, "冯七") != null);
        assertEquals("会诊日程安排", text(list, R.id.toolbar_title));
        assertNull(find(root, "外队"));
        // The booking was stored as "2030-01-02 09:30:00", and the row drops the seconds.
        assertEquals("2030-01-02 09:30", text(row(root, "冯六"), R.id.txt_date));
        assertEquals("门诊", text(row(root, "冯六"), R.id.txt_service_type));
        assertEquals("视频", text(row(root, "冯七"), R.id.txt_service_type));
        // A fee of "50" leaves the pay status at "0" in storeBooking, which this row shows as
        // 患者未支付.
        assertEquals("患者未支付", text(row(root, "冯七"), R.id.bt_next));
    }

    /**
     * Climbs from the name's view to its ItemService row, so fields are read from that patient's
     * row only. A name outside any ItemService makes the climb fail at the top of the tree.
     */
    private static View row(View root, String patient) {
        View v = find(root, patient);
        while (!(v instanceof com.ex.app.view.ItemService)) v = (View) v.getParent();
        return v;
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
