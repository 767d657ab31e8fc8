/*
 * Confirms deletion of an IMPS receiver with a one-time password. The user types the OTP, and it
 * is posted with the OTP reference number and receiver id to confirm-delete-receiver. Once at
 * least a minute has passed since the screen opened, the user can instead ask deleteReceiver for a
 * fresh OTP. onClick sets the shared resendORotp flag, and the inner OTPVerification task reads it
 * to choose the form fields and how to handle the reply. parseJsonResponse stores the reply's
 * status field for onPostExecute and sends the user to the mPIN screen on a 401 or 403 status.
 */
package com.norriria.imps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

public class IMPSOTPVerfcnDeleteBenefActivity extends BaseActivity implements View.OnClickListener {

    /**
     * status holds the status field of the last parsed reply, written by parseJsonResponse and
     * read right after it in onPostExecute; otpRefNo and receiverID come from the launching
     * intent.
     */
    String url, appKey, AcNo, status, receiverID, otpRefNo, errorcode, txnID, uTxnID, OtpRefNo;
    Context context;
    ConnectionDetector cd;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    Button btnOTPSubmit, btnOTPResend;
    EditText txtOTP;
    JSONObject jsonObject = null;
    String errormsg, timeStart, timeEnd;
    SimpleDateFormat dateformat;
    Calendar c;
    Date d1 = null;
    Date d2 = null;
    /**
     * 0 until a button is pressed, 1 for a resend and 2 for an OTP submit; doInBackground and
     * onPostExecute both read it, so it must keep the same value from a request until its reply is
     * handled.
     */
    int resendORotp = 0;
    private String regUser,mode;

    /**
     * Form field names posted to the server; the mode extra is sent under the separate literal key
     * mode_type.
     */
    private String TAG_macID = "mac_id", TAG_RcvrID = "receiver_id", TAG_UtxnID = "user_txn_id",
            TAG_TxnID = "txn_id", TAG_AppKey = "appKey", TAG_OTP = "otp", TAG_Status = "status",
            TAG_OTPRefNO = "otpRefNo";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impsotpverfcn_delete_benef);
        // mode is never parsed here; it is only forwarded as mode_type and passed back to
        // IMPSActivity.
        mode=getIntent().getStringExtra("mode");

        context = this;
        cd = new ConnectionDetector(getApplicationContext());
        helperIMPS = new HelperIMPS(IMPSOTPVerfcnDeleteBenefActivity.this);
        helpersfn = new HelperFunctions(IMPSOTPVerfcnDeleteBenefActivity.this);
        regUser = helpersfn.getCustomerName();

        btnOTPSubmit = (Button) findViewById(R.id.btn_paymntotpSubmit);
        btnOTPSubmit.setOnClickListener(this);
        btnOTPResend = (Button) findViewById(R.id.btn_paymntotprsnd);
        btnOTPResend.setOnClickListener(this);

        txtOTP = (EditText) findViewById(R.id.txtpaymntOTP);

        String ip = this.getString(R.string.ip);
        appKey = this.getString(R.string.appKey);
        url = ip + "/imps/";

        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with extras holding otpRefNo and receiver_id.
        otpRefNo = getIntent().getExtras().getString("otpRefNo");
        receiverID = getIntent().getExtras().getString(TAG_RcvrID);

        // timeStart marks when the screen opened, at whole-second resolution; the resend check
        // measures from it and it is never reset, so later resends are also timed from the screen
        // opening.
        dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        c = Calendar.getInstance();
        timeStart = dateformat.format(c.getTime());
    }

    /**
     * Returns true when res is a JSON object with a status field whose value is neither exactly
     * 401 nor 403, so any other status, including failures, counts as parsed. A top-level array or
     * a missing status key throws JSONException, which replaces errormsg with the exception text
     * and returns false. On 401 or 403 it returns false, opens the mPIN screen and finishes this
     * activity.
     */
    public boolean parseJsonResponse(String res) {
        boolean result = false;
        try {
            jsonObject = new JSONObject(res);
            status = jsonObject.getString(TAG_Status);
            result = true;
            if (status.matches("403") || status.matches("401")) {
                result = false;
                Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                Intent intentTomnpin = new Intent(getBaseContext(), Reg_mPinActivity.class);
                startActivity(intentTomnpin);
                finish();
            }
        } catch (JSONException e) {
            errormsg = e.getMessage();
            ErrorReporting.reportError(e, this.getClass().getName(), regUser);
            e.printStackTrace();

        }
        return result;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_paymntotpSubmit:
                // The flag is set before the empty check, so a rejected empty OTP still leaves the
                // task mode at 2.
                resendORotp = 2;
                String OTP = txtOTP.getText().toString();
                //Check if input is empty
                if (OTP.trim().isEmpty()) {
                    Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, R.string.please_enter_the_otp, Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // Arguments map to doInBackground's branch 2: params[2] otpRefNo, [3] the
                        // typed OTP, [4] receiverID, [5] appKey, [6] mode.
                        new OTPVerification().execute(url + "confirm-delete-receiver/", helperIMPS.getMacID(), otpRefNo, OTP,
                                receiverID, appKey,mode);
                    } else {
                        Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this,R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.btn_paymntotprsnd:
                resendORotp = 1;
                c = Calendar.getInstance();
                timeEnd = dateformat.format(c.getTime());
                try {
                    d1 = dateformat.parse(timeStart);
                    d2 = dateformat.parse(timeEnd);
                } catch (ParseException e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    e.printStackTrace();
                }
                long diff = d2.getTime() - d1.getTime();
                // Whole minutes modulo 60. For example, 30 s elapsed gives 0 and blocks the
                // resend, 90 s gives 1 and allows it, and exactly 60 minutes gives 0 again.
                long diffMinutes = diff / (60 * 1000) % 60;
                Log.d("diffMinutes", Long.toString(diffMinutes));

                if (diffMinutes <= 0) {
                    Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, R.string.please_try_after_one_minute, Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // Asks deleteReceiver again for a new OTP. In mode 1 these positions
                        // are read as receiver_id, user_txn_id and txn_id.
                        new OTPVerification().execute(url + "deleteReceiver/", helperIMPS.getMacID(), receiverID, uTxnID,
                                txnID, appKey,mode);
                    } else {
                        Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this,R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    public class OTPVerification extends AsyncTask<String, Void, String> {
        /**
         * Each click builds a new task, so each request gets its own non-cancelable dialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(IMPSOTPVerfcnDeleteBenefActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.verifying_otp));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(context);
            // Stays "false" if resendORotp is neither 1 nor 2; onPostExecute then treats it as a
            // non-JSON reply.
            String response = "false";
            if (resendORotp == 1) {
                List<NameValuePair> pairs = new ArrayList<>();

                pairs.add(new BasicNameValuePair(TAG_macID, params[1]));
                pairs.add(new BasicNameValuePair(TAG_RcvrID, params[2]));
                pairs.add(new BasicNameValuePair(TAG_UtxnID, params[3]));
                pairs.add(new BasicNameValuePair(TAG_TxnID, params[4]));
                pairs.add(new BasicNameValuePair(TAG_AppKey, params[5]));
                pairs.add(new BasicNameValuePair("mode_type", params[6]));
                response = apiReq.postRequest(params[0], pairs);
                // Preset message shown if the reply parses with a status other than "true";
                // parseJsonResponse overwrites it when the JSON is unreadable.
                errormsg = "Resend OTP failed";
            } else if (resendORotp == 2) {
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair(TAG_macID, params[1]));
                pairs.add(new BasicNameValuePair(TAG_OTPRefNO, params[2]));
                pairs.add(new BasicNameValuePair(TAG_OTP, params[3]));
                pairs.add(new BasicNameValuePair(TAG_RcvrID, params[4]));
                pairs.add(new BasicNameValuePair(TAG_AppKey, params[5]));
                pairs.add(new BasicNameValuePair("mode_type", params[6]));
                response = apiReq.postRequest(params[0], pairs);
                errormsg = "OTP verification failed";
            }
            return response;
        }


        @Override
        protected void onPostExecute(String response) {
            Dialog.dismiss();

            // Anything not starting with a brace or bracket, such as the "false" default, is
            // turned into display text by helpersfn.respMessage.
            if (response.startsWith("{") || response.startsWith("[")) {
                if (parseJsonResponse(response)) {

                    if (resendORotp == 2) {

                        // Whatever the status, once the confirmation reply parses the user is
                        // returned to IMPSActivity with the same mode.
                        if (status.equals("true")) {
                            Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, R.string.successfully_deleted, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                        }
                        Intent intentToImps = new Intent(IMPSOTPVerfcnDeleteBenefActivity.this, IMPSActivity.class);
                        intentToImps.putExtra("mode", mode);
                        startActivity(intentToImps);
                        finish();
                    } else if (resendORotp == 1) {
                        if (status.equals("true")) {
                            // Hiding the button after one successful resend allows only a single
                            // resend per screen.
                            btnOTPResend.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                }

            } else {
                errormsg = helpersfn.respMessage(response);
                Toast.makeText(IMPSOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }


        }


    }

}
