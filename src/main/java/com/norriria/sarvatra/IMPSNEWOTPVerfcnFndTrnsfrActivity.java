/*
 * Drives the OTP step of an IMPS fund transfer. onCreate reads the sender account, the earlier
 * TrnResponse and its request ID from the launching Intent, and each button tap posts to the
 * server on an OTPVerification task. onClick sets resendORotp before the task starts, and
 * doInBackground and onPostExecute read it again, so it picks both the request layout and how the
 * reply is handled. Replies that look like JSON go through parseJsonResponse, which fills status,
 * errorcode and errormsg for onPostExecute to show. A verified OTP opens IMPSNEWActivity and
 * closes this screen, while a successful resend hides the resend button.
 */
package com.norriria.sarvatra;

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

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.TrnResponse;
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

public class IMPSNEWOTPVerfcnFndTrnsfrActivity extends BaseActivity implements View.OnClickListener {
    TextView txtTxnID;
    EditText txtOTP;
    Button btnOTPSubmit, btnOTPResend;

    ConnectionDetector cd;
    Context context;
    HelperFunctions helpersfn;
    HelperIMPS helperIMPS;
    DatabaseHelper dbhelper;
    private String regUser;
    SimpleDateFormat dateformat;
    Calendar c;
    /**
     * timeStart is stamped once in onCreate and timeEnd on each resend tap, and the gap between
     * them gates the resend button.
     */
    String timeStart, timeEnd, appKey, url, status, errorcode, errormsg;

    String RequestID,SenderAcNo;
    /**
     * Holds the last parsed reply and is replaced on each parseJsonResponse call.
     */
    JSONObject jsonObject = null;

    Date d1 = null;
    Date d2 = null;
    /**
     * Keys read from the JSON reply (status, error_code) and names of posted form fields (mac_id,
     * appKey, otp).
     */
    private String TAG_Status = "status";
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_OTP = "otp";
    private String TAG_ErrorCode = "error_code";

    // 1 = resend OTP, 2 = verify OTP
    int resendORotp = 0;
    /**
     * Transfer reply passed in from the previous screen; only its request ID is read here.
     */
    TrnResponse objResponse;
    private String Amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impspayment_otp);
        Log.d("on create","otp");
        context = this;
        cd = new ConnectionDetector(getApplicationContext());
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        this.regUser = helpersfn.getCustomerName();

        btnOTPSubmit = (Button) findViewById(R.id.btn_paymntotpSubmit);
        btnOTPSubmit.setOnClickListener(this);
        btnOTPResend = (Button) findViewById(R.id.btn_paymntotprsnd);
        btnOTPResend.setOnClickListener(this);

        txtOTP = (EditText) findViewById(R.id.txtpaymntOTP);
        txtTxnID = (TextView) findViewById(R.id.txtmsg);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/imps/";
        // getExtras() must be non-null and responseObj must be present, otherwise these lines
        // throw before the screen can be used.
        SenderAcNo=getIntent().getExtras().getString("SenderAcNo");
        objResponse = (TrnResponse) getIntent().getSerializableExtra("responseObj");
        RequestID = objResponse.getRequestID();

        // Times are formatted to whole seconds and parsed back in onClick, so the resend gap is
        // measured to the second.
        dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        c = Calendar.getInstance();
        timeStart = dateformat.format(c.getTime());
        dbhelper = new DatabaseHelper(this);
        Amount= getIntent().getStringExtra("amount");

    }

    /**
     * Returns true only when status is "true" (any case, spaces trimmed) and the reply also
     * carries error_code; a missing error_code throws and leaves the result false even for a true
     * status. A status of exactly 401 or 403 replaces errormsg with the token text, and any other
     * non-true status keeps the text set in doInBackground.
     */
    public boolean parseJsonResponse(String response) {
        boolean flag = false;
        try {
            // A reply that starts with "[" is not an object, so it throws here and lands in the
            // catch.
            jsonObject = new JSONObject(response);
            status = jsonObject.getString(TAG_Status);
            errorcode= jsonObject.getString(TAG_ErrorCode);

            if (status.trim().equalsIgnoreCase("true")){
                flag = true;
            } else if (status.matches("403") || status.matches("401")) {
                errormsg="Token Authentication Failed";
            }
        } catch (JSONException e) {
            ErrorReporting.reportError(e, getClass().getName(), this.regUser);
            // Here the 401/403 text only shows if "status" was read before "error_code" failed;
            // when "status" itself is missing, status keeps any value from an earlier call.
            if(status != null && (status.matches("403") || status.matches("401"))){
                errormsg="Token Authentication Failed";
            } else {
                errormsg = e.getMessage();
            }
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Both buttons set resendORotp first, because the task reads it to pick the endpoint and
     * parameter layout; the order of each string array must match the indexes doInBackground
     * reads.
     */
    public void onClick(View v) {
        String OTP;
        switch (v.getId()) {
            case R.id.btn_paymntotpSubmit:
                resendORotp = 2;
                OTP = txtOTP.getText().toString();

                if (OTP.trim().isEmpty()) {
                    Toast.makeText(this, R.string.please_enter_the_otp, Toast.LENGTH_SHORT).show();
                } else {
                    if (this.cd.isConnectingToInternet()) {
                        // Argument order: 0 URL, 1 MAC ID, 2 request ID, 3 OTP, 4 app key, 5
                        // sender account.
                        new OTPVerification().execute(new String[]{this.url + "newpaymentVerification/", helperIMPS.getMacID(), this.RequestID,OTP,this.appKey,this.SenderAcNo});
                    } else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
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
                    ErrorReporting.reportError(e, getClass().getName(), this.regUser);
                    e.printStackTrace();
                }
                // Example: opened at 10:00:30 and tapped at 10:01:29 gives 59000 ms, which is 0
                // minutes, so the wait toast shows; a tap at 10:01:30 gives 1 minute and the
                // resend goes out. The % 60 keeps only the minutes part, so a gap of 61 minutes
                // counts as 1.
                long diff = d2.getTime() - d1.getTime();
                long diffMinutes = diff / (60 * 1000) % 60;

                Log.d("diffMinutes", Long.toString(diffMinutes));
                if (diffMinutes <= 0) {
                    Toast.makeText(this, R.string.please_try_after_one_minute, Toast.LENGTH_SHORT).show();
                } else {
                    if (this.cd.isConnectingToInternet()) {
                        // Argument order: 0 URL, 1 MAC ID, 2 request ID, 3 app key, 4 sender
                        // account; the resend request posts indexes 1, 3 and 4.
                        new OTPVerification().execute(new String[]{this.url + "newrePaymentVerification/", helperIMPS.getMacID(),this.RequestID, this.appKey,this.SenderAcNo});
                    } else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    public class OTPVerification extends AsyncTask<String, Void, String> {
        /**
         * Created per task and not cancelable, so the screen is blocked until onPostExecute
         * dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(IMPSNEWOTPVerfcnFndTrnsfrActivity.this ,R.style.CustomDialog);

        protected void onPreExecute() {
            this.Dialog.setMessage(getString(R.string.verifying_otp));
            this.Dialog.setCancelable(false);
            this.Dialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... arg) {
            APIRequests apiReq = new APIRequests(IMPSNEWOTPVerfcnFndTrnsfrActivity.this.context);
            // "false" is returned only if resendORotp is neither 1 nor 2, and onPostExecute then
            // treats it as a non-JSON reply.
            String response = "false";
            List<NameValuePair> params;
                if (IMPSNEWOTPVerfcnFndTrnsfrActivity.this.resendORotp == 1) {
                    params= new ArrayList();

                    params.add(new BasicNameValuePair(IMPSNEWOTPVerfcnFndTrnsfrActivity.this.TAG_macID, arg[1]));
                    params.add(new BasicNameValuePair(TAG_AppKey, arg[3]));
                    params.add(new BasicNameValuePair("SenderAcNo", arg[4]));
                    response = apiReq.postRequest(arg[0], params);
                    // Default error text, set after the request; parseJsonResponse may overwrite
                    // it with the token or exception message before onPostExecute shows it.
                    IMPSNEWOTPVerfcnFndTrnsfrActivity.this.errormsg = "Resend OTP failed";

                } else if (IMPSNEWOTPVerfcnFndTrnsfrActivity.this.resendORotp == 2) {
                    params = new ArrayList();
                    params.add(new BasicNameValuePair(TAG_macID, arg[1]));
                    params.add(new BasicNameValuePair("RequestID", arg[2]));
                    params.add(new BasicNameValuePair(TAG_OTP, arg[3]));
                    params.add(new BasicNameValuePair(TAG_AppKey, arg[4]));
                    // The customer name comes from the local database and is read on this
                    // background thread.
                    params.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
                    params.add(new BasicNameValuePair("SenderAcNo", arg[5]));
                    response = apiReq.postRequest(arg[0], params);

                    IMPSNEWOTPVerfcnFndTrnsfrActivity.this.errormsg = "OTP verification failed";
                }
            return response;
        }

        protected void onPostExecute(String response) {
            this.Dialog.dismiss();
            // A reply that starts with neither "{" nor "[" is taken as a server or connection
            // message, mapped through respMessage and shown, and the screen stays open for another
            // try.
            if (!response.startsWith("{")) {
                if (!response.startsWith("[")) {
                Log.d("post execute","else");
                IMPSNEWOTPVerfcnFndTrnsfrActivity.this.errormsg = IMPSNEWOTPVerfcnFndTrnsfrActivity.this.helpersfn.respMessage(response);
                Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, IMPSNEWOTPVerfcnFndTrnsfrActivity.this.errormsg, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Log.d("in if","post");
            if (IMPSNEWOTPVerfcnFndTrnsfrActivity.this.parseJsonResponse(response)) {
                Log.d("in if","post2");
                if (IMPSNEWOTPVerfcnFndTrnsfrActivity.this.resendORotp == 2) {
                    Log.d("in if","post3");
                    // error_code F89 with a true status is reported as a reversal rather than a
                    // transfer, but both outcomes leave for IMPSNEWActivity.
                    if (errorcode.equals("F89")){
                        Log.d("in if","post");
                        Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, "Sorry fund reversed Successfully.", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("in if","post4");
                        Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, R.string.fund_successfully_transferred, Toast.LENGTH_SHORT).show();
                    }
                    Intent intentToImps = new Intent(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, IMPSNEWActivity.class);
                    IMPSNEWOTPVerfcnFndTrnsfrActivity.this.startActivity(intentToImps);
                    IMPSNEWOTPVerfcnFndTrnsfrActivity.this.finish();
                } else if (IMPSNEWOTPVerfcnFndTrnsfrActivity.this.resendORotp == 1) {
                    // Hiding the button allows only one successful resend per visit to this
                    // screen.
                    IMPSNEWOTPVerfcnFndTrnsfrActivity.this.btnOTPResend.setVisibility(View.GONE);
                }
            } else {
                // A failed verification keeps the screen open so the OTP can be typed again.
                Toast.makeText(IMPSNEWOTPVerfcnFndTrnsfrActivity.this, IMPSNEWOTPVerfcnFndTrnsfrActivity.this.errormsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
