/*
 * Checks that when a booking is marked paid on the server while its pay screen is open, tapping
 * WeChat pay is refused with a toast and no WeChat order is created.
 */
package com.ex.app.activity;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.ShellRoutes;

import static org.junit.Assert.assertEquals;

public class PayPaidBookingTest extends BookingTest {
    @Test
    public void aBookingAlreadyPaidGetsNoSecondOrder() throws Exception {
        // A one-element array lets the lambda given to cacheUser hand the patient back, since a
        // lambda may only capture effectively final locals.
        final ShellRoutes.Patient[] patient = new ShellRoutes.Patient[1];
        cacheUser("13800000028", u -> {
            patient[0] = shell().addPatient("1", "王五", "");
            patient[0].contactUids.add(u.uid);
        });
        ShellRoutes.Booking booking = shell().addBooking(patient[0].nid, "30.00");
        WindowsActivity main = startMain("我的预约");

        PayActivity pay = payScreen(main);
        // Paid meanwhile (from another phone) while the pay screen is open.
        booking.payStatus = "1";
        click(pay.findViewById(R.id.bt_wx_pay));
        waitFor("the refusal", () -> "订单已支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast()).trim()));
        assertEquals(0, shell().wxOrders.size());
    }
}
