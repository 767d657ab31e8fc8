/*
 * Lets a customer file a complaint of one sub-type, with a phone number for the recharge complaint
 * type and an optional picture, and posts it to a register-complaint endpoint. onCreate reads the
 * complaint ids from the launching intent and builds the request URL and identifiers.
 * openAttachment opens a picture chooser, and onActivityResult turns the chosen picture into a
 * JPEG, Base64 string held in encodedImage until it is removed or sent. The send button validates
 * input and checks connectivity, then starts SubmitComplaint, which reads these activity fields on
 * a background thread. On a true status the user is returned to ComplaintHomeActivity.
 */
package com.norriria.complaints;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.ImageFilePath;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the attachment views, the send button and, once a picture
 * is loaded, the preview image.
 */
public class SubmitComplaintActivity extends BaseActivity implements View.OnClickListener {
    ImageView add_screenshots;
    TextView txt_attachment,txt_rem_attachment;
    Button sendButton;
    File file;
    ImageView show_image;
    TextView filename;
    String realPath="";
    String filenamee="";
    /**
     * An empty string means there is no attachment: doInBackground only sends complaintDoc and
     * fileName when this is non-empty.
     */
    String encodedImage="";
    ConnectionDetector cd;
    String appKey,url,macId;
    String version="";
    private TextView version_number,customer_name;
    HelperIMPS helperIMPS;
    HelperFunctions helperFn ;
    private String regUser;

    DatabaseHelper db;
    int complaintId;
    int complaintSubId;
    /**
     * Captured from the text field when send is tapped, so the background task sends the value
     * validated at that moment.
     */
    String phoneNumber="";
    EditText phone_number;
    /**
     * Set once in onCreate, and it decides both the phone field's visibility and whether mobileNo
     * is sent.
     */
    boolean isRecharge =false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_complaint);

        helperFn=new HelperFunctions(this);
        regUser= helperFn.getCustomerName() ;

        add_screenshots=(ImageView)findViewById(R.id.add_screenshots);
        add_screenshots.setOnClickListener(this);

        txt_attachment=(TextView)findViewById(R.id.txt_attachment);
        txt_attachment.setOnClickListener(this);

        txt_rem_attachment = (TextView)findViewById(R.id.txt_rem_attachment);
        txt_rem_attachment.setOnClickListener(this);

        phone_number = (EditText)findViewById(R.id.phone_number);

        show_image = (ImageView)findViewById(R.id.screenshot_image);
        filename = (TextView)findViewById(R.id.screenshot_name);
        customer_name = (TextView)findViewById(R.id.customer_name);
        version_number = (TextView)findViewById(R.id.txt_version_code);
        sendButton=(Button)findViewById(R.id.send_complaint_button);
        sendButton.setOnClickListener(this);

        Intent mIntent = getIntent();
        // Both extras default to 0 when absent, and complaintSubId is what the server receives as
        // complaintSubType.
        complaintSubId = mIntent.getIntExtra("complaintSubId", 0);
        complaintId = mIntent.getIntExtra("complaintId", 0);

        // The resource string must parse as an integer, or parseInt throws here; for example, a
        // value of "5" with complaintId 5 marks this as a recharge complaint.
        String strcomplaintId = getString(R.string.recharge_complaintType);
        if(Integer.parseInt(strcomplaintId)== complaintId) {
            isRecharge =true;
            phone_number.setVisibility(View.VISIBLE);
        }

        // If the lookup fails, version stays empty but is still sent as the version parameter.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            Log.e("App Version ", version);
            version_number.setText(" : "+version);

        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporting.reportError(e, this.getClass().getName(), regUser);
            e.printStackTrace();
        }

        db = new DatabaseHelper(this);
        helperIMPS = new HelperIMPS(this);
        String ip = getString(R.string.ip);
        appKey=getString(R.string.appKey);
        // The ip resource is joined directly to the path, so a trailing slash on it would give a
        // double slash.
        url=ip+"/feedback/register-complaint/";
        macId=helperIMPS.getMacID();

       // Only the first stored account is used to look up the customer name shown on screen.
       ArrayList<HashMap<String, String>> list_acNoactype = db.getAll_acntDetails();
        if(list_acNoactype!=null) {
            HashMap<String, String> accdetails = list_acNoactype.get(0);
            if(accdetails!=null) {
                Log.e("asdf acno ", accdetails.get("acno"));
                HashMap<String, String> Hdet = db.getKey(accdetails.get("acno"));
                if(Hdet!=null){
                    customer_name.setText(Hdet.get("name"));
                }
            }
        }
        cd=new ConnectionDetector(getApplicationContext());



    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.txt_attachment:
                openAttachment();
                break;
            case R.id.add_screenshots:
                openAttachment();
                break;
            case R.id.txt_rem_attachment:
                // Clearing encodedImage is enough to drop the attachment from the next request;
                // file and filenamee are left as they are, but fileName is only sent together with
                // the document.
                encodedImage="";
                txt_rem_attachment.setVisibility(View.GONE);
                show_image.setVisibility(View.GONE);
                filename.setText("");
                break;
            case R.id.screenshot_image:
                // This case only fires after a picture was decoded, because that is the only place
                // the preview gets this listener, so file is set by then.
                File files = new File(file.getAbsolutePath());
                Uri uri = Uri.fromFile(files);
                Intent i = new Intent(Intent.ACTION_VIEW);
                if (files.toString().contains(".gif")) {
                    i.setDataAndType(uri, "image/gif");

                } else if (files.toString().contains(".jpg") || files.toString().contains(".jpeg") || files.toString().contains(".png")) {
                    i.setDataAndType(uri, "image/jpeg");
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }else{
                    Toast.makeText(this,R.string.application_not_found,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.send_complaint_button:
                // The empty check comes before the length check, so the two messages stay
                // distinct; for example, "98765" is five characters and gets the invalid-number
                // message, while non-recharge complaints skip both checks.
                phoneNumber = phone_number.getText().toString().trim();
                if (isRecharge && TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(this, R.string.recharge_empty_phone_no, Toast.LENGTH_SHORT).show();
                }else if(isRecharge && phoneNumber.length()!=10){
                    Toast.makeText(this, R.string.enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
                } else {
            // Connectivity is checked only after validation passes, right before the request is
            // started.
            if (cd.isConnectingToInternet()) {
                    new SubmitComplaint().execute(url);
                } else {
                    Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                }
            }
                break;
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying a content Uri is decoded and attached; the else branch handles a
        // result that only carries a bitmap in its extras.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            realPath = ImageFilePath.getPath(this, data.getData());
            if (!TextUtils.isEmpty(realPath)) {
                // This literal path value is treated as a rejected pick and produces the
                // no-picture message.
                if (!TextUtils.equals(realPath, "Select Video Only")) {
                    txt_rem_attachment.setVisibility(View.VISIBLE);
                    show_image.setVisibility(View.VISIBLE);
                    Log.e("path", realPath);
                    // 1.  picture file name
                     file = new File(realPath);
                    filenamee = file.getName();
                    Log.e("file name", filenamee);
                    filename.setText(filenamee);
                    //2. encode image in bitmap then compress and then bitmap to base64string

                    InputStream imageStream = null;
                    try {
                        // The picture is read through the content resolver from the Uri, not from
                        // realPath; realPath only supplies the display name.
                        imageStream = getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e) {
                        ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                        e.printStackTrace();
                    }
                    // If openInputStream failed, imageStream stays null and decodeStream gives no
                    // bitmap, so the attachment is cleared instead of compressed.
                    Bitmap yourSelectedImage = BitmapFactory.decodeStream(imageStream);
                    if (yourSelectedImage == null) {
                        encodedImage = "";
                        txt_rem_attachment.setVisibility(View.GONE);
                        show_image.setVisibility(View.GONE);
                        filename.setText("");
                        Toast.makeText(this, R.string.no_picture_select, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Every source format is re-encoded as JPEG at quality 50 to reduce the upload
                    // size, and Base64.DEFAULT wraps the output into lines.
                    yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] byteArrayImage = baos.toByteArray();
                    encodedImage = android.util.Base64.encodeToString(byteArrayImage, android.util.Base64.DEFAULT);
                    show_image.setImageBitmap(yourSelectedImage);
                    // Tap-to-view is enabled only now, once file points at a decoded picture.
                    show_image.setOnClickListener(this);

                } else {
                    Toast.makeText(this, R.string.no_picture_select, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.no_picture_select, Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode==PICK_IMAGE_REQUEST && data!=null && data.getExtras()!=null){
            // This branch only shows a preview: encodedImage is not changed, so this bitmap is
            // never sent, and tap-to-view is turned off because there is no file behind it.
            txt_rem_attachment.setVisibility(View.VISIBLE);
            show_image.setVisibility(View.VISIBLE);

            Bitmap photo = (Bitmap) data.getExtras().get("data");
           show_image.setImageBitmap(photo);
            show_image.setOnClickListener(null);
        }
    }

    /**
     * The same code is used to start the chooser and to recognise its result; as an instance
     * field, it is initialised before onCreate runs.
     */
    private int PICK_IMAGE_REQUEST = 1;
    public void openAttachment() {
        final List<Intent> targets = new ArrayList<Intent>();

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(android.content.Intent.ACTION_GET_CONTENT);

        // Each app that can return an image gets its own targeted intent, limited to local
        // content, except for the two package names excluded below.
        List<ResolveInfo> candidates = this.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo candidate : candidates) {
            String packageName = candidate.activityInfo.packageName;
            if (!packageName.equals("com.google.android.apps.plus") && !packageName.equals("com.google.android.apps.docs")) {
                Intent iWantThis = new Intent();
                iWantThis.setType("image/*");
                iWantThis.setAction(android.content.Intent.ACTION_GET_CONTENT);
                iWantThis.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                iWantThis.setPackage(packageName);
                targets.add(iWantThis);
            }
        }

        // At least one candidate must remain, because the first target is removed to act as the
        // chooser's main intent and the rest are offered as initial intents.
        Intent chooser = Intent.createChooser(targets.remove(0), "Select Picture");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[targets.size()]));
        startActivityForResult(chooser, PICK_IMAGE_REQUEST);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked on every touch: when LogOut returns 1, the event is swallowed and no view
        // receives it; any other value dispatches normally.
        int logOut = helperFn.LogOut();
        if (logOut == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    class SubmitComplaint extends AsyncTask<String, Void, String>
    {
        /**
         * The dialog cannot be cancelled, which blocks interaction until onPostExecute closes it.
         */
        private ProgressDialog Dialog = new ProgressDialog(SubmitComplaintActivity.this, R.style.CustomDialog);
        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and reads the activity's fields as they are when it runs;
            // params[0] is the URL passed to execute.
            APIRequests apiReq=new APIRequests(getApplicationContext());
            List<NameValuePair> listParams=new ArrayList<>();
            listParams.add(new BasicNameValuePair("macID", macId));
            listParams.add(new BasicNameValuePair("appKey",appKey));
            // The int becomes its decimal text, for example "0" when the extra was missing.
            listParams.add(new BasicNameValuePair("complaintSubType",complaintSubId+""));
            listParams.add(new BasicNameValuePair("version",version));
            if(isRecharge){
            listParams.add(new BasicNameValuePair("mobileNo", phoneNumber));
                }
            if(!TextUtils.isEmpty(encodedImage)) {
                listParams.add(new BasicNameValuePair("complaintDoc", encodedImage));
                listParams.add(new BasicNameValuePair("fileName", filenamee));
            }
            String responseData=apiReq.postRequest(params[0],listParams);
            return responseData;
        }
        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before parsing, so it also goes away when the response is not
            // valid JSON.
            Dialog.cancel();
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                Log.e("result",result);
                // A missing status field throws JSONException, which is handled below only by
                // reporting, with no message to the user.
                if(jsonObject.getBoolean("status")) {
                    // On success, the home screen is opened with the clear flags and this activity
                    // is finished before the success toast is shown.
                    Intent i = new Intent(SubmitComplaintActivity.this,ComplaintHomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    Toast.makeText(SubmitComplaintActivity.this,R.string.complaint_success_message,Toast.LENGTH_SHORT).show();
                } else{
                    String message =jsonObject.getString("message");
                    // Only this exact server message, compared ignoring case, maps to the
                    // invalid-number text; every other failure gets the generic complaint error.
                    if(message !=null && message.equalsIgnoreCase("Invalid mobile number.")){
                        Toast.makeText(SubmitComplaintActivity.this,R.string.complaint_error_message_invalid_mobile_no,Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SubmitComplaintActivity.this, R.string.complaint_error_message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            catch (JSONException e) {
                // Parse failures are reported with the customer name and leave the user on this
                // screen with no toast.
                ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                e.printStackTrace();
            }




        }
    }

}
