/*
 * Completes an IMPS fund transfer by OTP. It reads the receiver id, sender account, amount and a
 * serialized TrnResponse (txn id, OTP reference, fees, transfer amount) from the launching intent,
 * shows the txn id, and posts the entered OTP with these values to paymentVerification. After at
 * least a minute, the resend button posts to rePaymentVerification instead. onClick sets
 * resendORotp, which the inner OTPVerification task reads to build the form and to interpret the
 * reply. parseJsonResponse stores status and error_code and accepts only a status of "true".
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
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.TrnResponse;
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

public class IMPSOTPVerfcnFndTrnsfrActivity extends BaseActivity implements View.OnClickListener {

    /**
     * uTxnID is fixed to an empty string and still sent as user_txn_id in both requests; txnID and
     * OtpRefNo are copied from the TrnResponse extra.
     */
    String url, appKey, AcNo, receiverID, txnID, uTxnID, OtpRefNo,status;
    Context context;
    ConnectionDetector cd;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    Button btnOTPSubmit, btnOTPResend;
    EditText txtOTP;
    TextView txtTxnID;
    JSONObject jsonObject = null;
    String errormsg, timeStart, timeEnd,errorcode;
    SimpleDateFormat dateformat;
    Calendar c;
    Date d1 = null;
    Date d2 = null;
    /**
     * 1 means resend and 2 means OTP submit; the background task and its reply handler both read
     * it, so it must keep the same value from a request until its reply is handled.
     */
    int resendORotp = 0;
    TrnResponse objResponse;
    private String regUser,mode;
    private String Amount,beneficiaryType;


    /**
     * Form field names for the two POST bodies; mode is sent under the literal key mode_type.
     */
    private String    TAG_macID = "mac_id" , TAG_RcvrID = "receiver_id", TAG_UtxnID = "user_txn_id", TAG_TxnID = "txn_id",
            TAG_AppKey = "appKey", TAG_Acno = "sender_acno", TAG_OTP = "otp", TAG_Status = "status",TAG_ErrorCode = "error_code",
            TAG_Fees = "fees", TAG_TrnAmount = "txn_amt", TAG_OTPRefNO = "otpRefNo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impspayment_otp);
        context = this;
        cd = new ConnectionDetector(getApplicationContext());
        mode=getIntent().getStringExtra("mode");

        helperIMPS = new HelperIMPS(IMPSOTPVerfcnFndTrnsfrActivity.this);
        helpersfn = new HelperFunctions(IMPSOTPVerfcnFndTrnsfrActivity.this);
        regUser = helpersfn.getCustomerName();

        btnOTPSubmit = (Button) findViewById(R.id.btn_paymntotpSubmit);
        btnOTPSubmit.setOnClickListener(this);
        btnOTPResend = (Button) findViewById(R.id.btn_paymntotprsnd);
        btnOTPResend.setOnClickListener(this);

        txtOTP = (EditText) findViewById(R.id.txtpaymntOTP);
        txtTxnID = (TextView) findViewById(R.id.txtmsg);

        String ip = this.getString(R.string.ip);
        appKey = this.getString(R.string.appKey);
        url = ip + "/imps/";


        receiverID = getIntent().getExtras().getString("receiver_id");
        AcNo = getIntent().getExtras().getString("acno");
        // The TrnResponse extra must be present, because its getters are called immediately below.
        objResponse=  (TrnResponse) getIntent().getSerializableExtra("responseObj");
        Amount=getIntent().getExtras().getString("transferAmount");
        beneficiaryType="2";

     // Android's Log rejects a null message, so receiver_id, acno and every logged TrnResponse
     // value must be non-null for the screen to open.
     Log.e("receiverID", receiverID);
        Log.e("AcNo", AcNo);
        Log.e("objResponse.getTxnID()", objResponse.getTxnID());
        Log.e("objResponse.getOtpRefNo", objResponse.getOtpRefNo());
        Log.e("getFees", objResponse.getFees());
        Log.e("getTrnAmount", objResponse.getTrnAmount());

        txnID = objResponse.getTxnID();
        uTxnID="";
        OtpRefNo=objResponse.getOtpRefNo();

        txtTxnID.setText(getString(R.string.txt_txn_id)+txnID);


        // Start time for the one-minute resend check, kept at whole-second resolution and never
        // reset after a resend.
        dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        c = Calendar.getInstance();
        timeStart = dateformat.format(c.getTime());
    }


    /**
     * Returns true only when status, trimmed, equals "true" ignoring case and an error_code field
     * is also present; a missing error_code throws JSONException, which sets errormsg to the
     * exception text and returns false. Any other status returns false and leaves errormsg as
     * preset by the task, except 401 or 403, which also opens the mPIN screen and finishes this
     * activity.
     */
    public boolean parseJsonResponse(String res){
        boolean result = false;
        try {
            jsonObject = new JSONObject(res);
            status = jsonObject.getString(TAG_Status);
            if (status.trim().equalsIgnoreCase("true")) {
                errorcode = jsonObject.getString(TAG_ErrorCode);
                result = true;
            }else if(status.matches("403")||status.matches("401")){
                Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this,R.string.token_authentication_failed,Toast.LENGTH_SHORT).show();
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
                // Set before the empty check, so an empty OTP still switches the task mode to 2.
                resendORotp = 2;
                String OTP = txtOTP.getText().toString();
                //Check if input is empty
                if (OTP.trim().isEmpty()) {
                    Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this, R.string.please_enter_the_otp, Toast.LENGTH_SHORT).show();
                } else {
                   if (cd.isConnectingToInternet()) {
                        // Arguments map to doInBackground's branch 2: [2] receiverID, [3] uTxnID,
                        // [4] AcNo, [5] txnID, [6] OTP, [7] fees, [8] transfer amount, [9] appKey,
                        // [10] OtpRefNo, [11] mode; Amount follows as params[12].
                        new OTPVerification().execute(url + "paymentVerification/", helperIMPS.getMacID(), receiverID,
                                uTxnID, AcNo, txnID, OTP, objResponse.getFees(), objResponse.getTrnAmount(), appKey, OtpRefNo,mode,Amount);
                    } else {
                        Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this,R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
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
                // Whole minutes modulo 60. For example, 45 s gives 0 and shows the wait message, 2
                // min 10 s gives 2 and sends the resend.
                long diffMinutes = diff / (60 * 1000) % 60;
                Log.d("diffMinutes", Long.toString(diffMinutes));

                if (diffMinutes <= 0) {
                    Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this, R.string.please_try_after_one_minute, Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // Resend layout read by branch 1: [2] receiverID, [3] uTxnID, [4] txnID,
                        // [5] appKey, [6] OtpRefNo, [7] mode.
                        new OTPVerification().execute(url + "rePaymentVerification/", helperIMPS.getMacID(), receiverID,
                                uTxnID, txnID, appKey, OtpRefNo,mode);
                    } else {
                        Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this,R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    public class OTPVerification extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(IMPSOTPVerfcnFndTrnsfrActivity.this, R.style.CustomDialog);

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
            // Left as "false" if resendORotp is neither 1 nor 2, which onPostExecute handles as a
            // non-JSON reply.
            String response = "false";
            if (resendORotp == 1) {
                List<NameValuePair> pairs = new ArrayList<>();

                pairs.add(new BasicNameValuePair(TAG_macID, params[1]));
                pairs.add(new BasicNameValuePair(TAG_RcvrID, params[2]));
                pairs.add(new BasicNameValuePair(TAG_UtxnID, params[3]));
                pairs.add(new BasicNameValuePair(TAG_TxnID, params[4]));
                pairs.add(new BasicNameValuePair(TAG_AppKey, params[5]));
                pairs.add(new BasicNameValuePair(TAG_OTPRefNO, params[6]));
                pairs.add(new BasicNameValuePair("mode_type", params[7]));
                response = apiReq.postRequest(params[0], pairs);
                // Shown when the resend reply parses with a status other than "true"; replaced by
                // the exception text if the JSON is unreadable.
                errormsg = "Resend OTP failed";
            } else if (resendORotp == 2) {
                List<NameValuePair> pairs = new ArrayList<>();

                pairs.add(new BasicNameValuePair(TAG_macID, params[1]));
                pairs.add(new BasicNameValuePair(TAG_RcvrID, params[2]));
                pairs.add(new BasicNameValuePair(TAG_UtxnID, params[3]));
                pairs.add(new BasicNameValuePair(TAG_Acno, params[4]));
                pairs.add(new BasicNameValuePair(TAG_TxnID, params[5]));
                pairs.add(new BasicNameValuePair(TAG_OTP, params[6]));
                pairs.add(new BasicNameValuePair(TAG_Fees, params[7]));
                pairs.add(new BasicNameValuePair(TAG_TrnAmount, params[8]));
                pairs.add(new BasicNameValuePair(TAG_AppKey, params[9]));
                pairs.add(new BasicNameValuePair(TAG_OTPRefNO, params[10]));
                pairs.add(new BasicNameValuePair("mode_type", params[11]));
                response = apiReq.postRequest(params[0], pairs);
                errormsg = "OTP verification failed";
            }
            return response;
        }


        @Override
        protected void onPostExecute(String response) {
            Dialog.dismiss();
            Log.e("Fnd Tr OTP data",response);

            if (response.startsWith("{") || response.startsWith("[")) {
                if (parseJsonResponse(response)) {
                    if (resendORotp == 2) {


                        // Only reached with status "true". An error_code of 101 reports the funds
                        // as reversed, any other code reports success, and both paths return to
                        // IMPSActivity with the same mode.
                        if (errorcode.equals("101")) {
                            Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this, R.string.sorry_fund_reversed_successfully, Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this, R.string.fund_successfully_transfered, Toast.LENGTH_SHORT).show();

                        }
                        Intent intentToImps = new Intent(IMPSOTPVerfcnFndTrnsfrActivity.this, IMPSActivity.class);
                        intentToImps.putExtra("mode", mode);
                        startActivity(intentToImps);
                        finish();
                    } else if (resendORotp == 1) {
                        // parseJsonResponse already required status "true", so a parsed resend
                        // reply simply hides the button, allowing one resend per screen.
                        btnOTPResend.setVisibility(View.GONE);
                    }

                } else {
                    // errormsg here is either the preset failure text or a JSON exception message.
                    Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                }

            } else {
                // Replies that are not JSON, including the "false" default, are converted to a
                // display message by helpersfn.respMessage.
                errormsg = helpersfn.respMessage(response);
                Toast.makeText(IMPSOTPVerfcnFndTrnsfrActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
