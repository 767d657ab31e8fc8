/*
 * Collects an account number, a date of birth and, for a new registration, a country code and
 * mobile number, checks them on the device, then posts them to a register or upgrade endpoint on a
 * background task. The launching intent's "isUpgrade" flag decides the endpoint, which inputs are
 * shown and checked, which fields are sent and which dialog follows success. registerUser runs
 * validate first and only then starts Asyncdata, passing values by position. onPostExecute parses
 * the JSON reply, writes one DatabaseHelper row per returned account and leads on to
 * Reg_mPinActivity. Values move between these steps through activity fields such as devType,
 * macID, mUUID and regUser, which onCreate sets.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener {

    Button btn_cancel,btn_submit;
    /**
     * Read once in onCreate from the intent extra, defaulting to false; every later choice between
     * upgrade and new registration reads this field.
     */
    Boolean isUpgrade;
    EditText accNo,mobNo;
    ConnectionDetector cd;
    private DatePickerDialog datePickerDialog;
    private int Year, Month, Day;
    private Calendar calendar;
    private Button btndob;
    /**
     * Set in onCreate from helpersfn.getUUID() and copied into mUUID; it stays null if that setup
     * throws.
     */
    String macID;
    String enckey = null, mid = null, isportal = null;

    private String mUUID;
     JSONObject AcNo;
     /**
      * countrycode and txtCountryCode come from the same view id, so hiding countrycode in upgrade
      * mode hides the input that validate and registerUser read through txtCountryCode.
      */
     EditText editdob,countrycode;
     DatabaseHelper db;
     SharedPreferences sharedPreferences;
    AlertDialog.Builder builder, builder1;
     /**
      * Url is chosen on each submit and devType once in onCreate; the other fields are filled from
      * the server reply in onPostExecute, and acno and productName are overwritten for each
      * account row.
      */
     String Url,ip,MobNo, Name,dob,devType,key_data,  acno,status,  productName,appKey;
     String countryCode, mobileno,accountno;
     HelperFunctions helpersfn;
     /**
      * Customer name from HelperFunctions, used only when reporting caught exceptions through
      * ErrorReporting.
      */
     private String regUser;
     InputMethodManager lIMManager;
     private TextView txtCountryCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Intent intent = getIntent();
        isUpgrade = intent.getBooleanExtra("isUpgrade", false);

        Log.e("","is upgrade : "+isUpgrade);
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        txtCountryCode=(TextView)findViewById(R.id.txtCountryCode);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        mobNo=(EditText)findViewById(R.id.edit_mobileNo);
        accNo = (EditText) findViewById(R.id.edit_accno);
        editdob=(EditText)findViewById(R.id.edit_dob);
        countrycode=(EditText)findViewById(R.id.txtCountryCode);

        // Upgrade mode hides the mobile and country-code inputs. This matches validate, which
        // skips them, and doInBackground, which leaves them out of the request.
        if(isUpgrade){
            mobNo.setVisibility(View.GONE);
            countrycode.setVisibility(View.GONE);
        }else{
            mobNo.setVisibility(View.VISIBLE);
            countrycode.setVisibility(View.VISIBLE);
        }

        cd = new ConnectionDetector(getApplicationContext());
        helpersfn=new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        db = new DatabaseHelper(this);

        // The three flags in the "extras" preferences are set to true each time this screen is
        // created, whatever they held before.
        sharedPreferences = getSharedPreferences("extras", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("firsttime", true);
        editor.putBoolean("eula_fst_time", true);
        editor.putBoolean("permission_first_time", true);
        editor.apply();
        accNo.requestFocus();
        // Forces the soft keyboard up while focus is on the account number field.
        lIMManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        lIMManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Success dialog for a new registration. Back and outside taps cannot dismiss it, and its
        // button opens Reg_mPinActivity as the root of a fresh task, clearing this activity and
        // everything beneath it.
        builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.registration_successfull_you_will_receive_an_mpin_via_sms)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(RegistrationActivity.this, Reg_mPinActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);


                    }
                });
        // Success dialog for an upgrade. Unlike builder, it leaves the task stack alone: it starts
        // Reg_mPinActivity and finishes this activity so that back does not return here.
        builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(R.string.upgrade_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(RegistrationActivity.this, Reg_mPinActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });


        // Keeps the account field left-aligned after each edit; the date and mobile fields below
        // use the same watcher.
        accNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.toString().length() > 0) {
                    accNo.setGravity(Gravity.LEFT);
                } else {
                    accNo.setGravity(Gravity.LEFT);
                }


            }
        });
        editdob.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.toString().length() > 0) {
                    editdob.setGravity(Gravity.LEFT);
                } else {
                    editdob.setGravity(Gravity.LEFT);
                }

            }
        });

        mobNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.toString().length() > 0) {
                    mobNo.setGravity(Gravity.LEFT);
                } else {
                    mobNo.setGravity(Gravity.LEFT);
                }

            }
        });

        // Tapping the date field opens a picker preset to today; Year, Month and Day only hold
        // that preset.
        editdob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                Year = c.get(Calendar.YEAR);
                Month = c.get(Calendar.MONTH);
                Day = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(RegistrationActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1. Picking 5 March 1990
                        // gives monthOfYear 2 and the text "5/3/1990", without zero padding, and
                        // that text is sent unchanged as dob.
                        editdob.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                }, Year, Month, Day);
                // Caps the picker at the current moment so no future birth date can be chosen.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        try {

            WebView web = new WebView(this);

            // A WebView user-agent containing "Mobile" marks a phone; anything else is reported as
            // a tablet.
            String phoneUA = web.getSettings().getUserAgentString();
            if (phoneUA.contains("Mobile")) {
                devType = "Android Phone";
            } else {
                devType = "Android Tablet";
            }

            macID = helpersfn.getUUID();
            mUUID = macID;
        }
        catch (Exception e) {
            // If anything in this block throws, devType, macID and mUUID stay null and the screen
            // stays open, so a later submit passes those nulls to Asyncdata.
            ErrorReporting.reportError(e, this.getClass().getName(),regUser);

            Toast.makeText(this, R.string.oop_internal_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Submit starts validation and the request; cancel closes the screen.
        switch (view.getId()) {
            case R.id.btn_submit:
                registerUser();
                break;
            case R.id.btn_cancel:
                finish();
            default:
                break;
        }
    }


    private void registerUser() {
        // Does nothing more when validate fails, because validate has already shown a toast and
        // focused the bad field.
        if (validate()) {

            accountno = accNo.getText().toString().trim();
            // The date is not trimmed; it always comes from the picker in day/month/year form.
            dob = editdob.getText().toString();
            countryCode = txtCountryCode.getText().toString().trim();
            mobileno = mobNo.getText().toString().trim();
            // Without a connection the user gets a toast and the screen closes instead of staying
            // open for a retry.
            if (cd.isConnectingToInternet()) {
                try {
                   // The endpoint path is appended to the ip string resource, and the same field
                   // values go to either path.
                   if(isUpgrade){
                       Url  = ip+"/passbook/upgrade/";
                   }else{
                       Url = ip+"/passbook/register/";
                   }
                    // doInBackground reads these by position: 0 URL, 1 account, 2 dob, 3 mobile, 4
                    // device type, 5 macID, 6 app key, 7 country code. Reordering them here means
                    // changing the indices there too.
                    new Asyncdata().execute(Url, accountno,  dob, mobileno,devType,macID,appKey,countryCode);
                } catch (Exception e) {
                    ErrorReporting.reportError(e, this.getClass().getName(),regUser);
                    Toast.makeText(this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, focusing that field and
     * showing one toast, so the user fixes problems one at a time. Upgrade mode checks only the
     * account number and the date of birth.
     */
    public boolean validate() {
        if(isUpgrade){

            // The emptiness check uses the raw text while the length check trims it. An input of
            // three spaces passes here and is then rejected as an invalid number rather than a
            // missing one.
            if (accNo.getText().toString().length() == 0) {
                accNo.requestFocus();
                Toast.makeText(this, R.string.enter_account_number, Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
            // An account number must be exactly 15 characters after trimming, so 14 or 16 both
            // fail.
            if (accNo.getText().toString().trim().length() != 15) {
                accNo.requestFocus();
                Toast.makeText(this, R.string.enter_valid_account_number, Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
            if (editdob.getText().toString().length() == 0) {
                editdob.requestFocus();
                Toast.makeText(this, R.string.select_dob, Toast.LENGTH_SHORT)
                        .show();
                return false;
            }return true;
        }else{

        if (txtCountryCode.getText().toString().length() == 0) {
            txtCountryCode.requestFocus();
            Toast.makeText(this, R.string.enter_country_code, Toast.LENGTH_SHORT).show();
            return false;

        }
        if (accNo.getText().toString().length() == 0) {
            accNo.requestFocus();
            Toast.makeText(this, R.string.enter_account_number, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (accNo.getText().toString().trim().length() != 15) {
            accNo.requestFocus();
            Toast.makeText(this, R.string.enter_valid_account_number, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (mobNo.getText().toString().length() == 0) {
            mobNo.requestFocus();
            Toast.makeText(this, R.string.enter_mobile_number, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        // The ten-digit mobile length applies only when the trimmed country code is exactly "+91";
        // with any other code, any non-empty mobile number passes.
        if (txtCountryCode.getText().toString().trim().equals("+91")&&mobNo.getText().toString().trim().length() != 10) {
            mobNo.requestFocus();
            Toast.makeText(this, R.string.enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (editdob.getText().toString().length() == 0) {
            editdob.requestFocus();
            Toast.makeText(this, R.string.select_dob, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        return true;
    }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, performs the request off the main thread
     * and handles the reply back on it. An AsyncTask runs only once, which is why registerUser
     * creates a new one on each submit.
     */
    private class Asyncdata extends AsyncTask<String, String, String> {
        /**
         * Built together with the task, so each submit gets its own dialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(RegistrationActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getResources().getString(R.string.verifying));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(RegistrationActivity.this);
            Log.e("doInBackground ", "doInBackground");

            List<NameValuePair> listParams = new ArrayList<NameValuePair>();

            // Parameter names the server receives. Upgrade requests leave out mobileno and
            // countryCode even though positions 3 and 7 are still passed in.
            listParams.add(new BasicNameValuePair("accountno", params[1]));
            listParams.add(new BasicNameValuePair("dob", params[2]));
            listParams.add(new BasicNameValuePair("devType", params[4]));
            listParams.add(new BasicNameValuePair("macID", params[5]));
            listParams.add(new BasicNameValuePair("appKey", params[6]));
            if (!isUpgrade){
            listParams.add(new BasicNameValuePair("mobileno", params[3]));
            listParams.add(new BasicNameValuePair("countryCode", params[7]));
            }

            // Blocking call made on the background thread; onPostExecute handles a null result.
            String responseData = apiReq.registrationRequest(params[0], listParams);

            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            // The response carries the encryption key, so only its presence is logged
            Log.e("REgister user ", "'" + (result != null ? "response received" : "no response"));
            // Dismissed before any branch runs, so the dialog is gone whatever the reply contains.
            Dialog.dismiss();

            if (result == null) {
                Toast.makeText(RegistrationActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // A response that is not valid JSON makes this constructor throw JSONException, which
                // is reported and otherwise ignored, so the user sees only the dismissed progress
                // dialog.
                JSONObject objJson = new JSONObject(result);
                status = objJson.getString("status");
                // matches needs the whole string to fit the pattern, so only an exact "true" or
                // "false" is recognised. A value such as "True" falls through to the administrator
                // message.
                if (status.matches("true")) {

                    // A missing key makes getString throw JSONException, which stops processing at
                    // that point. Rows already inserted for earlier accounts remain, and no
                    // success dialog is shown.
                    enckey = objJson.getString("Key");
                    mid = objJson.getString("MID");
                    MobNo = objJson.getString("mobno");
                    Name = objJson.getString("name");
                    isportal = objJson.getString("isportal");
                    key_data = objJson.getString("data");
                    // "data" holds a JSON array encoded as a string. Each element yields one row
                    // with the shared key, MID, mobile, name and portal flag plus its own account
                    // number and product name, so a reply listing two accounts calls insertkey
                    // twice.
                    JSONArray keydata = new JSONArray(key_data);
                    for (int i = 0; i < keydata.length(); i++) {
                        AcNo = keydata.getJSONObject(i);
                        acno = AcNo.getString("AcNo");
                        productName = AcNo.getString("ProductName");
                        db.insertkey(mUUID,enckey, mid, MobNo, Name, isportal, acno, productName);
                    }
                    if(isUpgrade){
                        final AlertDialog alertDialog = builder1.create();
                        alertDialog.show();
                    }
                    else {
                        // A new registration stores "0" under "mPin" in the "mPin" preferences
                        // before the dialog leads on to Reg_mPinActivity. Upgrades leave this
                        // value untouched.
                        SharedPreferences sPreference = getApplicationContext().getSharedPreferences("mPin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sPreference.edit();
                        editor.putString("mPin", "0");
                        editor.apply();
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } else if (status.matches("false")) {
                    Toast.makeText(RegistrationActivity.this, R.string.sorry_you_are_not_a_registered_customer, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RegistrationActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Reported under the task's own class name together with regUser.
                ErrorReporting.reportError(e, getClass().getName(),regUser);

                e.printStackTrace();
            }
        }
    }

}
