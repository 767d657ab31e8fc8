/*
 * Collects a beneficiary's name, account number, IFSC code, mobile number, transfer limit and
 * address, checks them and posts them to the receiverRegistration endpoint built from the ip
 * string resource. onCreate wires the views and a radio group whose choice sets BenefType (1 for
 * radioInterBenef, 2 for radioIntraBenef) and shows or hides the IFSC, address and confirm-account
 * fields. onClick validates the input in one of three shapes, chosen by the stored impskey
 * preference and BenefType, and starts the AddBeneficiary task with a positional String array.
 * When the JSON status is "true", that task passes the account number, mode, receiverID, BenefType
 * and isIMPS flag on to MaximusAddBenefOTPVerification and closes this screen.
 */
package com.norriria.maximus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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

public class MaximusAddBeneficiaryByIFSCActivity extends BaseActivity implements View.OnClickListener{
    EditText txtbenefName, txtbenefAcNo, txtbenefCnfAcNo, txtcnfmrcvracno, txtTransferlimit, txtbenefIFSC, txtbenefMobile;
    EditText txtaddr1, txtaddr2, txtaddr3;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    LinearLayout  Lay_Address, Lay_IFSC, lay_BenefType;
    ConnectionDetector cd;
    String url, status, respMsg, appKey, receiverID, otpRefNo, errorcode;
    Button btnSubmit, btnCancel;
    private String errormsg;
    JSONObject jsonObject=null;
    SharedPreferences pref;
    Context context;
    /**
     * Read from the "isIMPS" intent extra and only forwarded to the OTP screen; it does not change
     * validation or the request here.
     */
    Boolean IsIMPS = false;
    RadioGroup radioGroupBenefType;
    /**
     * 1 or 2, set by the radio listener and read by the submit branches, the request builder and
     * the OTP intent; the request sends it as BeneficiaryType.
     */
    int BenefType = 0;
    String senderID;
    TextView tvConfirmReciverAccMsg;

    private String mode;

    /**
     * Form keys for the POST body; the values are added in doInBackground in the order the params
     * array supplies them.
     */
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_RcvrName = "receiver_name";
    private String TAG_RcvrMobile = "receiver_mobile";
    private String TAG_Ifsc = "receiver_IFSC_code";
    private String TAG_RcvrAccnt = "receiver_accountno";
    private String TAG_TransLimit ="TransferLimit";
    private String TAG_Addr1 = "Address1";
    private String TAG_Addr2 = "Address2";
    private String TAG_Addr3 = "Address3";
    private String TAG_BenefType = "BeneficiaryType";
    private String TAG_Status = "status";
    private String TAG_Message = "message";
    private String TAG_SndrID = "senderid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maximus_add_beneficiary_by_ifsc);

        // Forwarded unchanged as mode_type in the request and as the "mode" extra of the OTP
        // screen.
        mode = getIntent().getStringExtra("mode");
        context = this;
        btnSubmit = (Button) findViewById(R.id.btn_ifsubmit);
        btnSubmit.setOnClickListener(this);
        IsIMPS = getIntent().getBooleanExtra("isIMPS", false);
        Lay_IFSC = (LinearLayout) findViewById(R.id.lay_ifsc);

        txtbenefIFSC = (EditText) findViewById(R.id.txtrcvrifsc);
        lay_BenefType = (LinearLayout) findViewById(R.id.layout_beneftype);
        Lay_Address = (LinearLayout) findViewById(R.id.layout_address);
        pref = getApplicationContext().getSharedPreferences("impskey", 0);

            // Shown whatever mode or isIMPS are, so the type choice is always offered.
            lay_BenefType.setVisibility(View.VISIBLE);

        btnCancel = (Button) findViewById(R.id.btn_ifcancel);
        btnCancel.setOnClickListener(this);
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        cd = new ConnectionDetector(this);

        txtbenefMobile = (EditText) findViewById(R.id.txtrcvrmobno);
        txtbenefName = (EditText) findViewById(R.id.txtrcvrname);
        txtbenefAcNo = (EditText) findViewById(R.id.txtrcvracno);
        txtbenefCnfAcNo = (EditText) findViewById(R.id.txtcnfmrcvracno);
        txtTransferlimit = (EditText) findViewById(R.id.txtlimit);
        txtaddr1 = (EditText) findViewById(R.id.txtaddr1);
        txtaddr2 = (EditText) findViewById(R.id.txtaddr2);
        txtaddr3 = (EditText) findViewById(R.id.txtaddr3);
        tvConfirmReciverAccMsg = (TextView) findViewById(R.id.tvConfirmReciverAccMsg);

        radioGroupBenefType = (RadioGroup) findViewById(R.id.radioBeneftype);
        // Starts as intra even before a radio button is checked, so the field can read 2 while no
        // button is checked yet.
        BenefType = 2;

        // Inter shows IFSC and address inputs and hides the confirm-account field; intra does the
        // reverse, because only intra compares the two account numbers.
        radioGroupBenefType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.radioInterBenef:
                        Lay_Address.setVisibility(View.VISIBLE);
                        txtbenefIFSC.setVisibility(View.VISIBLE);
                        Lay_IFSC.setVisibility(View.VISIBLE);
                        tvConfirmReciverAccMsg.setVisibility(View.GONE);
                        txtbenefCnfAcNo.setVisibility(View.GONE);
                        BenefType = 1;
                        break;
                    case R.id.radioIntraBenef:
                        Lay_Address.setVisibility(View.GONE);
                        txtbenefIFSC.setVisibility(View.GONE);
                        Lay_IFSC.setVisibility(View.GONE);
                        txtbenefCnfAcNo.setVisibility(View.VISIBLE);
                        tvConfirmReciverAccMsg.setVisibility(View.VISIBLE);
                        BenefType = 2;
                        break;
                    default:
                        break;
                }
            }
        });

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Every submit branch posts to this one URL; only the fields sent differ.
        url =ip+"/imps/receiverRegistration/";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When LogOut() returns 1, the touch is swallowed by returning false, so no view receives
        // it.
        if(helpersfn.LogOut()==1)
        {
            return false;
        }
        else
            return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_ifcancel:
                finish();
                break;

            case R.id.btn_ifsubmit:
                String rMobile = txtbenefMobile.getText().toString().trim();
                String rIFSC = txtbenefIFSC.getText().toString().trim().toUpperCase();
                String rName = txtbenefName.getText().toString().trim();
                String rAcNo = txtbenefAcNo.getText().toString().trim();
                String rCnfAcNo = txtbenefCnfAcNo.getText().toString().trim();
                String translimit = txtTransferlimit.getText().toString().trim();
                String addr1 = txtaddr1.getText().toString().trim();
                String addr2 = txtaddr2.getText().toString().trim();
                String addr3 = txtaddr3.getText().toString().trim();

                // Without a connection only a toast is shown and no task is started.
                if (!cd.isConnectingToInternet())
                    Toast.makeText(this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();
                else {
                    // The "5" branch needs a beneficiary type and a transfer limit; any other
                    // stored value, or none (defaulting to ""), takes the shorter form in the else
                    // branch.
                    if (pref.getString("impskey", "").equals("5")) {
                        // An empty mobile is sent as "0", so this branch never requires a mobile
                        // number.
                        if (rMobile.equals("")){
                            rMobile = "0";
                        }
                        if (radioGroupBenefType.getCheckedRadioButtonId() == -1){
                            // No beneficiary type selected
                            Toast.makeText(this, getString(R.string.select_beneficiary_type), Toast.LENGTH_SHORT).show();
                        }else if(BenefType == 2) {  //Intra Bank
                            if (!helperIMPS.validate(rName, rAcNo, translimit, rCnfAcNo))
                                Toast.makeText(this, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                            else {
                                // The literal "IFSC" fills the IFSC slot and "address" the
                                // Address1 slot, so the array has 10 entries and doInBackground
                                // adds TransferLimit and Address1 but no Address2 or Address3.
                                if(TextUtils.equals(rAcNo, rCnfAcNo))
                                    new AddBeneficiary().execute(url, mode, helperIMPS.getMacID(), rName, rMobile, "IFSC", rAcNo, appKey, translimit, "address");
                                else
                                    Toast.makeText(this, getString(R.string.receiver_and_confirm_accno_mismatch),Toast.LENGTH_LONG).show();
                            }
                        }else if(BenefType == 1) { //Inter Bank
                            // Address1 is required here, but addr2 and addr3 may be empty; they
                            // are still sent.
                            if (!helperIMPS.validate(rIFSC, rName, rAcNo, translimit, addr1))
                                Toast.makeText(this, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                            else {
                                // 12 entries, so doInBackground adds TransferLimit and all three
                                // addresses, since BenefType is 1 here.
                                new AddBeneficiary().execute(url, mode, helperIMPS.getMacID(), rName, rMobile, rIFSC, rAcNo, appKey, translimit, addr1, addr2, addr3);
                            }
                        }
                    } else {
                        // Mobile is required in this branch and not replaced by "0"; the array has
                        // 8 entries, so neither TransferLimit nor any address is sent.
                        if (!helperIMPS.validate(rMobile, rIFSC, rName, rAcNo))
                            Toast.makeText(this, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                        else {
                            new AddBeneficiary().execute(url, mode, helperIMPS.getMacID(), rName, rMobile, rIFSC, rAcNo, appKey);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Index layout of the params array: 0 URL, 1 mode, 2 MAC id, 3 name, 4 mobile, 5 IFSC, 6
     * account number, 7 app key, then optional 8 limit, 9 to 11 addresses.
     */
    public class AddBeneficiary extends AsyncTask<String, Void, String> {
        /**
         * Non-cancelable, so the user cannot leave or resubmit while the request runs;
         * onPostExecute dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(MaximusAddBeneficiaryByIFSCActivity.this, R.style.CustomDialog);
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("mode_type", params[1]));
            listParams.add(new BasicNameValuePair(TAG_macID,params[2]));
            listParams.add(new BasicNameValuePair(TAG_RcvrName, params[3]));
            listParams.add(new BasicNameValuePair(TAG_RcvrMobile, params[4]));
            listParams.add(new BasicNameValuePair(TAG_Ifsc, params[5]));
            listParams.add(new BasicNameValuePair("beneficiary_acno", params[6]));
            listParams.add(new BasicNameValuePair(TAG_AppKey,params[7]));
            // Optional entries are chosen by array length, so an 8-entry call from the else branch
            // stops after the app key.
            if (params.length > 8)
                listParams.add(new BasicNameValuePair(TAG_TransLimit, params[8]));

            // Sent on every request, taken from the activity field rather than from the params
            // array.
            listParams.add(new BasicNameValuePair(TAG_BenefType,String.valueOf(BenefType)));
            if (params.length > 9)
                listParams.add(new BasicNameValuePair(TAG_Addr1, params[9].trim()));
            // The length check alone would not be enough for the 10-entry intra array to skip
            // these, but both conditions are needed: intra has BenefType 2, and the 12-entry form
            // is only built for inter.
            if(BenefType==1 && params.length > 11){
                listParams.add(new BasicNameValuePair(TAG_Addr2, params[10].trim()));
                listParams.add(new BasicNameValuePair(TAG_Addr3, params[11].trim()));
            }
            // benef_type comes from the radio button's checked state, not from BenefType, so with
            // no button checked the request carries BeneficiaryType 2 with benef_type "inter".
            RadioButton button = (RadioButton) findViewById(R.id.radioIntraBenef);
            if(button.isChecked())
                listParams.add(new BasicNameValuePair("benef_type", "intra"));
            else
                listParams.add(new BasicNameValuePair("benef_type", "inter"));

            // The raw reply string is handed to onPostExecute on the UI thread.
            String  responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            Log.e("rezujlsdh", result);
            // Only replies that look like JSON are parsed; anything else is turned into a message
            // by helpersfn.respMessage. A reply starting with "[" is not a JSONObject, so parsing
            // throws, is caught, and nothing is shown.
            if(result.startsWith("{") || result.startsWith("[")) {
                // The string status "true" means the beneficiary was registered, so the user moves
                // on to OTP verification and this screen closes. parseJsonResponse shows any other
                // reply itself.
                if (parseJsonResponse(result)) {
                    Toast.makeText(MaximusAddBeneficiaryByIFSCActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                    Intent intentToImps = new Intent(MaximusAddBeneficiaryByIFSCActivity.this, MaximusAddBenefOTPVerification.class);
                    intentToImps.putExtra("AcNo", txtbenefAcNo.getText().toString().trim());
                    intentToImps.putExtra("mode", mode);
                    // receiverID is the activity field, set by parseJsonResponse.
                    intentToImps.putExtra("receiverID", receiverID);
                    intentToImps.putExtra("benef_type", BenefType);
                    intentToImps.putExtra("isIMPS", IsIMPS);
                    startActivity(intentToImps);
                    finish();
                }
            }
            else
            {
                String errormsg = helpersfn.respMessage(result);
                Toast.makeText(MaximusAddBeneficiaryByIFSCActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Returns true only for status "true" with both otpRefNo and receiverID present; it stores
         * status, respMsg, otpRefNo and receiverID in activity fields as side effects.
         */
        public boolean parseJsonResponse(String response){
            boolean IsAdded = false;
            try {
                jsonObject = new JSONObject(response);
                // A missing status or message key throws JSONException, which lands in the catch
                // with IsAdded still false.
                status = jsonObject.getString(TAG_Status);
                respMsg = jsonObject.getString(TAG_Message);
                if (status.equals("true")){
                    // Read before IsAdded is set, so a success reply lacking otpRefNo or
                    // receiverID throws and the method returns false with no toast.
                    otpRefNo = jsonObject.getString("otpRefNo");
                    receiverID = jsonObject.getString("receiverID");
                    if (status.equalsIgnoreCase("true")){
                        IsAdded = true;
                    }
                }else if ((status.matches("403")) || (status.matches("401"))) {
                    Toast.makeText(MaximusAddBeneficiaryByIFSCActivity.this, getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
                    Intent intentTomnpin = new Intent(MaximusAddBeneficiaryByIFSCActivity.this, Reg_mPinActivity.class);
                    startActivity(intentTomnpin);
                    finish();
                } else {
                    Toast.makeText(context, respMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // respMsg takes the exception text, but onPostExecute only shows respMsg on
                // success, so a parse failure shows no message to the user.
                respMsg = e.getMessage();
                ErrorReporting.reportError(e, getClass().getName(),helpersfn.getCustomerName());
                e.printStackTrace();
            }
            // False for every path except a full success, which is what keeps onPostExecute from
            // opening the OTP screen.
            return IsAdded;
        }
    }
}
