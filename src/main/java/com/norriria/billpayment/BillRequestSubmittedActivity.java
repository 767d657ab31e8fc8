/*
 * Shows a waiting screen while a bill is fetched for a biller, then opens PayBillActivity with the
 * bill's details. onCreate reads biller and customer values from the launching intent and a device
 * identifier. When the caller is "BillerAccountsActivity", GetBillerContext first posts to
 * get_biller_context to obtain a context string; otherwise the context comes from the intent.
 * Either way TimerFunction counts 20 seconds on screen and then GetPayment posts to
 * get_fetched_bill. A failed fetch gets one automatic 10-second retry, guarded by isValid; a later
 * failure or an unparsable response opens a reload-or-exit dialog.
 */
package com.norriria.billpayment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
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

public class BillRequestSubmittedActivity extends BaseActivity {

    /**
     * Read from a string resource in onCreate and sent with each request under the "appKey" field.
     */
    String appKey;
    /**
     * Taken from helper.getUUID() and sent with each request under the "macID" field.
     */
    String macID;
    /**
     * url is the fetched-bill endpoint used by every GetPayment run; url1, the context endpoint,
     * is set only on the BillerAccountsActivity path.
     */
    String url, url1;
    String msg, value;
    Button btnPayBill;
    String message;
    /**
     * Elapsed seconds shown in tvSec, shared by the first timer and the retry timer and never
     * reset, so the retry keeps counting on from about 20.
     */
    int time = 0;
    String errormsg;
    private ProgressDialog Dialog;
    CountDownTimer TimerForPayment, retryTimer;

    String name;
    TextView tvSec;

    /**
     * Filled from the "Activity" extra; onCreate compares it to decide whether a context must be
     * fetched before the timer starts.
     */
    public static String activityName;
    /**
     * Gets one CategoryId/CategoryName map per AdditionalInfo entry each time a fetch succeeds.
     */
    public ArrayList<HashMap<String, String>> viewBiler = new ArrayList<>();
    JSONArray jsonArray;

    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";

    private String TAG_Status = "status";
    private String TAG_Message = "message";


    private String TAG_IMEI = "IMEI";
    private String TAG_TempBillerId = "TempBillerId";
    String TempBillerId;

    /**
     * context is the value posted as "Context" by GetPayment; it comes from the intent, or is
     * replaced by the get_biller_context response.
     */
    String BillerCategoryId, context, IMEI;
    String contexts;
    public static String BillerId;
    public static String customerParams;
    HelperFunctions helper;
    // BillDetails Variables
    String billNumber, billDate, customerName, customerRefId, dueDate, amount, BillTempId, BillPeriod;


    /**
     * Stays true until the first retry timer fires; GetPayment uses it to choose between one
     * automatic retry and showing the dialog.
     */
    public boolean isValid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_request_submitted);
        helper = new HelperFunctions(this);
        tvSec = (TextView) findViewById(R.id.tvSec);
        macID = helper.getUUID();
        Dialog = new ProgressDialog(this, R.style.CustomDialog);
        String ip = getString(R.string.ip);


        this.appKey = getString(R.string.appKey);
        url = ip + "/bbps/get_fetched_bill/";
        BillerCategoryId = getIntent().getStringExtra("BillerCategoryId");
        BillerId = getIntent().getStringExtra("BillerId");
        context = getIntent().getStringExtra("context");
        customerParams = getIntent().getStringExtra("customerParams");
        activityName = getIntent().getStringExtra("Activity");
        TempBillerId = getIntent().getStringExtra("TempBillerId");



        // Any exception here, including the permission SecurityExceptions or calling concat on a
        // null line number, is caught below, and onCreate goes on with IMEI as it was.
        try {

            if(Build.VERSION.SDK_INT>=29)
            {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // The number is skipped only when all three permissions are denied. If any one
                // of them is granted, the code goes on to read the line number.
                if(ActivityCompat.checkSelfPermission(BillRequestSubmittedActivity.this, Manifest.permission.READ_SMS)!= PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(BillRequestSubmittedActivity.this, Manifest.permission.READ_PHONE_NUMBERS)!=PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED
                )

                {

                    // Goes to the catch below, which shows an error toast and leaves IMEI null;
                    // the context request or the timer is still started.
                    throw new SecurityException("Phone permission not granted");
                }
                // On API 29 and up, the value sent as IMEI is the phone line number with "00000"
                // appended.
                IMEI = telephonyManager.getLine1Number().concat("00000");
            }
            else
            {

                TelephonyManager mTelephony = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);



                // Runtime permissions exist only from Android M, so older devices skip the check.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        throw new SecurityException("Phone state permission not granted");
                    }
                }
                // Falls back in order: getImei() on Android O and up, getDeviceId() below O, and
                // the secure ANDROID_ID when getDeviceId() returns null.
                if (mTelephony.getDeviceId() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        IMEI = mTelephony.getImei();
                    } else {
                        IMEI = mTelephony.getDeviceId();
                    }
                } else {
                    IMEI = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                }


            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, R.string.some_error_happened, Toast.LENGTH_SHORT).show();
        }


        // Only this caller gets a context fetched first; any other caller must have passed a
        // "context" extra for GetPayment to post.
        if (activityName.equalsIgnoreCase("BillerAccountsActivity")) {

            String customerParams = getIntent().getStringExtra("customerParams");

            url1 = ip + "/bbps/get_biller_context/";
            // Argument order must match the params indices read in
            // GetBillerContext.doInBackground: 0 url, 1 macID, 2 appKey, 3 BillerId, 4
            // customerParams, 5 IMEI, 6 OS, 7 TempBillerId.
            new GetBillerContext().execute(url1, macID, appKey, BillerId, customerParams, IMEI, "Android", TempBillerId);

        } else {

            TimerFunction(context);

        }


    }


    /**
     * Ticks about once a second for 20 seconds, adding one to time and showing it in tvSec, then
     * starts GetPayment with the given context.
     */
    public void TimerFunction(final String context) {


        TimerForPayment = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                checkDigit(time);
                time++;
                tvSec.setText("" + time);


            }


            @Override
            public void onFinish() {
                // Argument order matches GetPayment.doInBackground: 0 url, 1 macID, 2 appKey, 3
                // context, 4 customerParams, 5 TempBillerId.
                new GetPayment().execute(url, macID, appKey, context, customerParams, TempBillerId);


            }
        }.start();
    }

    /**
     * Shown after the retry also fails or when a response can't be parsed. Reload shows the
     * progress dialog and reruns GetPayment without resetting isValid, so another failure reopens
     * this dialog. Exit goes to HomePageGridActivity with CLEAR_TOP, dropping activities above it.
     */
    private void showDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.bill_request_dialog, viewGroup, false);
        Button btOk = dialogView.findViewById(R.id.btReload);
        Button btExit = dialogView.findViewById(R.id.btExit);

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillRequestSubmittedActivity.this, HomePageGridActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.setMessage(getString(R.string.please_wait));
                Dialog.setCancelable(false);
                Dialog.show();

                new GetPayment().execute(url, macID, appKey, context, customerParams, TempBillerId);


            }
        });

        builder.setView(dialogView);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * Pads single digits with a leading zero: 7 gives "07", 12 gives "12".
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * While helper.LogOut() returns 1, every touch is swallowed before reaching any view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    //inner class for fetching the bill details
    private class GetPayment extends AsyncTask<String, Void, String> {

        /**
         * Posts the five form fields to params[0] and returns the raw response body for
         * onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(BillRequestSubmittedActivity.this);
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair("Context", params[3]));
            listParams.add(new BasicNameValuePair("customerParams", params[4]));
            listParams.add(new BasicNameValuePair(TAG_TempBillerId, params[5]));
            String response = apiReq.postRequest(params[0], listParams);
            errormsg = "";
            Log.i("response...", response);
            return response;

        }


        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            // Dismisses the progress dialog shown by the Reload button; on timer-started runs it
            // may not be showing.
            Dialog.dismiss();
            try {
                // A non-JSON body or any missing key throws JSONException and lands in the catch
                // below.
                JSONObject jsonObject = new JSONObject(result);

                String Status = jsonObject.getString("status");
                message = jsonObject.getString("message");




                // Status is compared as the string "true", so a JSON boolean true also matches
                // through getString.
                if (Status.equals("true")) {

                    JSONArray billerArray = jsonObject.getJSONArray("AdditionalInfo");

                    for (int i = 0; i < billerArray.length(); i++) {
                        JSONObject jsonObject2 = billerArray.getJSONObject(i);


                        HashMap<String, String> map = new HashMap<>();
                        map.put("CategoryId", jsonObject2.getString("CategoryId"));
                        map.put("CategoryName", jsonObject2.getString("CategoryName"));
                        viewBiler.add(map);
                    }

                    // Each of these keys is required; one missing throws before PayBillActivity is
                    // started, and the user sees the error toast and dialog instead.
                    billNumber = jsonObject.getString("BillNumber");
                    billDate = jsonObject.getString("BillDate");
                    customerName = jsonObject.getString("CustomerName");
                    customerRefId = jsonObject.getString("CustomerRefId");
                    BillPeriod = jsonObject.getString("BillPeriod");
                    amount = jsonObject.getString("Amount");
                    dueDate = jsonObject.getString("DueDate");
                    String contextRes = jsonObject.getString("Context");
                    BillTempId = jsonObject.getString("BillTempId");



                    Intent intent = new Intent(BillRequestSubmittedActivity.this, PayBillActivity.class);
                    intent.putExtra("billNumber", billNumber);
                    intent.putExtra("billDate", billDate);
                    intent.putExtra("customerName", customerName);
                    intent.putExtra("customerRefId", customerRefId);
                    intent.putExtra("BillPeriod", BillPeriod);
                    intent.putExtra("dueDate", dueDate);
                    intent.putExtra("amount", amount);
                    Log.e("Url response","contextRes"+ contextRes);
                    // The context passed on is the one returned in this response, not the one that
                    // was posted.
                    intent.putExtra("context",contextRes);
                    intent.putExtra("BillerCategoryId", BillerCategoryId);
                    intent.putExtra("BillerId", BillerId);
                    intent.putExtra("BillTempId", BillTempId);
                    Log.e("billerCategoryId", BillerCategoryId + BillerId);
                    startActivity(intent);

                } else {
                    // First failure: a 10-second retry timer keeps the on-screen count going and
                    // then reruns GetPayment.
                    if (isValid) {
                        retryTimer = new CountDownTimer(10000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                checkDigit(time);
                                time++;
                                tvSec.setText("" + time);


                            }


                            @Override
                            public void onFinish() {

                                new GetPayment().execute(url, macID, appKey, context, customerParams, TempBillerId);

                                // Set when the retry is launched, before its result arrives, so
                                // that retry's own failure shows the dialog instead of scheduling
                                // another timer.
                                isValid = false;

                            }
                        }.start();
                    }
                    else {
                        showDialog();
                    }

                    // The server message is toasted on every failure, both when a retry is
                    // scheduled and when the dialog opens.
                    Toast.makeText(BillRequestSubmittedActivity.this, message, Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                Toast.makeText(BillRequestSubmittedActivity.this, R.string.some_error_happened, Toast.LENGTH_SHORT).show();
                showDialog();

                e.printStackTrace();
            }


        }

    }

    //inner class for getContext
    private class GetBillerContext extends AsyncTask<String, Void, String> {
        /**
         * Posts the biller, customer, device and OS fields to get_biller_context and returns the
         * raw body; onPostExecute then either starts TimerFunction or stops with a toast.
         */
        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(BillRequestSubmittedActivity.this);
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair("BillerId", params[3]));
            listParams.add(new BasicNameValuePair("customerParams", params[4]));
            listParams.add(new BasicNameValuePair(TAG_IMEI, params[5]));
            listParams.add(new BasicNameValuePair("OS", params[6]));
            listParams.add(new BasicNameValuePair(TAG_TempBillerId, params[7]));

            String response = apiReq.postRequest(params[0], listParams);
            Log.e("response", response);


            return response;


        }

        /**
         * Blocks the screen with a non-cancelable progress dialog until onPostExecute dismisses
         * it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            Dialog.dismiss();
            super.onPostExecute(result);



            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                msg = jsonObject.getString("message");


                // On success the context field is replaced, so later retries and the Reload button
                // post this value too; on failure only a toast is shown and no timer starts.
                if (status.equals("true")) {
                    context = jsonObject.getString("Context");

                    TimerFunction(context);


                } else {
                    Toast.makeText(BillRequestSubmittedActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // msg holds whatever the last successful getString left, or null if the message
                // key was never read.
                Toast.makeText(BillRequestSubmittedActivity.this, msg, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }


        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling both timers stops an onFinish from launching GetPayment after the screen is
        // gone.
        if (TimerForPayment != null) TimerForPayment.cancel();
        if (retryTimer != null) retryTimer.cancel();
        super.onDestroy();
    }

    /**
     * super finishes this screen, then HomePageGridActivity is brought forward with CLEAR_TOP and
     * SINGLE_TOP so an existing instance is reused.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(BillRequestSubmittedActivity.this, HomePageGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);


    }
}
