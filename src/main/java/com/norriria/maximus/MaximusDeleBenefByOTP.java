/*
 * Confirms the deletion of a beneficiary with an OTP, and can ask the server for a new OTP.
 * onCreate reads the OTP reference, receiver id and mode from the launching intent and records
 * when the screen opened. Submit sets resendORotp to 2 and posts the OTP to
 * confirm-delete-receiver. Resend, accepted only once the minute count since opening is above
 * zero, sets resendORotp to 1 and posts to deleteReceiver. Both actions run through
 * OTPVerification, whose doInBackground and onPostExecute read the shared resendORotp field to
 * choose the request fields and the reaction, using the status that parseJsonResponse stores.
 */
package com.norriria.maximus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MaximusDeleBenefByOTP extends BaseActivity implements View.OnClickListener {

    //Declare your variables
    Context context;
    EditText txtOTP;
    Button btnOTPSubmit, btnOTPResend;
    HelperIMPS helperIMPS;
    String status;
    String url;
    String appKey;
    String receiverID;
    JSONObject jsonObject = null;
    String otpRefNo, txnID, uTxnID;
    ConnectionDetector cd;
    private String mode;
    HelperFunctions helpersfn;
    SimpleDateFormat dateformat;
    Calendar c;
    String timeStart, timeEnd;
    String AcNo;
    String OtpRefNo;
    Date d1 = null;
    Date d2 = null;
    String errormsg;
    String errorcode;
    /**
     * 0 until a button is pressed, 1 for resend, 2 for submit. It is set before execute and read
     * again on the background thread and in onPostExecute.
     */
    int resendORotp = 0;
    private String IsIMPS;
    private String regUser;
    private String TAG_macID = "mac_id";
    private String TAG_RcvrID = "receiver_id";
    private String TAG_UtxnID = "user_txn_id";
    private String TAG_TxnID = "txn_id";
    private String TAG_AppKey = "appKey";
    private String TAG_OTP = "otp";
    private String TAG_Status = "status";
    private String TAG_OTPRefNO = "otpRefNo";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maximus_dele_benef_by_otp);
        context = this;
        cd = new ConnectionDetector(getApplicationContext());
        helperIMPS = new HelperIMPS(this);

        mode = getIntent().getStringExtra("mode");

        btnOTPSubmit = (Button) findViewById(R.id.btn_paymntotpSubmit);
        btnOTPSubmit.setOnClickListener(this);
        btnOTPResend = (Button) findViewById(R.id.btn_paymntotprsnd);
        btnOTPResend.setOnClickListener(this);
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        txtOTP = (EditText) findViewById(R.id.txtpaymntOTP);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/imps/";

        // getExtras() must be non-null, so the launching intent has to carry extras including
        // otpRefNo and receiver_id.
        otpRefNo = getIntent().getExtras().getString("otpRefNo");
        receiverID = getIntent().getExtras().getString(TAG_RcvrID);

        IsIMPS = getIntent().getStringExtra("IsIMPS");
        // timeStart is the reference point for the resend wait. It is formatted to whole seconds
        // with this pattern and parsed back later.
        dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        c = Calendar.getInstance();
        timeStart = dateformat.format(c.getTime());
    }

    /**
     * Returns true when the reply parses and its status is neither 401 nor 403, and stores status
     * for onPostExecute. On 401 or 403 it shows the token message, opens Reg_mPinActivity,
     * finishes and returns false. On a JSON error it replaces errormsg with the exception text and
     * returns false.
     */
    public boolean parseJsonResponse(String response) {
        boolean flag = false;
        try {
            jsonObject = new JSONObject(response);
            status = jsonObject.getString(TAG_Status);
            flag = true;
            if (status.matches("403") || status.matches("401")) {
                flag = false;
                Toast.makeText(this, getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
                Intent intentTomnpin = new Intent(this, Reg_mPinActivity.class);
                startActivity(intentTomnpin);
                finish();
            }
        } catch (JSONException e) {
            errormsg = e.getMessage();
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }
        return flag;
    }

    //handle on click events
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_paymntotpSubmit:
                resendORotp = 2;
                String OTP = txtOTP.getText().toString();
                // A blank or whitespace-only OTP is refused before any request, but the text is
                // sent untrimmed.
                if (OTP.trim().isEmpty()) {
                    Toast.makeText(this, getString(R.string.enter_received_otp), Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // Argument order must match the resendORotp == 2 branch: URL, MAC id, OTP
                        // reference, OTP, receiver id, app key, mode.
                        new OTPVerification().execute(url + "confirm-delete-receiver/", helperIMPS.getMacID(),
                                otpRefNo, OTP, receiverID, appKey, mode);
                    } else
                        Toast.makeText(this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_paymntotprsnd:
                resendORotp = 1;
                // Both times pass through the same format, so the difference is in whole seconds.
                // Example: 90 seconds after opening gives 90000 / 60000 = 1, so resend proceeds;
                // after 30 seconds it gives 0 and the wait Toast shows.
                c = Calendar.getInstance();
                timeEnd = dateformat.format(c.getTime());
                try {
                    d1 = dateformat.parse(timeStart);
                    d2 = dateformat.parse(timeEnd);
                } catch (ParseException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    e.printStackTrace();
                }

                long diff = d2.getTime() - d1.getTime();
                long diffMinutes = diff / (60 * 1000) % 60;
                Log.d("diffMinutes", Long.toString(diffMinutes));
                if (diffMinutes <= 0) {
                    Toast.makeText(this, getString(R.string.please_try_after_one_minute), Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // Asks deleteReceiver again for a new OTP, as the IMPS and NEFT screens
                        // do. Order must match the resendORotp == 1 branch: receiver id, then
                        // uTxnID and txnID, which no reply of the delete gives, so they go as null.
                        new OTPVerification().execute(url + "deleteReceiver/", helperIMPS.getMacID(),
                                receiverID, uTxnID, txnID, appKey, mode);
                    } else
                        Toast.makeText(this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    /**
     * While helpersfn.LogOut() returns 1, every touch is dropped before any view sees it;
     * otherwise touches are dispatched normally.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helpersfn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public class OTPVerification extends AsyncTask<String, Void, String> {

        /**
         * The dialog belongs to this activity and is dismissed first thing in onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(MaximusDeleBenefByOTP.this, R.style.CustomDialog);

        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.verifying_otp));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(context);
            // Returned unchanged when resendORotp is neither 1 nor 2. It does not start with a
            // brace, so onPostExecute passes it to respMessage.
            String responseData = "false";
            if (resendORotp == 1) {
                List<NameValuePair> listParams = new ArrayList<>();
                listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
                listParams.add(new BasicNameValuePair(TAG_RcvrID, params[2]));
                listParams.add(new BasicNameValuePair(TAG_UtxnID, params[3]));
                listParams.add(new BasicNameValuePair(TAG_TxnID, params[4]));
                listParams.add(new BasicNameValuePair(TAG_AppKey, params[5]));
                listParams.add(new BasicNameValuePair("mode_type", params[6]));
                responseData = apiReq.postRequest(params[0], listParams);
                // Set before the reply is judged, as the message shown when the status is not
                // "true". parseJsonResponse overwrites it if the reply fails to parse.
                errormsg = "Resend OTP failed";
            } else if (resendORotp == 2) {
                List<NameValuePair> listParams = new ArrayList<>();
                listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
                listParams.add(new BasicNameValuePair(TAG_OTPRefNO, params[2]));
                listParams.add(new BasicNameValuePair(TAG_OTP, params[3]));
                listParams.add(new BasicNameValuePair(TAG_RcvrID, params[4]));
                listParams.add(new BasicNameValuePair(TAG_AppKey, params[5]));
                listParams.add(new BasicNameValuePair("mode_type", params[6]));
                responseData = apiReq.postRequest(params[0], listParams);
                errormsg = "OTP verification failed";
            }
            return responseData;
        }

        protected void onPostExecute(String response) {
            Dialog.dismiss();
            // A reply that does not start with a brace or bracket is turned into a user message by
            // respMessage.
            if (response.startsWith("{") || response.startsWith("[")) {
                if (parseJsonResponse(response)) {
                    if (resendORotp == 2) {
                        if (status.equals("true")) {
                            Toast.makeText(MaximusDeleBenefByOTP.this, getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MaximusDeleBenefByOTP.this, errormsg, Toast.LENGTH_SHORT).show();
                        }
                        // After a submit the screen closes whether or not the deletion succeeded.
                        finish();
                    } else if (resendORotp == 1) {
                        if (status.equals("true")) {
                            // A successful resend hides the resend button, and no code in this
                            // class shows it again.
                            btnOTPResend.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(MaximusDeleBenefByOTP.this, errormsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Here errormsg holds either the JSON exception text or the action's fallback
                    // text set in doInBackground.
                    Toast.makeText(MaximusDeleBenefByOTP.this, errormsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                errormsg = helpersfn.respMessage(response);
                Toast.makeText(MaximusDeleBenefByOTP.this, errormsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
