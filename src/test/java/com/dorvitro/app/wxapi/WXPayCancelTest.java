/*
 * Checks a cancelled WeChat payment that reaches WXPayEntryActivity as errCode -2. It must show
 * the "取消支付" toast and leave the booking's payStatus at "0". It must also send no visit-subscribe
 * request to the server and keep the pay screen open.
 */
package com.dorvitro.app.wxapi;

import android.content.Intent;

import com.ex.app.WindowsActivity;
import com.ex.app.activity.BookingTest;
import com.ex.app.activity.PayActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.ShellRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WXPayCancelTest extends BookingTest {
    @Test
    public void cancelledPaymentLeavesTheBookingUnpaid() throws Exception {
        // This is a one-element array so that the lambda given to cacheUser can hand back the
        // patient it creates, since a lambda cannot assign to a local variable.
        final ShellRoutes.Patient[] patient = new ShellRoutes.Patient[1];
        cacheUser("13800000030", u -> {
            patient[0] = shell().addPatient("1", "王五", "");
            patient[0].contactUids.add(u.uid);
        });
        // The booking belongs to the patient whose contact list holds the logged-in user.
        ShellRoutes.Booking booking = shell().addBooking(patient[0].nid, "30.00");
        WindowsActivity main = startMain("我的预约");
        PayActivity pay = payScreen(main);

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app(), WXPayEntryActivity.class)).setup().get();
        PayResp resp = new PayResp();
        // In the WeChat SDK, -2 is the code for a payment the user cancelled.
        resp.errCode = -2;
        entry.onResp(resp);

        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertEquals("0", booking.payStatus);
        // The server's log is the failure message, so an unexpected request is shown when this
        // fails.
        assertFalse(server.log.toString(), server.log.toString().contains("entity_patient_vist_subscribe"));
        assertFalse(pay.isFinishing());
    }
}
