/*
 * Collects a photo of a visa during account opening and passes the application on to
 * Ac_Open_SB_CDCCActivity. onCreate reloads an image already saved in slot 5. The photo button has
 * the camera app write image_LnOpen.jpg. onActivityResult shrinks that file to about 1000 by 1000,
 * saves it as Base64 JPEG and deletes it. The next button proceeds only once Validate sees a
 * photo. Only the Acopenobj extra is read, and the next screen always gets IsNRI as true.
 */
package com.norriria.accountopening;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ac_openVisaActivity extends BaseActivity {

    private ImageView imageView;
    DatabaseHelper db;

    private String regUser;
    HashMap<String, String> hashImg;
    static final String colImgVisa = "ImgVisa";
    /**
     * Image slot number for the visa picture, used to load it in onCreate and to save it after a
     * capture.
     */
    static final int ImgVisa = 5;
    /**
     * The application JSON from the previous screen, parsed again and passed on without changes.
     */
    private String StrAcopenobj;
    HelperFunctions helperFn;
    /**
     * Set by restore or capture; Validate and GetimageString both depend on it not being null.
     */
    Bitmap photo = null;

    final int CAMERA_PERMISSION_REQUEST_CODE = 200;
    static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1777;

    /**
     * The height ratio picks the factor, and the width ratio replaces it when the width still does
     * not fit. Example: a file 1200 high and 5000 wide with 1000 by 1000 gets round(1.2)=1 from
     * the height; 5000/1 is too wide, so the factor becomes round(5.0)=5.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        //First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions, so no full-size bitmap is allocated before the factor is
        // chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // Two bytes per pixel with no alpha, which keeps a decoded capture at half the default
        // size.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;

        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_open_visa);

        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();

        Intent intent = getIntent();
        StrAcopenobj = intent.getStringExtra("Acopenobj");

        imageView = findViewById(R.id.imageView1);

        db = new DatabaseHelper(this);

        // Reloads a visa photo saved earlier, so when this screen reopens Validate passes without
        // a new capture.
        hashImg = db.getImage(ImgVisa);
        if (hashImg != null) {
            bindImage(hashImg);
        }

        Button photoButton = findViewById(R.id.button1);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(getFilesDir() + File.separator + "image_LnOpen.jpg");
                // getUriForFile throws IllegalArgumentException unless an authority of package
                // name plus .provider is declared with a path that covers the files directory.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(Ac_openVisaActivity.this, getPackageName() + ".provider", file));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(Ac_openVisaActivity.this, Manifest.permission.CAMERA);
                    int permissionCheckStorage = ContextCompat.checkSelfPermission(Ac_openVisaActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Both permissions must already be granted; if not, only the request dialog
                    // appears and this tap starts no capture.
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheckStorage == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(intent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(Ac_openVisaActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    startActivityForResult(intent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                }

            }
        });

        Button btnnext = findViewById(R.id.btnnext3);

        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validate()) {
                    JSONObject Acopenobj = null;
                    try {

                        Acopenobj = new JSONObject(StrAcopenobj);
                        Log.e("Acopenobj", Acopenobj.toString());
                    } catch (JSONException e) {
                        ErrorReporting.reportError(e, getClass().getName(), regUser);
                        Log.e("", "exception from  onclick");
                        e.printStackTrace();
                    }

                    // IsNRI is set to true here, not copied from an extra, and no ActTitle is
                    // passed on.
                    Intent toAc2 = new Intent(Ac_openVisaActivity.this, Ac_Open_SB_CDCCActivity.class);

                    // To pass data to other activity
                    toAc2.putExtra("Acopenobj", Acopenobj.toString());
                    toAc2.putExtra("IsNRI", true);

                    startActivity(toAc2);
                    // finish removes this screen from the back stack; the image kept in slot 5 is
                    // what onCreate restores if it opens again.
                    finish();//finishing activity
                }
            }
        });

    }

    /**
     * Produces the form that insertImgSelfie stores and bindImage reads back: JPEG at quality 50,
     * then Base64 with no line breaks. An exception is reported and returns the same empty string
     * as a missing photo.
     */
    public String GetimageString() {
        try {
            if (photo != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                String imgString = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                Log.e("imgString", imgString);

                return imgString;
            } else {
                return "";
            }
        } catch (Exception Ex) {
            ErrorReporting.reportError(Ex, getClass().getName(), regUser);
            Log.e("from GetimageString", Ex.getMessage());
        }
        return "";
    }

    /**
     * Decodes the stored Base64 visa image into photo and the view. A missing key or undecodable
     * bytes are reported, or leave photo null, so Validate still asks for a scan.
     */
    public void bindImage(HashMap<String, String> hashImg) {
        try {
            String Image = hashImg.get(colImgVisa);
            byte[] BImg = Base64.decode(Image, Base64.DEFAULT);
            photo = BitmapFactory.decodeByteArray(BImg, 0, BImg.length);
            imageView.setImageBitmap(photo);
        } catch (Exception Ex) {
            ErrorReporting.reportError(Ex, getClass().getName(), regUser);
            Ex.printStackTrace();
        }
    }

    /**
     * resultCode is not read; whether the file exists decides if a capture happened. A decode or
     * save failure is reported inside the try, and the file is still deleted afterwards so no
     * other capture screen picks it up.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        File file = null;
        if (requestCode == CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE) {
            try {
                file = new File(getFilesDir() + File.separator + "image_LnOpen.jpg");
                if (file.exists()) {
                    Bitmap ThumbImage = decodeSampledBitmapFromFile(file.getAbsolutePath(), 1000, 1000);
                    photo = ThumbImage;
                    imageView.setImageBitmap(photo);
                    db.insertImgSelfie(GetimageString(), ImgVisa, "");
                }
            } catch (Exception E) {
                ErrorReporting.reportError(E, getClass().getName(), regUser);
                Log.e("", "INSIDE CAPTURE_IMAGE_FULLSIZE_ EXCEPTION");
            }
        }
        if (file != null) {
            file.delete();
        }
    }

    /**
     * When helperFn.LogOut() returns 1 the event goes to no view, so the screen ignores touches.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helperFn.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    /**
     * Returns true only when a photo is present; otherwise it shows the visa scan prompt.
     */
    public boolean Validate() {
        if (photo == null) {
            Toast.makeText(this, R.string.scan_your_visa, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
