/*
 * Runs a camera preview and reads QR codes from its frames, handing a recognised shop code to the
 * payment screen. The camera is opened in onResume once the CAMERA permission is held, either
 * already or after the request result, and released in onPause. It is attached to the SurfaceView
 * at once if the surface already exists, or later from surfaceCreated, so whichever of the two
 * happens last starts the preview. Each frame reaches onPreviewFrame, which decodes it, parses the
 * text into an attribute map and, on success, detaches itself and starts payment. The camera field
 * is the shared state, and null means not open.
 */
package com.norriria.registration;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norriria.helpers.BaseActivity;
import com.norriria.payment.PaymentAcno;
import com.talreria.mybank.bankpassbook.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * QR scan to pay (Home's pay button): decodes the camera's preview frames until one holds a shop's
 * QR code, an XML element whose attributes Name, AcNo, Mob and Mid name the shop, then opens
 * PaymentAcno for that shop with the scanned text as QR_Code.
 */
public class CameraTestActivity extends BaseActivity implements Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 1;
    /**
     * Finds name="value" pairs anywhere in the text: word characters for the name, anything but a
     * double quote for the value. For example, Name="A B" AcNo="12" yields Name to A B and AcNo to
     * 12.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    Camera camera;
    private SurfaceView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_test);
        preview = (SurfaceView) findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface can be created before permission is granted; the camera is then
                // still null and startCamera attaches the display later.
                if (camera == null) {
                    return;
                }
                try {
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                } catch (Exception e) {
                    Toast.makeText(CameraTestActivity.this, R.string.camera_not_available, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause released the camera, so it is opened again on every resume.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as a refusal and
        // closes the screen. requestCode is not checked because only one request is made.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            Toast.makeText(this, R.string.camera_not_available, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void startCamera() {
        // Both onResume and the permission result can call this, and the guard keeps the camera
        // from being opened twice.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Frames reach onPreviewFrame only while this callback is set and the preview runs.
            camera.setPreviewCallback(this);
            // If the surface does not exist yet, surfaceCreated starts the preview instead.
            if (preview.getHolder().getSurface().isValid()) {
                camera.setPreviewDisplay(preview.getHolder());
                camera.startPreview();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.camera_not_available, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release, so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /** Each preview frame (NV21: its first width x height bytes are the picture's luminance). */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The size is read from the camera on every frame. The luminance source covers the whole
        // frame, with offset 0,0, full width and height and no mirroring.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String qr;
        try {
            qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            return; // no QR code in this frame: keep scanning
        }
        // A repeated attribute keeps its last value because put overwrites: Mid="1" followed by
        // Mid="2" gives 2.
        Map<String, String> shop = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(qr);
        while (m.find()) {
            shop.put(m.group(1), m.group(2));
        }
        // Only Mid and AcNo are required; a missing Name or Mob goes on as a null extra. A code
        // lacking either required attribute shows the toast and scanning goes on, so the toast
        // shows again for each later frame holding the same code.
        if (shop.get("Mid") == null || shop.get("AcNo") == null) {
            Toast.makeText(this, R.string.invalid_qr_code, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stops further frames so payment opens only once; finish then leads to onPause, which
        // releases the camera.
        cam.setPreviewCallback(null);
        Intent pay = new Intent(this, PaymentAcno.class);
        pay.putExtra("QR_Code", qr);
        pay.putExtra("name", shop.get("Name"));
        pay.putExtra("acno", shop.get("AcNo"));
        pay.putExtra("id", shop.get("Mid"));
        pay.putExtra("mobile", shop.get("Mob"));
        startActivity(pay);
        finish();
    }
}
