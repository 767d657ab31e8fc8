/*
 * Takes the MPIN for a payee chosen on the receiverID path of the beneficiary list and hands it,
 * with the payee extras, to NEFTFundTrnsfrActivity. onCreate copies mode, receiverID, acNo, name
 * and isIMPS from the launching intent into fields that onClick forwards unchanged. The forgot
 * button runs ForgotMPIN, which posts the MAC id and app key to the get-mpin endpoint;
 * parseJsonResponse turns the reply into a success flag and a message in errorcode, and for a 401
 * or 403 status it returns the user to Reg_mPinActivity.
 */
package com.norriria.neft;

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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NEFTFundTransferMPINActivity extends BaseActivity implements
        View.OnClickListener {
    String appKey;
    String url;
    private Boolean IsIMPS;
    HelperIMPS helperIMPS;
    // Connection detector
    ConnectionDetector cd;
    HelperFunctions helpersfn;
    Button btnMPINSubmit, btnforgotMPIN;
    // mPIN editText
    EditText txtMPIN;
    private String mode;
    String BenefAcNo, BenefName, receiverID;
    private String regUser;
    String errormsg;

    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neftfund_transfer_mpin);
        // Kept for ForgotMPIN, whose background step builds APIRequests with it.
        context=this;
        btnMPINSubmit = (Button) findViewById(R.id.btn_Submit);
        btnMPINSubmit.setOnClickListener(this);
        mode = getIntent().getStringExtra("mode");
        // getExtras() is used without a null check, so this screen has to be launched with extras,
        // as the beneficiary list does.
        receiverID = getIntent().getExtras().getString("receiverID");
        BenefAcNo = getIntent().getExtras().getString("acNo");
        BenefName = getIntent().getExtras().getString("name");

        btnforgotMPIN = (Button) findViewById(R.id.btn_forgotMPIN);
        btnforgotMPIN.setOnClickListener(this);
        txtMPIN = (EditText) findViewById(R.id.txtMPIN);

        helperIMPS = new HelperIMPS(this);
        // Helper Functions
        helpersfn = new HelperFunctions(this);
        // Passed to ErrorReporting whenever a reply fails to parse.
        regUser = helpersfn.getCustomerName();

        IsIMPS = getIntent().getBooleanExtra("isIMPS", false);
        cd = new ConnectionDetector(getApplicationContext());
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Base path only; the forgot request appends "get-mpin/".
        url = ip + "/imps/";


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // user session verification
        if (helpersfn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Submit:

                String MPIN = txtMPIN.getText().toString();

                // Whitespace-only input counts as empty, but the text as typed, untrimmed, is what
                // gets forwarded.
                if (MPIN.trim().isEmpty()) {
                    Toast.makeText(NEFTFundTransferMPINActivity.this,
                            R.string.mpin_should_not_empty,
                            Toast.LENGTH_SHORT).show();
                } else {
                        Intent intentToImps = new Intent(this, NEFTFundTrnsfrActivity.class);
                        intentToImps.putExtra("receiverID", receiverID);
                        intentToImps.putExtra("acNo", BenefAcNo);
                        intentToImps.putExtra("name", BenefName);
                        intentToImps.putExtra("mpin", MPIN);
                        intentToImps.putExtra("mode", mode);
                        intentToImps.putExtra("isIMPS", IsIMPS);
                        NEFTFundTransferMPINActivity.this.startActivity(intentToImps);
                        // Finishing removes this screen from the back stack, so going back from
                        // the transfer screen skips it.
                        finish();
                }

                break;
            case R.id.btn_forgotMPIN:
                if (cd.isConnectingToInternet()) {
                    // The three values are read by index in doInBackground as url, MAC id and app
                    // key.
                    new ForgotMPIN().execute(url + "get-mpin/", helperIMPS.getMacID(), appKey);
                } else {
                    Toast.makeText(this,
                            R.string.please_check_your_connection_and_try_again,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    JSONObject jsonObject = null;
    /**
     * Shared between parseJsonResponse and onPostExecute; errorcode holds the reply's message
     * text, shown when the flag is false.
     */
    String status, errorcode = "";
    private String TAG_Status = "status";
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_ErrorCode = "error_code";
    private String TAG_Message = "message";

    public boolean parseJsonResponse(String response) {
        boolean flag = false;

        try {

            jsonObject = new JSONObject(response);
            status = jsonObject.getString(TAG_Status);
            errorcode = jsonObject.getString(TAG_Message);
            // Trimmed and case-insensitive, so " TRUE " counts as success while "1" does not.
            if (status.trim().equalsIgnoreCase("true"))
            {
                flag = true;
            }
        } catch (JSONException e2) {
            // When only the message key is missing, status was already read, so the 401 or 403
            // check below still applies.
            ErrorReporting.reportError(e2,getClass().getName(),regUser);
            try {
                if (jsonObject != null) {
                    status = jsonObject.getString(TAG_Status);
                }
            } catch (JSONException e1) {
                ErrorReporting.reportError(e2,getClass().getName(),regUser);
                e1.printStackTrace();
            }
            e2.printStackTrace();
        }
        // A complete 403 or 401 reply, or one whose status was read before a later key failed.
        if (status != null && (status.matches("403") || status.matches("401"))) {
            Toast.makeText(NEFTFundTransferMPINActivity.this, R.string.token_authentication_failed,
                    Toast.LENGTH_SHORT).show();
            Intent intentTomnpin = new Intent(NEFTFundTransferMPINActivity.this, Reg_mPinActivity.class);
            startActivity(intentTomnpin);
            finish();
        }
        return flag;
    }

    public class ForgotMPIN extends AsyncTask<String, Void, String> {
        /**
         * Built with the activity when the task object is created, before execute shows it.
         */
        private ProgressDialog Dialog = new ProgressDialog(NEFTFundTransferMPINActivity.this, R.style.CustomDialog);

        protected void onPreExecute() {

            Dialog.setMessage(getString(R.string.sending_mpin));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(context);
            // Building Parameters
            List<NameValuePair> listParams = new ArrayList<NameValuePair>(3);

            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));

            String responseData = apiReq.postRequest(params[0], listParams);
            // Cleared so respMessage can set a fresh value for a non-JSON reply.
            errormsg = "";
            Log.d("respotp", responseData);
            return responseData;
        }

        @Override
        protected void onPostExecute(String response) {
            Dialog.dismiss();
            Log.d("otp send or resend", response);
                if (response.startsWith("{") || response.startsWith("[")) {
                    // For {"status":"401","message":"x"} the flag is false, so after
                    // parseJsonResponse shows its token toast and opens Reg_mPinActivity, "x" is
                    // also shown here.
                    if (parseJsonResponse(response)) {
                        Toast.makeText(NEFTFundTransferMPINActivity.this, R.string.mpin_sent_succesfull, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NEFTFundTransferMPINActivity.this,
                                errorcode, Toast.LENGTH_LONG).show();
                    }
                } else {
                    errormsg = helpersfn.respMessage(response);
                    Toast.makeText(NEFTFundTransferMPINActivity.this, errormsg,
                            Toast.LENGTH_SHORT).show();
                }
        }

    }
}
