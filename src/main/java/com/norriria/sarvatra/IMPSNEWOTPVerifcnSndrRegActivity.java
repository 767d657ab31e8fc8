/*
 * Completes IMPS sender registration by OTP. onCreate reads the sender ID, number, account number
 * and request ID from the Intent extras, and each button posts them on an OTPVerification task.
 * onClick sets resendORotp before starting the task, and the task reads it to choose the
 * parameters and the outcome. parseJsonResponse decides success from the reply's status alone. A
 * verified OTP opens IMPSNEWActivity, a rejected JSON reply closes this screen after a long toast,
 * and a non-JSON reply only shows a message.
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
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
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

public class IMPSNEWOTPVerifcnSndrRegActivity extends BaseActivity implements View.OnClickListener {
    EditText txtOTP;
    Button btnOTPSubmit, btnOTPResend;
    /**
     * JSON key for the result and names of posted form fields; senderid is also the Intent extra
     * key read in onCreate.
     */
    private String TAG_Status = "status";
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_OTP = "otp";
    private String TAG_SndrID = "senderid";

    ConnectionDetector cd;
    Context context;
    HelperFunctions helpersfn;
    private String regUser;
    SimpleDateFormat dateformat;
    Calendar c;
    /**
     * number, acno, senderID and RequestID come unchanged from the launching Intent and are posted
     * with both requests.
     */
    String status, number, senderID, acno, timeStart, timeEnd, errormsg, appKey, url, RequestID;
    HelperIMPS helperIMPS;
    // 1 = resend OTP, 2 = verify OTP
    int resendORotp = 0;
    JSONObject jsonObject = null;
    Date d1 = null;
    Date d2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impsotpverifcn);
        this.context = this;

        btnOTPSubmit = (Button) findViewById(R.id.btn_otpSubmit);
        btnOTPSubmit.setOnClickListener(this);
        btnOTPResend = (Button) findViewById(R.id.btn_otprsnd);
        btnOTPResend.setOnClickListener(this);
        txtOTP = (EditText) findViewById(R.id.txtOTP);

        // getExtras() must be non-null; a missing single key just yields null.
        senderID = getIntent().getExtras().getString(TAG_SndrID);
        number = getIntent().getExtras().getString("number");
        acno = getIntent().getExtras().getString("acno");
        RequestID = getIntent().getExtras().getString("requestid");

        Log.d("values", "are" + number);
        Log.d("values", "are" + acno);
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        this.regUser = helpersfn.getCustomerName();
        cd = new ConnectionDetector(getApplicationContext());
        dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        c = Calendar.getInstance();
        // Start stamp for the resend wait; it is set only here, so the wait counts from when the
        // screen opened.
        timeStart = dateformat.format(c.getTime());
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/imps/";
    }

    public void onClick(View v) {
        String OTP;
        switch (v.getId()) {
            case R.id.btn_otpSubmit:
                resendORotp = 2;
                OTP = txtOTP.getText().toString();

                if (OTP.trim().isEmpty()) {
                    Toast.makeText(this, R.string.otp_should_not_empty, Toast.LENGTH_SHORT).show();
                } else {
                    if (this.cd.isConnectingToInternet()) {
                        // Argument order: 0 URL, 1 MAC ID, 2 app key, 3 OTP, 4 sender ID, 5
                        // number, 6 account, 7 request ID; doInBackground reads the same indexes.
                        new OTPVerification().execute(new String[]{this.url + "newsenderVerification/", helperIMPS.getMacID(), this.appKey, OTP, this.senderID, this.number,this.acno,this.RequestID});
                    } else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_otprsnd:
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
                long diff = d2.getTime() - d1.getTime();
                // Integer division drops the seconds: a gap of 119 seconds gives 1 minute and
                // allows the resend, while 59 seconds gives 0 and shows the wait toast.
                long diffMinutes = diff / (60 * 1000) % 60;
                if (diffMinutes <= 0) {
                    Toast.makeText(this, R.string.please_try_after_one_minute, Toast.LENGTH_SHORT).show();
                } else {
                    if (this.cd.isConnectingToInternet()) {
                        // Same layout as the verify call without the OTP, so each later index
                        // moves down by one.
                        new OTPVerification().execute(new String[]{this.url + "newreSenderVerification/", helperIMPS.getMacID(), this.appKey, this.senderID, this.number, this.acno, this.RequestID});
                    } else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Returns true when status equals "True" in any case after trimming; 401 or 403 sets the token
     * message, and any other status keeps the text set in doInBackground. Only status is read, so
     * a missing error_code has no effect here.
     */
    public boolean parseJsonResponse(String response) {
        boolean flag = false;
        try {
            jsonObject = new JSONObject(response);
            status = jsonObject.getString(TAG_Status);
            if (status.trim().equalsIgnoreCase("True")) {
                flag = true;
            } else if (status.matches("403") || status.matches("401")) {
                errormsg = "Token Authentication Failed";
            }
        } catch (JSONException e) {
            // Reached for malformed JSON, a missing status or an array reply; the exception
            // message becomes the toast text.
            errormsg = e.getMessage();
            ErrorReporting.reportError(e, getClass().getName(), this.regUser);
            e.printStackTrace();
        }
        return flag;
    }

    public class OTPVerification extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(IMPSNEWOTPVerifcnSndrRegActivity.this, R.style.CustomDialog);

        protected void onPreExecute() {
            this.Dialog.setMessage(getResources().getString(R.string.verifying_otp));
            this.Dialog.setCancelable(false);
            this.Dialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... arg) {
            APIRequests apiReq = new APIRequests(IMPSNEWOTPVerifcnSndrRegActivity.this.context);
            String response = "false";
                List<NameValuePair> params;
                if (IMPSNEWOTPVerifcnSndrRegActivity.this.resendORotp == 1) {
                    // Capacity 6 matches the six fields added below; verification adds a seventh
                    // for the OTP.
                    params = new ArrayList(6);
                    params.add(new BasicNameValuePair(TAG_macID, arg[1]));
                    params.add(new BasicNameValuePair(TAG_AppKey, arg[2]));
                    params.add(new BasicNameValuePair(TAG_SndrID, arg[3]));
                    params.add(new BasicNameValuePair("number", arg[4]));
                    params.add(new BasicNameValuePair("acno", arg[5]));
                    params.add(new BasicNameValuePair("requestid", arg[6]));
                    response = apiReq.postRequest(arg[0], params);
                    // Set after the call returns; parseJsonResponse runs later on the UI thread
                    // and may replace it.
                    IMPSNEWOTPVerifcnSndrRegActivity.this.errormsg = "Resend OTP failed";
                } else if (IMPSNEWOTPVerifcnSndrRegActivity.this.resendORotp == 2) {
                    params = new ArrayList(7);
                    params.add(new BasicNameValuePair("mac_id", arg[1]));
                    params.add(new BasicNameValuePair("appKey", arg[2]));
                    params.add(new BasicNameValuePair(TAG_OTP, arg[3]));
                    params.add(new BasicNameValuePair(TAG_SndrID, arg[4]));
                    params.add(new BasicNameValuePair("number", arg[5]));
                    params.add(new BasicNameValuePair("acno", arg[6]));
                    params.add(new BasicNameValuePair("requestid", arg[7]));
                    response = apiReq.postRequest(arg[0], params);
                    IMPSNEWOTPVerifcnSndrRegActivity.this.errormsg = "OTP verification failed";
                }
            Log.d("respotp", response);
            return response;
        }

        protected void onPostExecute(String response) {
            this.Dialog.dismiss();
            Log.d("otp send or resend", response);
            // JSON-looking replies, object or array, are handled in this block, which always
            // returns; anything else falls through to respMessage below.
            if (response.startsWith("{") || response.startsWith("[")) {
                Log.d("otp send or resend2", response);
                if (IMPSNEWOTPVerifcnSndrRegActivity.this.parseJsonResponse(response)) {
                    Log.d("otp send or resend3", response);
                    if (IMPSNEWOTPVerifcnSndrRegActivity.this.resendORotp == 2) {
                        Toast.makeText(IMPSNEWOTPVerifcnSndrRegActivity.this, R.string.sender_registration_succesfully_completed, Toast.LENGTH_SHORT).show();
                        Intent intentToImps = new Intent(IMPSNEWOTPVerifcnSndrRegActivity.this, IMPSNEWActivity.class);
                        IMPSNEWOTPVerifcnSndrRegActivity.this.startActivity(intentToImps);
                        // finish() removes this screen from the back stack once registration is
                        // confirmed.
                        IMPSNEWOTPVerifcnSndrRegActivity.this.finish();
                    }else if (IMPSNEWOTPVerifcnSndrRegActivity.this.resendORotp == 1) {
                        // Hidden after one successful resend, so no further resend can be asked
                        // for on this visit.
                        IMPSNEWOTPVerifcnSndrRegActivity.this.btnOTPResend.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(IMPSNEWOTPVerifcnSndrRegActivity.this, IMPSNEWOTPVerifcnSndrRegActivity.this.errormsg, Toast.LENGTH_LONG).show();
                    // A rejected or unparseable JSON reply closes this screen instead of letting
                    // the OTP be typed again.
                    finish();
                    return;
                }
                return;
            }
            // Non-JSON text, including the "false" default, is turned into a user message by
            // respMessage, and the screen stays open.
            IMPSNEWOTPVerifcnSndrRegActivity.this.errormsg = IMPSNEWOTPVerifcnSndrRegActivity.this.helpersfn.respMessage(response);
            Toast.makeText(IMPSNEWOTPVerifcnSndrRegActivity.this, IMPSNEWOTPVerifcnSndrRegActivity.this.errormsg, Toast.LENGTH_SHORT).show();
        }
    }

}
