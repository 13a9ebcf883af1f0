/*
 * Checks that the user's own QR code makes a round trip. The test decodes the bitmap shown on the
 * code screen with the ZXing reader. It then hands that text back to the account centre as the
 * scan screen's result. The account centre must start the user's home activity with an action map
 * that holds the user's uid.
 */
package com.ez08.module.auth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.activity.CodeScanActivity;
import com.ez08.module.auth.activity.PersonCenterActivity;
import com.ez08.module.auth.activity.QrCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import standin.StandInServer;

import static ez08.com.R.id.qcode;
import static ez08.com.R.id.qrcode;
import static ez08.com.R.id.scan;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My QR code shows the user's home action; scanning that code (CodeScanActivity's result) opens it. */
public class QrCodeScanTest extends AuthAppTest {
    @Test
    public void scannedOwnCodeOpensUserHome() throws Exception {
        StandInServer.User user = cacheUser("13800000090").user;
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, qrcode);
        QrCodeActivity code = next(center, QrCodeActivity.class);
        // The image is read straight from the ImageView's bitmap drawable; the cast fails if the
        // view holds another kind of drawable.
        Bitmap image = ((BitmapDrawable) ((ImageView) code.findViewById(qcode)).getDrawable()).getBitmap();
        // RGBLuminanceSource takes one ARGB int per pixel, row after row, so the array is width
        // times height and the stride equals the width.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // decode throws if it finds no QR code in the bitmap, which fails the test.
        String shown = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();

        // Scan is clicked on the account centre, so the scan result must come back to that
        // activity and not to the code screen.
        click(center, scan);
        Intent scanning = shadowOf(center).getNextStartedActivity();
        assertEquals(CodeScanActivity.class.getName(), scanning.getComponent().getClassName());
        // The extras use the ZXing scan-result keys and carry the text decoded above.
        Intent result = new Intent().putExtra("SCAN_RESULT", shown).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // receiveResult passes the result to the account centre as if the scan activity had
        // finished with it.
        shadowOf(center).receiveResult(scanning, Activity.RESULT_OK, result);
        Intent opened = shadowOf(center).getNextStartedActivity();
        assertEquals("com.ez08.module.qz17.activity.MyMainActivity1", opened.getComponent().getClassName());
        com.ez08.tools.MapItem action = (com.ez08.tools.MapItem) opened.getSerializableExtra("ezAction");
        assertEquals(user.uid, action.getMap().get("uid"));
    }
}
