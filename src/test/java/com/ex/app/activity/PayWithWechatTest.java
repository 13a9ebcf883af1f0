/*
 * Drives the pay screen for a 30.00 booking: it shows the amount, asks the server for one WeChat
 * order keyed by the booking, and, with WeChat not installed, leaves the booking unpaid and the
 * screen open.
 */
package com.ex.app.activity;

import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.ShellRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PayWithWechatTest extends BookingTest {
    @Test
    public void payAsksTheServerForTheWechatOrderAndWithoutWechatTheBookingStaysUnpaid() throws Exception {
        final ShellRoutes.Patient[] patient = new ShellRoutes.Patient[1];
        cacheUser("13800000027", u -> {
            patient[0] = shell().addPatient("1", "王五", "");
            patient[0].contactUids.add(u.uid);
        });
        ShellRoutes.Booking booking = shell().addBooking(patient[0].nid, "30.00");
        WindowsActivity main = startMain("我的预约");

        PayActivity pay = payScreen(main);
        assertEquals("￥30.00", ((TextView) pay.findViewById(R.id.txt_pay_money)).getText().toString());

        click(pay.findViewById(R.id.bt_wx_pay));
        waitFor("the WeChat order", () -> shell().wxOrders.size() == 1);
        assertEquals(booking.id, shell().wxOrders.get(0).outTradeNo);
        // The booking's "30.00" reaches the order in cents: 30.00 × 100 = 3000.
        assertEquals(3000, shell().wxOrders.get(0).totalFee);
        waitFor("the SDK to refuse without WeChat", () -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // A payStatus still at "0" and a screen that is not finishing show that the refused SDK
        // call marked nothing paid.
        assertEquals("0", booking.payStatus);
        assertFalse(pay.isFinishing());
    }
}
