/*
 * Runs the final document-capture screen of the account-opening flow: it shows and captures the
 * PAN card photo, then submits the whole request. On start it loads all five stored images (PAN,
 * passport, visa, selfie, proof) from DatabaseHelper into bitmaps, and it displays only the PAN
 * one. A camera capture writes to a private file that onActivityResult downsamples, displays and
 * saves back to the database. Next runs OutwardSync, which merges the Base64 images into the
 * request JSON received from the previous screen. It posts that JSON and, on HTTP_OK, opens
 * Ac_openAlertActivity with the returned reference id.
 */
package com.norriria.accountopening;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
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
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.Enumes;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ac_openPANActivity extends BaseActivity {
    /**
     * Request code for the camera intent; onActivityResult only handles results carrying this
     * value.
     */
    static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1777;
    /**
     * Image type codes passed to db.getImage and db.insertImgSelfie to choose which stored image
     * is read or written; Ac_openPassportActivity stores the passport under the same code 4.
     */
    static final int ImgSelfie = 1;
    static final int ImgProof = 2;
    static final int ImgPAN = 3;
    static final int ImgPassport = 4;
    static final int ImgVisa = 5;
    /**
     * Keys of the map returned by db.getImage; each bind method reads the Base64 text under its
     * own key.
     */
    static final String colImgSelfie = "ImgSelfie";
    static final String colImgProof = "ImgProof";
    static final String colImgPAN = "ImgPAN";
    static final String colImgPassport = "ImgPassport";
    static final String colImgVisa = "ImgVisa";
    /**
     * photo is the PAN image and is the only bitmap this screen captures; the other four are
     * filled only from the database.
     */
    Bitmap photo = null;
    Bitmap Bpassport = null;
    Bitmap Bvisa = null;
    Bitmap BSelfie = null;
    Bitmap BProof = null;
    String ip;
    String url;
    String StrAcopenobj;
    String ActTitle;
    /**
     * Defaults to false when the extra is absent; when true, Passport and Visa are added to the
     * uploaded JSON.
     */
    Boolean IsNRI;
    HelperFunctions helperFn;
    private String regUser;
    ConnectionDetector cd;
    DatabaseHelper db;
    /**
     * Reused for each of the five db.getImage lookups in onCreate, so after onCreate it holds only
     * the proof-image map.
     */
    HashMap<String, String> hashImg;
    /**
     * Passed to requestPermissions when the camera or storage permission is not yet granted.
     */
    final int CAMERA_PERMISSION_REQUEST_CODE=200;


    private ImageView imageView;

    /**
     * Decodes in two passes so the full-size camera file never has to be loaded at full
     * resolution. Example with a 4000 wide by 3000 high photo and 1000x1000 requested: 3000 > 1000
     * gives inSampleSize round(3.0) = 3; the width would then be 4000/3 = 1333 > 1000, so it
     * becomes round(4.0) = 4 and the bitmap is about 1000x750.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imagePath,
                                                     int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        final int height = options.outHeight;
        final int width = options.outWidth;
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, which is enough
        // for a document photo.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;

        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        // The width check starts from the factor already chosen for the height and replaces it
        // only when the width would still be too large.
        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        options.inSampleSize = inSampleSize;
        // The second pass decodes the real pixels with the chosen sampling factor.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imagePath, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ac_open_pan);
        ip = getString(R.string.ip);

        Intent intent = getIntent();
        ActTitle = intent.getStringExtra("ActTitle");
        IsNRI = intent.getBooleanExtra("IsNRI",false);
        // JSON text built by the earlier screens; it is only parsed and extended later, in
        // OutwardSync.doInBackground.
        StrAcopenobj = intent.getStringExtra("Acopenobj");
        imageView = findViewById(R.id.imageView3);

        Button photoButton = findViewById(R.id.button3);

        cd = new ConnectionDetector(this);
        helperFn = new HelperFunctions(this);
        // regUser is only used to tag error reports.
        regUser = helperFn.getCustomerName();
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full-size image to this fixed private file.
                // FileProvider exposes it under the authority package name plus ".provider", and
                // onActivityResult reads the same path back.
                File file = new File(getFilesDir()
                        + File.separator + "image_LnOpen.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(Ac_openPANActivity.this, getPackageName() + ".provider", file));
                // Runtime permission checks apply from API 23. Below that, the camera starts
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(Ac_openPANActivity.this, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(Ac_openPANActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)
                    {
                        startActivityForResult(intent,CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                    }
                    else
                    {
                        // Only asks for the permissions. The capture starts on a later tap, once
                        // both permissions report granted.
                        ActivityCompat.requestPermissions(Ac_openPANActivity.this, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},CAMERA_PERMISSION_REQUEST_CODE);
                    }
                }
                else {
                    startActivityForResult(intent,CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
                }

            }
        });


        Button btnnext = findViewById(R.id.btnnext5);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity first, so an offline tap only shows a toast and never starts
                // the upload task.
                if (cd.isConnectingToInternet()) {
                    new OutwardSync().execute();
                } else {
                    Toast.makeText(getApplicationContext(),R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
                            Toast.LENGTH_SHORT).show();

                }

            }
        });

        // Restores images saved earlier in the flow, including on other screens, so OutwardSync
        // can upload all of them. Each bind method runs only when its lookup returned a map.
        db = new DatabaseHelper(this);
        hashImg = db.getImage(ImgPAN);
        if(hashImg!=null)
           bindImage(hashImg);
        hashImg=db.getImage(ImgPassport);
        if(hashImg!=null)
        bindPassport(hashImg);
        hashImg=db.getImage(ImgVisa);
        if(hashImg!=null)
        bindVisa(hashImg);
        hashImg=db.getImage(ImgSelfie);
        if(hashImg!=null)
        bindSelfie(hashImg);
        hashImg=db.getImage(ImgProof);
        if(hashImg!=null)
        bindProof(hashImg);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When helperFn.LogOut() returns 1, the touch is consumed here and never reaches any view
        // on the screen.
        if(helperFn.LogOut()==1)
            return false;
        else
            return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        File file = null;
        try{
            // The image is read from the EXTRA_OUTPUT file, not from the result intent, and only
            // if that file exists.
            if (requestCode == CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE) {
                file = new File(getFilesDir()
                        + File.separator + "image_LnOpen.jpg");
                if (file.exists()) {
                    photo = decodeSampledBitmapFromFile(file.getAbsolutePath(),
                            1000, 1000);
                    imageView.setImageBitmap(photo);
                    // Saves the recompressed Base64 image under the ImgPAN code, so it is restored
                    // when this screen is opened again.
                    db.insertImgSelfie( GetimageString(), ImgPAN, "");

                }
            }
            // Deleting the shared capture file stops a later capture, here or on the passport
            // screen, from picking up this stale image through the exists() check.
            if(file!=null)
                file.delete();
        }
        catch(Exception Ex)
        {
            ErrorReporting.reportError(Ex, getClass().getName(), regUser);
            Ex.printStackTrace();
        }
    }

    /**
     * Returns the PAN bitmap as JPEG at quality 50, Base64 encoded with NO_WRAP so there are no
     * line breaks. Returns an empty string when no photo is set, which doInBackground uses to
     * leave PANCardImage out.
     */
    public String GetimageString() {
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            photo.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            String imgString = Base64.encodeToString(stream.toByteArray(),
                    Base64.NO_WRAP);

            return imgString;
        } else {
            return "";
        }
    }
    /**
     * Same encoding for the passport bitmap restored from the database. Returns "" when none was
     * stored.
     */
    public String GetPassportString() {
        if (Bpassport != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            Bpassport.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            String imgString = Base64.encodeToString(stream.toByteArray(),
                    Base64.NO_WRAP);

            return imgString;
        } else {
            return "";
        }
    }
    /**
     * Same encoding for the visa bitmap. Returns "" when none was stored.
     */
    public String GetVisastring() {
        if (Bvisa != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            Bvisa.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            String imgString = Base64.encodeToString(stream.toByteArray(),
                    Base64.NO_WRAP);

            return imgString;
        } else {
            return "";
        }
    }
    /**
     * Same encoding for the selfie bitmap. Returns "" when none was stored.
     */
    public String GetSelfiestring() {
        if (BSelfie != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            BSelfie.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            String imgString = Base64.encodeToString(stream.toByteArray(),
                    Base64.NO_WRAP);

            return imgString;
        } else {
            return "";
        }
    }
    /**
     * Same encoding for the proof bitmap. Returns "" when none was stored.
     */
    public String GetProofstring() {
        if (BProof != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            BProof.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            String imgString = Base64.encodeToString(stream.toByteArray(),
                    Base64.NO_WRAP);

            return imgString;
        } else {
            return "";
        }
    }
    /**
     * Decodes the stored Base64 PAN image into photo and displays it. An empty string leaves photo
     * unchanged, and any exception is only reported.
     */
    public void bindImage(HashMap<String, String> hashImg) {
        try {
            String Image = hashImg.get(colImgPAN);
            if (!Image.isEmpty()) {
                byte[] BImg = Base64.decode(Image, Base64.DEFAULT);
                photo = BitmapFactory.decodeByteArray(BImg, 0, BImg.length);
                imageView.setImageBitmap(photo);
            }
        }
        catch(Exception Ex)
        {
            ErrorReporting.reportError(Ex, getClass().getName(), regUser);
            Ex.printStackTrace();
        }
    }
    /**
     * Decodes the stored passport image into Bpassport without displaying it. An empty string
     * leaves the field null.
     */
    public void bindPassport(HashMap<String, String> hashImg) {
        try {
            String Image = hashImg.get(colImgPassport);
            if (!Image.isEmpty()) {
                byte[] BImg = Base64.decode(Image, Base64.DEFAULT);
                Bpassport = BitmapFactory.decodeByteArray(BImg, 0, BImg.length);
            }
        }
        catch(Exception Ex)
        {
            ErrorReporting.reportError(Ex, getClass().getName(), regUser);
            Ex.printStackTrace();
        }
    }
    /**
     * Decodes the stored visa image into Bvisa for upload only.
     */
    public void bindVisa(HashMap<String, String> hashImg) {
        try {
            String Image = hashImg.get(colImgVisa);
            if (!Image.isEmpty()) {
                byte[] BImg = Base64.decode(Image, Base64.DEFAULT);
                Bvisa = BitmapFactory.decodeByteArray(BImg, 0, BImg.length);
            }
        }
        catch(Exception Ex)
        {
            ErrorReporting.reportError(Ex, getClass().getName(), regUser);
            Ex.printStackTrace();
        }
    }
    /**
     * Decodes the stored selfie image into BSelfie for upload only.
     */
    public void bindSelfie(HashMap<String, String> hashImg) {
        try {
            String Image = hashImg.get(colImgSelfie);
            if (!Image.isEmpty()) {
                byte[] BImg = Base64.decode(Image, Base64.DEFAULT);
                BSelfie = BitmapFactory.decodeByteArray(BImg, 0, BImg.length);
            }
        }
        catch(Exception Ex)
        {
            ErrorReporting.reportError(Ex, getClass().getName(), regUser);
            Ex.printStackTrace();
        }
    }
    /**
     * Decodes the stored proof image into BProof for upload only.
     */
    public void bindProof(HashMap<String, String> hashImg) {
        try {
            String Image = hashImg.get(colImgProof);
            if (!Image.isEmpty()) {
                byte[] BImg = Base64.decode(Image, Base64.DEFAULT);
                BProof = BitmapFactory.decodeByteArray(BImg, 0, BImg.length);
            }
        }
        catch(Exception Ex)
        {
            ErrorReporting.reportError(Ex, getClass().getName(), regUser);
            Ex.printStackTrace();
        }
    }
    /**
     * Runs the upload off the UI thread. The progress dialog is shown before and dismissed after
     * the request, and the server reply is handled on the UI thread.
     */
    private class OutwardSync extends AsyncTask<String, String, HashMap<String, String>> {
        private ProgressDialog prgDialog;

        public OutwardSync() {
            super();
            // Created in the constructor, which runs on the UI thread because execute() is called
            // from the click handler.
            prgDialog = new ProgressDialog(Ac_openPANActivity.this,R.style.CustomDialog);

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage(getString(R.string.registering_ac_opening_request));
            // Not cancelable, so the user cannot dismiss it and tap Next again while a request is
            // running.
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(
                String... args) {
            JSONObject Acopenobj=null;
            try{
                String strimage = GetimageString();
                // Parses the JSON passed in from the previous screen and then adds the image
                // fields. Photo and IDProof are always set, possibly to "".
                Acopenobj = new JSONObject(StrAcopenobj);
                Acopenobj.put("Photo",GetSelfiestring());
                Acopenobj.put("IDProof",GetProofstring());
                // PANCardImage is added only when a PAN photo exists.
                if(!strimage.equals(""))
                    Acopenobj.put("PANCardImage",GetimageString());
                // Passport and Visa are sent only for NRI applicants and may be empty strings.
                if(IsNRI)
                {
                    Acopenobj.put("Passport",GetPassportString());
                    Acopenobj.put("Visa",GetVisastring());
                }
            }
            catch (JSONException e )
            {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
            }

            // The endpoint is the server base string from resources plus a fixed path.
            url = ip + "/accounts/acc-opening-request/";
            APIRequests OutwardSyncdwnload = new APIRequests(Ac_openPANActivity.this);
            // Posts the JSON. The returned map is read in onPostExecute under the keys Status and
            // Result.
            HashMap<String, String> OutwardStatus = OutwardSyncdwnload.OutwardSyncJSON(url,
                    Acopenobj);
            return OutwardStatus;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();
            // A null map leads to the generic error toast.
            if(result!=null) {
                String Status = result.get("Status");
                String Result = result.get("Result");
                // Status must be the exact name of an Enumes.APIResponse constant, because valueOf
                // throws for any other text.
                Enumes.APIResponse response = Enumes.APIResponse.valueOf(Status);
                switch (response) {
                    case HTTP_OK:
                        String Refid = "";
                        try
                        {
                            JSONObject Resobj = new JSONObject(Result);
                            // Refid stays "" if Result is not JSON or has no accountOpenID, and
                            // the alert screen still opens.
                            Refid = Resobj.getString("accountOpenID");
                        }
                        catch (JSONException e )
                        {
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            e.printStackTrace();
                        }
                        Intent Otp = new Intent(Ac_openPANActivity.this, Ac_openAlertActivity.class);
                        Otp.putExtra("ActTitle",ActTitle);
                        Otp.putExtra("RefID",Refid);
                        startActivity(Otp);
                        // Finishing removes this screen from the back stack, so Back from the
                        // alert screen does not return to it.
                        finish();


                        break;
                    default:
                        Toast.makeText(Ac_openPANActivity.this,R.string.account_opening_request_failed,
                                Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(Ac_openPANActivity.this,R.string.some_thing_went_wrong_please_try_after_some_time,Toast.LENGTH_SHORT).show();
            }

        }
    }
}
