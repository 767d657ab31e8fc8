/*
 * Builds an input form for one biller and sends the filled-in values as a bill fetch request.
 * onCreate reads the biller from the intent and the category id from BillersActivity's static
 * field, and works out a device identifier into IMEI. It then starts GetBillerFields, whose reply
 * adds a label and an input per field and stores that field's rules in fieldDetails. On submit,
 * validate walks the label/input pairs, checks them against fieldDetails and writes the JSON
 * customerparams, which GetBillFetchRequest posts. A true status opens
 * BillRequestSubmittedActivity with the returned ids.
 */
package com.norriria.billpayment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.models.BillerDetails;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillerFieldsActivity extends BaseActivity {

    /**
     * Last label view created in GetBillerFields; it is reassigned for each field, so it only ever
     * points at the newest label.
     */
    public TextView txt1;
    /**
     * Value from helper.getUUID(), sent as the macID parameter to both endpoints.
     */
    public String macID;
    public String appKey;
    public String BillerCategoryId;
    public String BillerId;
    /**
     * Device identifier worked out in onCreate: on API 29 and up the line number with "00000"
     * appended, below that getImei, getDeviceId or ANDROID_ID. It stays null when the permission
     * check or a lookup throws.
     */
    public String IMEI;
    /**
     * Text of whichever response was parsed most recently, from either request; the error toasts
     * show it.
     */
    public String message;
    public String errormsg;
    /**
     * The "Context" value of a successful bill fetch reply, forwarded to the next screen.
     */
    String context;

    /**
     * Parameter names for the POST bodies; the same keys go to both endpoints.
     */
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    private String TAG_BillerCategoryId = "BillerCategoryId";
    private String TAG_BillerId = "BillerId";
    private String TAG_IMEI = "IMEI";

    /**
     * Shown in tvBillerName; static, so every instance shares the most recently opened biller's
     * name.
     */
    public static String billerName;
    String ip;
    /**
     * Field-list endpoint; url1 is the bill fetch endpoint. Both are the ip string resource with a
     * path appended.
     */
    public String url;
    public String url1;
    /**
     * JSON array text of name/value pairs written by validate. It is null until validate first
     * reaches its end, and GetBillFetchRequest sends it as customerParams.
     */
    String customerparams;
    public ArrayList<HashMap<String,String>> billerDataField;
    BillerDetails billerDetails;
    // One BillerDetails per field, in the order of the form's inputs
    ArrayList<BillerDetails> fieldDetails = new ArrayList<>();
    private Button btnsubmit;
    HelperFunctions helper;
    LinearLayout linearLayout;
    public TextView tvBillerName;
    /**
     * Replaced with a new array at the start of every validate call.
     */
    JSONArray jsonArray = null;
    String str;



    /**
     * Sets up the views, the device identifier and both request URLs, then starts loading the
     * biller's fields. The submit listener is attached whether or not the identifier lookup
     * succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biller_fields_details);

        billerDetails=new BillerDetails();
        billerDataField= new ArrayList<HashMap<String, String>>();

        btnsubmit= findViewById(R.id.buttonsubmit);
        linearLayout =findViewById(R.id.Linearcategorydetails);
        helper = new HelperFunctions(this);

        macID = helper.getUUID();
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/bbps/get_biller_fields/";
        url1 =ip + "/bbps/get_bill_fetch_request/";
        BillerId = getIntent().getStringExtra("BillerId");
        billerName = getIntent().getStringExtra("billerName");
        // Taken from BillersActivity's static field, not from this intent, so it is whatever
        // category BillersActivity last opened in this process.
        BillerCategoryId = BillersActivity.BillerCategoryId;

        tvBillerName= findViewById(R.id.tvBillerName);
        tvBillerName.setText(billerName);

        try {

            // API 29 and up read the phone's line number; older versions read the IMEI or device
            // id.
            if(Build.VERSION.SDK_INT >= 29)
            {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Stops reading the number only when all three permissions are missing; one
                // granted permission is enough to go on.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    // Goes to the catch below, which shows an error toast and leaves IMEI null;
                    // the field request and the submit listener are still set up.
                    throw new SecurityException("Phone permission not granted");
                }

                // getLine1Number can return null, which throws here and lands in the catch with
                // IMEI still null.
                IMEI=telephonyManager.getLine1Number().concat("00000");
            }
            else
            {
                TelephonyManager mTelephony= (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                // Runtime permission checks apply from API 23 (M); below that the install-time
                // grant is all there is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Todo Do we have to ask for READ_PRIVILEGED_PHONE_STATE? Doesn't that requires Device Signature.
                    if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        // As above, the catch shows an error toast and the form is still built.
                        throw new SecurityException("Phone state permission not granted");
                    }
                }
                // On API 26 (O) and up getDeviceId serves only as a presence check, and getImei
                // supplies the value. A null device id falls back to ANDROID_ID.
                if (mTelephony.getDeviceId() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        IMEI = mTelephony.getImei();

                    } else {
                        IMEI = mTelephony.getDeviceId();
                    }
                } else {
                    IMEI = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }

            }

        } catch (Exception e) {
            // Every failure in the lookup ends here, including a denied permission or a null line
            // number, and the screen still goes on to load the fields.
            e.printStackTrace();

            Toast.makeText(BillerFieldsActivity.this, R.string.some_error_happened, Toast.LENGTH_SHORT).show();
        }



        // Read by GetBillerFields as passing[0] to passing[4]: URL, macID, appKey, category id,
        // biller id.
        new BillerFieldsActivity.GetBillerFields().execute(url,macID,appKey,BillerCategoryId,BillerId);


        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                       // validate also rewrites customerparams, so it must run right before the
                       // fetch request reads that field.
                       boolean res= validate();

                       if(res)
                       {
                               // Eight arguments, read as passing[0] to passing[7]. IMEI is null
                               // here if onCreate's lookup failed, and "Android" goes out as the
                               // OS parameter.
                               new GetBillFetchRequest().execute(url1,macID,appKey,BillerCategoryId,BillerId,customerparams,IMEI,"Android");

                       }
            }
        });


    }

    /**
     * Returns false with a toast at the first empty input, or at the first non-digit input of a
     * Numeric field; otherwise it writes customerparams and returns true. Each child is cast by
     * its position, so the layout must hold only the label/input pairs from GetBillerFields, in
     * fieldDetails order.
     */
    public boolean validate() {

        jsonArray = new JSONArray();
        String name="";
        int rows = 0;
        rows = linearLayout.getChildCount();

        // Children alternate: even positions hold field labels, odd positions the matching inputs
        for (int i = 0; i < rows; i++) {

            // Each label's text is kept in name and paired with the input that comes right after
            // it.
            if(i == 0) {

                TextView childParam = (TextView) linearLayout.getChildAt(i);
                name = childParam.getText().toString();


            }
            else if(i %2 == 0)
            {
                 TextView childParam = (TextView) linearLayout.getChildAt(i);
                name = childParam.getText().toString();

            }
            else
            {
                 // Example: with fields "Consumer No" and "Mobile", children 0 to 3 are label,
                 // input, label, input. At i = 3, name is "Mobile" and the rules come from
                 // fieldDetails.get(1).
                 EditText childParam = (EditText) linearLayout.getChildAt(i);
                String value = childParam.getText().toString();

                JSONObject jsonObject = new JSONObject();
                 try
                 {
                     jsonObject.put("name", name);
                     jsonObject.put("value", value);

                     // The checks only run when j < i holds at least once. Each input is checked
                     // against its own field's rules (input i belongs to field i / 2).
                     for(int j=0;j<i;j++) {
                         final String dataType = fieldDetails.get(i / 2).getDataType();
                         final String regex = fieldDetails.get(i / 2).getRegex();
                         final String maxLength = fieldDetails.get(i / 2).getMaxLength();
                         final String minLength = fieldDetails.get(i / 2).getMinLength();
                         Log.i("Responce", " " + regex);



                         // An empty input fails any field, whatever its DataType.
                         if (value.isEmpty()) {
                             Toast.makeText(BillerFieldsActivity.this, R.string.please_enter_data, Toast.LENGTH_SHORT).show();
                             return false;
                         }

                         // TextUtils.isDigitsOnly rejects signs, spaces and decimal points, so
                         // "12.5" or "-3" fail a Numeric field.
                         if (dataType.equalsIgnoreCase("Numeric")) {
                             if (!(TextUtils.isDigitsOnly(value))) {
                                 Toast.makeText(BillerFieldsActivity.this, R.string.please_enter_numeric_number, Toast.LENGTH_SHORT).show();
                                 return false;
                             }
                         }


                     }

                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
                 // Added after the checks pass, so the finished array holds one object per input,
                 // in on-screen order.
                 jsonArray.put(jsonObject);
            }
            
        }

        // Android's org.json writes "/" as "\/". Without this a value "12/34" would go out as
        // "12\/34"; with every backslash removed it goes out as "12/34".
        customerparams = jsonArray.toString().replaceAll("\\\\", "");

        try {
            JSONArray jsonArray = new JSONArray(customerparams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Posts the customer's field values and device details to the bill fetch endpoint. A
     * non-cancelable progress dialog covers the screen from onPreExecute until onPostExecute.
     */
    private class GetBillFetchRequest extends AsyncTask<String, Void, String> {
        /**
         * Created with each task object; an AsyncTask runs only once, so every submit makes a new
         * task and a new dialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(BillerFieldsActivity.this, R.style.CustomDialog);

        /**
         * Runs off the main thread; passing must hold eight values in the submit listener's order,
         * or indexing past the end throws.
         */
        @Override
        protected String doInBackground(String... passing) {
            APIRequests apiReq = new APIRequests(BillerFieldsActivity.this);

            Log.i("RESPONSE", ".......................");
            List<NameValuePair> namevaluePairList = new ArrayList<>();

            namevaluePairList.add(new BasicNameValuePair(TAG_macID, passing[1]));
            namevaluePairList.add(new BasicNameValuePair(TAG_AppKey, passing[2]));
            namevaluePairList.add(new BasicNameValuePair(TAG_BillerCategoryId, passing[3]));
            namevaluePairList.add(new BasicNameValuePair(TAG_BillerId, passing[4]));
            namevaluePairList.add(new BasicNameValuePair("customerParams", passing[5]));
            namevaluePairList.add(new BasicNameValuePair(TAG_IMEI, passing[6]));
            namevaluePairList.add(new BasicNameValuePair("OS", passing[7]));


            // The reply text is returned unchanged and handed to onPostExecute on the main thread.
            String response = apiReq.postRequest(passing[0], namevaluePairList);
            Log.e("responsedata", "response" + response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result);
            // Dismissed before parsing, so the dialog goes away whatever the reply holds.
            Dialog.dismiss();
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                message = jsonObject.getString("message");
                // These two keys are read before status is checked, so a reply without them throws
                // into the catch even when status is false. message is already set by then, so the
                // catch toast still shows the server's text.
                String BillFetchId = jsonObject.getString("BillFetchId");
                String TempBillerId = jsonObject.getString("TempBillerId");

                // Compared case-insensitively here, unlike the exact match in GetBillerFields.
                if (status.equalsIgnoreCase("true")) {
                    context = jsonObject.getString("Context");


                    // Passes on the ids, the fetch context, the same customerparams text that was
                    // sent, and IMEI; the Activity extra names this screen as the sender.
                    Intent nextpage = new Intent(BillerFieldsActivity.this, BillRequestSubmittedActivity.class);
                    nextpage.putExtra("BillerCategoryId", BillerCategoryId);
                    nextpage.putExtra("BillerId", BillerId);
                    nextpage.putExtra("context", context);
                    nextpage.putExtra("BillFetchId", BillFetchId);
                    nextpage.putExtra("Activity", "BillerFieldsActivity");
                    nextpage.putExtra("TempBillerId", TempBillerId);
                    nextpage.putExtra("customerParams", customerparams);
                    nextpage.putExtra("IMEI", IMEI);
                    startActivity(nextpage);
                } else {
                    Toast.makeText(BillerFieldsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // When result is not valid JSON, message still holds the text of an earlier reply,
                // if any.
                Toast.makeText(BillerFieldsActivity.this, message, Toast.LENGTH_SHORT).show();
            }


        }

    }


    /**
     * Loads the input fields for BillerId and builds the form: one label and one EditText per
     * BillerFieldData entry, with that entry's rules saved to fieldDetails at the same index.
     */
    private class GetBillerFields extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(BillerFieldsActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... passing) {
            APIRequests apiReq = new APIRequests(BillerFieldsActivity.this);

            List<NameValuePair> namevaluePairList = new ArrayList<>();

            namevaluePairList.add(new BasicNameValuePair(TAG_macID, passing[1]));
            namevaluePairList.add(new BasicNameValuePair(TAG_AppKey, passing[2]));
            namevaluePairList.add(new BasicNameValuePair(TAG_BillerCategoryId, passing[3]));
            namevaluePairList.add(new BasicNameValuePair(TAG_BillerId, passing[4]));

            String response = apiReq.postRequest(passing[0], namevaluePairList);
            Log.e("response", response);

            return response;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result);
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                message = jsonObject.getString("message");

                // Exact, case-sensitive match on "true".
                if (status.equals("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("BillerFieldData");
                    // Views and fieldDetails entries are only appended, never cleared. validate
                    // relies on the two growing together, one label and one input per fieldDetails
                    // entry.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jb = jsonArray.getJSONObject(i);
                        HashMap<String, String> billerData = new HashMap<String, String>();
                        txt1 = new TextView(getApplicationContext());
                        txt1.setId(R.id.textviewfielddata);
                        txt1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        txt1.setText(jb.getString("Name"));

                        // A new billerDetails for each field, kept in fieldDetails.
                        billerDetails = new BillerDetails();
                        // Added before the setters run; the list holds this same object, so the
                        // values set below still reach fieldDetails.
                        fieldDetails.add(billerDetails);
                        // A key absent from the entry makes getString throw into the catch, and
                        // the fields added before it stay on screen.
                        billerDetails.setRegex(jb.getString("Regex"));
                        billerDetails.setInternalName(jb.getString("InternalName"));
                        billerDetails.setDataType(jb.getString("DataType"));
                        billerDetails.setMaxLength(jb.getString("MaxLength"));
                        billerDetails.setMinLength(jb.getString("MinLength"));
                        billerDetails.setIsMandatory("IsMandatory");
                        // The label goes in before its input, giving validate its even/odd order.
                        linearLayout.addView(txt1);

                        EditText etParam = new EditText(getApplicationContext());
                        etParam.setId(R.id.edittextfielddata);
                        etParam.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        linearLayout.addView(etParam);

                    }
                } else {
                    Toast.makeText(BillerFieldsActivity.this, message, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                Toast.makeText(BillerFieldsActivity.this, message, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }


    /**
     * When helper.LogOut() returns 1 the event is not passed on, so no view on this screen reacts
     * to the touch; otherwise dispatch is normal.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if(helper.LogOut()==1)
        {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back only asks for confirmation; the screen closes only when OK is chosen.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Set dialog title

        dialog.setTitle(R.string.do_you_want_to_redirect_to_home_page);

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent nextpage = new Intent(BillerFieldsActivity.this, HomePageGridActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a HomePageGridActivity already in the task and
                // finishes the activities above it, instead of stacking a new one.
                nextpage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(nextpage);
                // close this activity
                BillerFieldsActivity.super.onBackPressed();
            }
        });
        dialog.setNegativeButton(R.string.cancel_a, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }
}
