/*
 * Collects a complaint title, a description and an optional picked image, then posts them to the
 * register-complaint endpoint. The picked image is read through its content Uri, re-encoded as
 * JPEG and stored as Base64 text in encodedImage. The remove action clears that text. On submit,
 * both trimmed fields must be non-empty and a connection must exist. SubmitComplaint then reads
 * the activity fields and the app version. It adds the image and its name only when encodedImage
 * is non-empty. A true "status" in the JSON reply returns to ComplaintHomeActivity and closes this
 * form.
 */
package com.norriria.complaints;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewComplaintActivity extends BaseActivity implements View.OnClickListener {

    String macId, appKey;
    EditText complaintTitleEditText, complaintDescriptionEditText;
    Button complaintSubmitButton;
    /**
     * Set from the edit texts on each submit click and read later by the background task, so the
     * task sends the trimmed values from the moment of the click.
     */
    String url, complaintTitle = "", complaintDescription = "";
    HelperIMPS helperIMPS;
    ConnectionDetector cd;
    LinearLayout linear_file;
    ImageView add_screenshots;
    TextView filename, txt_attachment, txt_rem_attachment;
    /**
     * The last picked file, used only to open it in a viewer. Removing the attachment does not
     * clear it.
     */
    File file;
    /**
     * version stays empty if the package lookup fails, and is still sent with the complaint.
     * filenamee is sent as fileName alongside the image.
     */
    String realPath = "", filenamee = "", version = "";
    private HelperFunctions helperFn;
    private String regUser;
    /**
     * Base64 JPEG data of the picked image. An empty string means there is no attachment, and the
     * submit task then omits both complaintDoc and fileName.
     */
    String encodedImage = "";

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private int PICK_IMAGE_REQUEST = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_complaint);
        add_screenshots = (ImageView) findViewById(R.id.add_screenshots);
        // The four clickable views all share this activity as listener, and onClick tells them
        // apart by view id.
        add_screenshots.setOnClickListener(NewComplaintActivity.this);
        filename = (TextView) findViewById(R.id.screenshot_name);
        filename.setOnClickListener(this);
        txt_attachment = (TextView) findViewById(R.id.txt_attachment);
        txt_attachment.setOnClickListener(NewComplaintActivity.this);
        txt_rem_attachment = (TextView) findViewById(R.id.txt_rem_attachment);
        txt_rem_attachment.setOnClickListener(this);
        linear_file = (LinearLayout) findViewById(R.id.linear_file);

        complaintTitleEditText = (EditText) findViewById(R.id.subjectEditText);
        complaintDescriptionEditText = (EditText) findViewById(R.id.contentEditText);
        complaintSubmitButton = (Button) findViewById(R.id.submit_complaint_button);
        complaintSubmitButton.setOnClickListener(NewComplaintActivity.this);
        helperIMPS = new HelperIMPS(this);
        helperFn = new HelperFunctions(this);
        // Passed to ErrorReporting as the user for every exception reported from this screen.
        regUser = helperFn.getCustomerName();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/feedback/register-complaint/";
        macId = helperIMPS.getMacID();
        try {

            /***
             * For getting the version of the application
             */
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            Log.e("App Version ", version);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure version keeps its initial empty value.
            ErrorReporting.reportError(e, getClass().getName(),regUser);
            e.printStackTrace();
        }
        cd = new ConnectionDetector(this.getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_screenshots:
                openAttachment();
                break;
            case R.id.screenshot_name:
                // Before any image has been picked there is nothing to open, so the tap is
                // ignored.
                if (file == null) {
                    break;
                }
                File files = new File(file.getAbsolutePath());
                Uri uri = Uri.fromFile(files);
                Intent in = new Intent(Intent.ACTION_VIEW);
                // This is a substring test on the full path, and every match gets the image/jpeg
                // type. For example, "shot.png" is also labelled image/jpeg. Any other path leaves
                // the intent with data but no type.
                if (files.toString().contains(".jpg") || files.toString().contains(".jpeg") || files.toString().contains(".png")) {
                    // Image file
                    in.setDataAndType(uri, "image/jpeg");
                }
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checking for a handler first shows a toast instead of launching an intent that
                // nothing can handle.
                if (in.resolveActivity(getPackageManager()) != null) {
                    startActivity(in);
                } else {
                    Toast.makeText(this, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.submit_complaint_button:
                // Both values are trimmed, so text made only of spaces counts as missing.
                complaintTitle = complaintTitleEditText.getText().toString().trim();
                complaintDescription = complaintDescriptionEditText.getText().toString().trim();
                // Example: title "Fee" with description "   " trims to an empty description. The
                // first two tests fail, the title test also fails, and the fill_description toast
                // is shown.
                if (!TextUtils.isEmpty(complaintTitle) && !TextUtils.isEmpty(complaintDescription)) {
                    if (cd.isConnectingToInternet()) {
                        // Only the URL is passed in; the task reads the title, description,
                        // attachment and ids straight from the activity fields.
                        new SubmitComplaint().execute(url);
                    } else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else if (TextUtils.isEmpty(complaintTitle) && TextUtils.isEmpty(complaintDescription)) {
                    Toast.makeText(this, R.string.both_tiltle_and_description_missing, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(complaintTitle)) {
                    Toast.makeText(this, R.string.fill_title, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.fill_description, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_attachment:
                openAttachment();
                break;
            case R.id.txt_rem_attachment:
                // Clearing encodedImage is what keeps the image out of the next submit. The file
                // and filenamee fields keep their old values.
                encodedImage = "";
                txt_rem_attachment.setVisibility(View.GONE);
                txt_attachment.setVisibility(View.VISIBLE);
                filename.setText("");
                break;
        }
    }

    public void openAttachment() {
        List<Intent> targets = new ArrayList<>();
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        //check if any apps resolve it
        List<ResolveInfo> candidates = this.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo candidate : candidates) {
            String packageName = candidate.activityInfo.packageName;

            //skip Google+ and Google Drive
            if (packageName.equals("com.google.android.apps.plus") || packageName.equals("com.google.android.apps.docs")){continue;}

            //the rest are offered to the user
            Intent iWantThis = new Intent();
            iWantThis.setType("image/*");
            iWantThis.setAction(Intent.ACTION_GET_CONTENT);
            // Each intent asks for content already on the device and is pinned to one package, so
            // the chooser lists each app as its own entry.
            iWantThis.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            iWantThis.setPackage(packageName);
            targets.add(iWantThis);
        }

        // The first target becomes the chooser's main intent and the rest are added as initial
        // intents. With pickers A, B and C, A is the main intent and B and C are extras.
        Intent chooser = Intent.createChooser(targets.remove(0), "Select Picture");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[targets.size()]));

        startActivityForResult(chooser, PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The attachment is processed only for this request code, an OK result and a returned Uri.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The resolved path is used for the displayed name and the viewer. The image bytes
            // themselves are read from the original Uri.
            realPath = ImageFilePath.getPath(NewComplaintActivity.this, data.getData());
            if (!TextUtils.isEmpty(realPath)) {
                // A path equal to this marker string is treated like no picture.
                if (!TextUtils.equals(realPath, "Select Video Only")) {
                    txt_rem_attachment.setVisibility(View.VISIBLE);
                    Log.e("path", realPath);
                    file = new File(realPath);
                    filenamee = file.getName();
                    Log.e("file name", filenamee);
                    txt_attachment.setVisibility(View.GONE);
                    filename.setText(filenamee);
                    filename.setOnClickListener(this);

                    /**
                     * For converting the image to base64 encoding
                     */
                    InputStream imageStream = null;
                    try {
                        // If the stream cannot be opened, the error is reported and imageStream
                        // stays null.
                        imageStream = getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e) {
                        ErrorReporting.reportError(e, getClass().getName(), regUser);
                        e.printStackTrace();
                    }
                    // When decoding yields no bitmap, the else branch resets the attachment views
                    // and clears encodedImage.
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    if (selectedImage != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The image is always re-encoded as JPEG at quality 50, whatever its
                        // source format. Base64.DEFAULT wraps the output with line breaks.
                        selectedImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        byte[] byteArrayImage = baos.toByteArray();

                        encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                    } else {
                        // This resets the views the same way the remove action does, but file and
                        // filenamee keep the newly picked values.
                        encodedImage = "";
                        txt_rem_attachment.setVisibility(View.GONE);
                        txt_attachment.setVisibility(View.VISIBLE);
                        filename.setText("");
                        Toast.makeText(this, R.string.no_picture_select, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_picture_select, Toast.LENGTH_SHORT).show();;
                }


            } else {
                Toast.makeText(this, R.string.no_picture_select, Toast.LENGTH_SHORT).show();;
            }
        } else if (requestCode == PICK_IMAGE_REQUEST && data != null) {
            filename.setText(filenamee);
            filename.setOnClickListener(this);
        }
    }

    class SubmitComplaint extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(NewComplaintActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(getApplicationContext());
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("macID", macId));
            listParams.add(new BasicNameValuePair("appKey", appKey));
            listParams.add(new BasicNameValuePair("complaint", complaintTitle));
            listParams.add(new BasicNameValuePair("complaintDetails", complaintDescription));
            listParams.add(new BasicNameValuePair("version", version));
            Log.e("macID", macId);
            Log.e("complaint", complaintTitle);
            Log.e("complaintDetails", complaintDescription);
            Log.e("complaintDoc", encodedImage);
            Log.e("url", params[0]);
            if (!TextUtils.isEmpty(encodedImage)) {
                // The image and its name are sent only together, and only when an image was
                // encoded.
                listParams.add(new BasicNameValuePair("complaintDoc", encodedImage));
                listParams.add(new BasicNameValuePair("fileName", filenamee));
            }
            // The raw response string is handed to onPostExecute for JSON parsing.
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.cancel();
            try {
                // The reply must be a JSON object with a boolean "status". If parsing fails or the
                // key is missing, a JSONException is reported and no toast is shown.
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.getBoolean("status")) {
                    Intent i = new Intent(NewComplaintActivity.this, ComplaintHomeActivity.class);
                    // Going back to the list screen makes its onResume fetch the categories again.
                    // finish then closes this form.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    Toast.makeText(NewComplaintActivity.this, R.string.complaint_success_message, Toast.LENGTH_SHORT).show();
                } else {
                    // A false status keeps the form open with its entered text, so the user can
                    // submit again.
                    Toast.makeText(NewComplaintActivity.this, R.string.complaint_error_message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(),regUser);
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut() returns 1, the touch is consumed and no view receives it.
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
