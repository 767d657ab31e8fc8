/*
 * Collects a first name, last name, country code and mobile number, reports the first empty field,
 * and checks the connection. It then posts the fields with a fixed device type, the device id and
 * the app key from a background task. On success it stores the returned Key, MID, mobno, name and
 * isportal in the local database, then shows a non-cancelable alert whose OK button restarts the
 * task at the mPIN login. The URL, app key and device id are fixed once in onCreate and read later
 * by the task.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up for a non-customer (Reg_OptionsActivity's new-customer button): name and mobile register
 * the device, the bank sends the first mPIN by SMS, and login then answers is_customer false.
 */
public class Reg_OutsideUserActivity extends BaseActivity implements View.OnClickListener {

    EditText firstName, lastName, countryCode, mobNo;
    DatabaseHelper db;
    /**
     * Set once in onCreate and read by doInBackground on the worker thread.
     */
    String Url, appKey, macID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_outside_user);
        firstName = (EditText) findViewById(R.id.edit_firstname);
        lastName = (EditText) findViewById(R.id.edit_lastname);
        countryCode = (EditText) findViewById(R.id.txtCountryCode);
        mobNo = (EditText) findViewById(R.id.edit_mobileNo);
        Button submit = (Button) findViewById(R.id.btn_submit);
        submit.setOnClickListener(this);
        db = new DatabaseHelper(this);
        Url = getString(R.string.ip) + "/passbook/registerOutsideUser/";
        appKey = getString(R.string.appKey);
        macID = new HelperFunctions(this).getUUID();
    }

    @Override
    public void onClick(View view) {
        // The checks run in screen order, and only the first empty field is reported.
        if (firstName.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.enter_first_name, Toast.LENGTH_SHORT).show();
        } else if (lastName.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.enter_last_name, Toast.LENGTH_SHORT).show();
        } else if (countryCode.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.enter_country_code, Toast.LENGTH_SHORT).show();
        } else if (mobNo.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.enter_mobile_number, Toast.LENGTH_SHORT).show();
        } else if (!new ConnectionDetector(this).isConnectingToInternet()) {
            Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();
        } else {
            // The order differs from the screen: index 2 is the mobile number and index 3 the
            // country code, and doInBackground maps them by those indexes.
            new Asyncdata().execute(firstName.getText().toString().trim(), lastName.getText().toString().trim(),
                    mobNo.getText().toString().trim(), countryCode.getText().toString().trim());
        }
    }

    private class Asyncdata extends AsyncTask<String, String, String> {
        private ProgressDialog Dialog = new ProgressDialog(Reg_OutsideUserActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getResources().getString(R.string.verifying));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("firstName", params[0]));
            listParams.add(new BasicNameValuePair("lastName", params[1]));
            listParams.add(new BasicNameValuePair("mobileno", params[2]));
            listParams.add(new BasicNameValuePair("countryCode", params[3]));
            // The device type is fixed here, not read from the device.
            listParams.add(new BasicNameValuePair("devType", "Android Phone"));
            listParams.add(new BasicNameValuePair("macID", macID));
            listParams.add(new BasicNameValuePair("appKey", appKey));
            // Posts the same UTF-8 form as postRequest. The result is the body, or a marker that
            // fails JSON parsing.
            return new APIRequests(Reg_OutsideUserActivity.this).registrationRequest(Url, listParams);
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                JSONObject objJson = new JSONObject(result);
                // The status must be exactly true. All five getString calls are evaluated before
                // insertkey runs, so a reply missing any of those keys throws and nothing is
                // stored.
                if (objJson.getString("status").matches("true")) {
                    // The first argument and the last two are passed as null; the five values come
                    // straight from the reply.
                    db.insertkey(null, objJson.getString("Key"), objJson.getString("MID"), objJson.getString("mobno"),
                            objJson.getString("name"), objJson.getString("isportal"), null, null);
                    // Non-cancelable, so the only way on is the OK button.
                    new AlertDialog.Builder(Reg_OutsideUserActivity.this)
                            .setMessage(R.string.registration_successfull_you_will_receive_an_mpin_via_sms)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Reg_OutsideUserActivity.this, Reg_mPinActivity.class);
                                    // NEW_TASK with CLEAR_TASK empties the task, removing this
                                    // screen and the registration screens below it, so Back cannot
                                    // return to registration.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }).show();
                } else {
                    // A status other than true gets the same message as a reply that cannot be
                    // read.
                    Toast.makeText(Reg_OutsideUserActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(Reg_OutsideUserActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
