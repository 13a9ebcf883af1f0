/*
 * A patient user who is a contact of 冯八 opens 我的预约 and sees only that patient's booking, marked
 * unpaid, while another patient's booking stays out. Tapping 去支付 then starts PayActivity with the
 * booking id and its fee.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.view.View;

import com.ex.app.WindowsActivity;

import org.junit.Test;

import standin.ShellRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BookingPatientListTest extends BookingTest {
    @Test
    public void patientSeesHisBookingsAndGoesToPayOne() throws Exception {
        // A one-element array lets the lambda hand the patient out, since a lambda can only
        // capture effectively final locals.
        final ShellRoutes.Patient[] mine = new ShellRoutes.Patient[1];
        cacheUser("13800000304", u -> {
            mine[0] = shell().addPatient("1", "冯八", "");
            mine[0].contactUids.add(u.uid);
        });
        StandInServer.User liu = server.addUser("13800000314", "刘专家");
        shell().addOutsideDoctor(liu, "1");
        // storeBooking sets the pay status to "0" unless the money string is exactly "0", so
        // "30.00" makes this booking unpaid.
        ShellRoutes.Booking b = storeBooking(mine[0].nid, "2030-02-02 09:30:00", "1", "30.00", liu);
        storeBooking(shell().addPatient("1", "别家", "").nid, "2030-02-03 09:30:00", "0", "0", liu);
        WindowsActivity main = startMain("我的预约");

        tile(main, "我的预约").performClick();
        final ServiceListActivity list = next(main, ServiceListActivity.class);
        final View root = list.getWindow().getDecorView();
        waitFor("the patient's booking", () -> find(root, "冯八") != null);
        assertNull(find(root, "别家"));
        assertEquals("服务列表", text(list, com.ex.app.R.id.toolbar_title));
        assertNotNull(find(root, "（未支付）"));
        click(root, "去支付");
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(b.id, pay.getStringExtra("orderId"));
        // "30.00" arrives as the double 30.0; the 0 is only the fallback if the extra is missing.
        assertEquals(30.0, pay.getDoubleExtra("finaltotalprice", 0), 0.001);
    }
}
