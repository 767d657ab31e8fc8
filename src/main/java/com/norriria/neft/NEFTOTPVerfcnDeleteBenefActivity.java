/*
 * Runs the OTP step that confirms deleting a NEFT beneficiary and lets the user request one OTP
 * resend. onCreate reads the OTP reference, receiver id, mode and isIMPS flag from the launching
 * intent and stamps the screen's start time. Each button click sets resendORotp and starts an
 * OTPVerification task. The task posts form parameters taken by position from its arguments, then
 * routes the reply through parseJsonResponse. That method fills the shared status and errormsg
 * fields that onPostExecute reads to pick a toast, hide the resend button or return to
 * NEFTActivity.
 */
package com.norriria.neft;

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

public class NEFTOTPVerfcnDeleteBenefActivity extends BaseActivity implements View.OnClickListener {

    /**
     * errormsg is written from several places: the task's default failure text, a JSON exception
     * message, or helpersfn.respMessage. status holds the last parsed status string.
     */
    String errormsg, url, status, errorcode, appKey, txnID, uTxnID, AcNo, OtpRefNo, otpRefNo, receiverID, timeStart, timeEnd;
    private String regUser;
    Context context;
    HelperIMPS helperIMPS;
    private String mode;
    JSONObject jsonObject = null;
    HelperFunctions  helpersfn;
    ConnectionDetector cd;
    Calendar c;
    SimpleDateFormat dateformat;
    Date d1 = null;
    Date d2 = null;

    Button btnOTPSubmit, btnOTPResend;
    EditText txtOTP;
    /**
     * 1 selects the resend request and 2 the delete confirmation. It is set in onClick before each
     * task starts, and doInBackground and onPostExecute both branch on it.
     */
    int resendORotp = 0;

    private Boolean IsIMPS;

    private String TAG_macID = "mac_id",TAG_RcvrID = "receiver_id",TAG_UtxnID = "user_txn_id", TAG_TxnID = "txn_id";
    private String TAG_AppKey = "appKey",TAG_OTP="otp", TAG_Status = "status" ,TAG_OTPRefNO = "otpRefNo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neftotpverfcn_delete_benef);
        context = this;
        cd = new ConnectionDetector(getApplicationContext());
        helperIMPS = new HelperIMPS(this);
        Intent in = getIntent();
        mode = in.getStringExtra("mode");

        btnOTPSubmit = (Button) findViewById(R.id.btn_paymntotpSubmit);
        btnOTPSubmit.setOnClickListener(this);
        btnOTPResend = (Button) findViewById(R.id.btn_paymntotprsnd);
        btnOTPResend.setOnClickListener(this);
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        txtOTP = (EditText) findViewById(R.id.txtpaymntOTP);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip+"/imps/";
        // The launching intent must carry an extras bundle holding otpRefNo and receiver_id, which
        // both requests later send.
        otpRefNo = getIntent().getExtras().getString("otpRefNo");
        receiverID = getIntent().getExtras().getString(TAG_RcvrID);
        // Defaults to false when absent and is passed back unchanged to NEFTActivity after
        // confirmation.
        IsIMPS = getIntent().getBooleanExtra("isIMPS",false);
        dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        c = Calendar.getInstance();
        // timeStart is set only here, so the resend wait in onClick is always measured from when
        // this screen was created.
        timeStart = dateformat.format(c.getTime());
    }

    /**
     * Returns true only when the reply is a JSON object with a status key whose value is not 401
     * or 403. matches() compares the whole string, so "4031" does not count as an auth failure.
     */
    public boolean parseJsonResponse(String response) {
        boolean success = false;
        try {
            jsonObject = new JSONObject(response);
            status = jsonObject.getString(TAG_Status);
            success = true;
            // An auth failure sends the user to the mPIN screen and finishes this one, so
            // onPostExecute shows no other message.
            if(status.matches("403")|| status.matches("401")){
                success = false;
                Toast.makeText(this, getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
                Intent intentTomnpin = new Intent(this, Reg_mPinActivity.class);
                startActivity(intentTomnpin);
                finish();
            }
        } catch (JSONException e) {
            // A missing status key or malformed JSON returns false with the exception text as
            // errormsg, which the caller then shows.
            errormsg = e.getMessage();
            ErrorReporting.reportError(e, this.getClass().getName(), regUser);
            e.printStackTrace();
        }
        return success;
    }

    /**
     * args[0] is always the endpoint URL. args[1] to args[6] mean different things per mode, so
     * callers in onClick must pass them in the order the matching branch reads.
     */
    public class OTPVerification extends AsyncTask<String, Void, String> {
        /**
         * Built when the task is constructed, so each execute gets its own non-cancelable dialog
         * tied to the activity.
         */
        private ProgressDialog Dialog = new ProgressDialog(NEFTOTPVerfcnDeleteBenefActivity.this,R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.verifying_otp));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            APIRequests apiReq = new APIRequests(context);
            // If resendORotp is neither 1 nor 2, no request is made. "false" then falls through to
            // the respMessage branch in onPostExecute.
            String response = "false";

            if (resendORotp == 1) {
                List<NameValuePair> resndOTP = new ArrayList<NameValuePair>();
                resndOTP.add(new BasicNameValuePair(TAG_macID, args[1]));
                resndOTP.add(new BasicNameValuePair(TAG_RcvrID, args[2]));
                resndOTP.add(new BasicNameValuePair(TAG_UtxnID, args[3]));
                resndOTP.add(new BasicNameValuePair(TAG_TxnID, args[4]));
                resndOTP.add(new BasicNameValuePair(TAG_AppKey, args[5]));
                resndOTP.add(new BasicNameValuePair("mode_type", args[6]));
                response = apiReq.postRequest(args[0], resndOTP);
                // Set after the request as a fallback message, used when the server replies with a
                // status other than "true".
                errormsg = "Resend OTP failed";
            }else if(resendORotp == 2) {
                List<NameValuePair> otpVerify = new ArrayList<NameValuePair>();
                otpVerify.add(new BasicNameValuePair(TAG_macID, args[1]));
                otpVerify.add(new BasicNameValuePair(TAG_OTPRefNO, args[2]));
                otpVerify.add(new BasicNameValuePair(TAG_OTP, args[3]));
                otpVerify.add(new BasicNameValuePair(TAG_RcvrID, args[4]));
                otpVerify.add(new BasicNameValuePair(TAG_AppKey, args[5]));
                otpVerify.add(new BasicNameValuePair("mode_type", args[6]));
                response = apiReq.postRequest(args[0], otpVerify);
                errormsg = "OTP verification failed";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            Dialog.dismiss();
            // Only replies starting with { or [ are parsed. A top-level array still fails in
            // JSONObject and reaches the error toast through parseJsonResponse.
            if (response.startsWith("{") || response.startsWith("[")) {
                if(parseJsonResponse(response)){
                    if(resendORotp == 2) {
                        // Deletion counts as successful only when status is the exact string
                        // "true". Either way, the user goes back to the NEFT screen with the
                        // original mode and isIMPS flags.
                        if (status.equals("true")) {
                            Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                        }
                        Intent intentToImps = new Intent(NEFTOTPVerfcnDeleteBenefActivity.this, NEFTActivity.class);
                        intentToImps.putExtra("mode", mode);
                        intentToImps.putExtra("isIMPS",IsIMPS);
                        startActivity(intentToImps);
                        finish();
                    }else if(resendORotp == 1){
                        // Resend is allowed once per screen: the button is hidden after a
                        // parsed response whose status is "true".
                        if (status.equals("true")) {
                            btnOTPResend.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any non-JSON reply, including the "false" default, is turned into user text by
                // respMessage.
                errormsg = helpersfn.respMessage(response);
                Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_paymntotprsnd: {
                resendORotp = 1;
                // The current time is read on each press, so the wait check always compares
                // against the latest click.
                c = Calendar.getInstance();
                timeEnd = dateformat.format(c.getTime());
                try {
                    d1 = dateformat.parse(timeStart);
                    d2 = dateformat.parse(timeEnd);
                } catch (ParseException exp) {
                    ErrorReporting.reportError(exp, this.getClass().getName(), regUser);
                    exp.printStackTrace();
                }
                // The gap is cut to whole minutes and then taken modulo 60. For example, 10:00:00
                // to 10:01:30 gives 90000 ms, which is 1 minute, so resend is allowed. A 45 second
                // gap gives 0 and shows the wait toast, and so does a gap of exactly 60 minutes.
                long diff = d2.getTime() - d1.getTime();
                long diffMinutes = (diff / (60 * 1000)) % 60;
                Log.d("diffMinutes", Long.toString(diffMinutes));

                if (diffMinutes <= 0){
                    Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, getString(R.string.please_try_after_one_minute), Toast.LENGTH_SHORT).show();
                }else{
                    if (cd.isConnectingToInternet()) {
                        // Argument order matches the resend branch: mac id, receiver id, user txn
                        // id, txn id, app key, mode.
                        new OTPVerification().execute(url + "deleteReceiver/",
                                helperIMPS.getMacID(), receiverID, uTxnID, txnID, appKey,mode);
                    } else {
                        Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.btn_paymntotpSubmit: {
                // Unlike resend, this confirms the deletion: otpRefNo and otp are sent here.
                resendORotp = 2;
                // The emptiness check trims whitespace, but the untrimmed text is what gets sent.
                String OTP = txtOTP.getText().toString();
                if (OTP.trim().isEmpty()) {
                    Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, getString(R.string.enter_received_otp), Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // Argument order matches the verify branch: mac id, OTP reference, OTP,
                        // receiver id, app key, mode.
                        new OTPVerification().execute(url + "confirm-delete-receiver/", helperIMPS.getMacID(), otpRefNo, OTP, receiverID, appKey,mode);
                    } else {
                        Toast.makeText(NEFTOTPVerfcnDeleteBenefActivity.this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            }
            // Clicks from any other view are ignored.
            default:
        }
    }
}
