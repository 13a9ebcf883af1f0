/*
 * Checks a successful WeChat payment, errCode 0 delivered to WXPayEntryActivity. The booking must
 * become paid ("1"), both the pay screen and the entry activity must close, and a "支付完成" toast
 * must show. Each change is awaited with waitFor, because the result reaches the booking through
 * the server.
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

import static org.junit.Assert.assertTrue;

public class WXPayResultTest extends BookingTest {
    @Test
    public void paidResultMarksTheBookingPaidAndClosesThePayScreen() throws Exception {
        final ShellRoutes.Patient[] patient = new ShellRoutes.Patient[1];
        cacheUser("13800000029", u -> {
            patient[0] = shell().addPatient("1", "王五", "");
            patient[0].contactUids.add(u.uid);
        });
        final ShellRoutes.Booking booking = shell().addBooking(patient[0].nid, "30.00");
        WindowsActivity main = startMain("我的预约");
        final PayActivity pay = payScreen(main);

        // WeChat reports the payment to the app's entry activity.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app(), WXPayEntryActivity.class)).setup().get();
        PayResp resp = new PayResp();
        // 0 is the WeChat SDK's success code, and prepayId names the order being reported.
        resp.errCode = 0;
        resp.prepayId = "wx1";
        entry.onResp(resp);

        // Checking right after onResp would still see "0": the server's answer arrives on the main
        // looper, which waitFor runs until the status turns "1".
        waitFor("the booking to be paid", () -> "1".equals(booking.payStatus));
        waitFor("the pay screen to close", pay::isFinishing);
        // The entry activity is checked at once, while the pay screen's close had to be awaited
        // above.
        assertTrue(entry.isFinishing());
        waitFor("the message", () -> "支付完成".equals(ShadowToast.getTextOfLatestToast()));
    }
}
