/*
 * Checks that Home's pay button opens the camera scanner and that only a shop's QR code leads on
 * to payment. frame draws a real QR image with ZXing into a preview-sized NV21 buffer and hands it
 * to the shadow camera. The app's own decoding then runs on it, and the payment screen must show
 * the scanned text and shop fields.
 */
package com.norriria.registration;

import static com.talreria.mybank.bankpassbook.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norriria.payment.PaymentAcno;
import com.talreria.mybank.bankpassbook.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopPayScanTest {

    /** Home pay opens the scanner; a frame without a shop's code is passed over, the shop's QR opens its payment. */
    @Test
    public void scanShopQrToPay() throws Exception {
        Activity home = login();
        home.findViewById(R.id.button_pay).performClick();
        CameraTestActivity scanner = (CameraTestActivity) follow(next(home));
        // Plain text decodes as a QR code but is not shop data, so the scanner stays and shows the
        // invalid-code toast.
        frame(scanner, "hello");
        assertEquals(scanner.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast());
        String qr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ShopData Name=\"Green Leaf Stores\""
                + " AcNo=\"201001000011111\" Mob=\"9847000111\" Mid=\"5001\"/>";
        frame(scanner, qr);
        Activity pay = follow(next(scanner));
        assertEquals(PaymentAcno.class, pay.getClass());
        assertEquals(qr, pay.getIntent().getStringExtra("QR_Code"));
        assertEquals("Green Leaf Stores", ((TextView) pay.findViewById(R.id.name)).getText().toString());
        assertEquals("5001", ((TextView) pay.findViewById(R.id.mid)).getText().toString());
    }

    /** Hands the camera's preview a picture of the text's QR code (NV21: luminance, then grey chroma). */
    static void frame(CameraTestActivity scanner, String text) throws Exception {
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        // The code is square and fits the shorter edge, e.g. a 640x480 preview gives a 480x480
        // code in its top-left corner.
        int side = Math.min(size.width, size.height);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 stores width*height luminance bytes followed by half as many chroma bytes, hence
        // the factor 3/2.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Rows are width bytes apart, so pixel (x, y) sits at y*width + x; dark modules
                // become 0 and the rest stays white.
                nv21[y * size.width + x] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(scanner.camera).invokePreviewCallback(nv21);
        // Runs what the callback posted to the main thread, such as the toast or the started
        // activity.
        idle();
    }
}
