/*
 * Checks that a mobile number was entered and that the device is online, then posts the number
 * with the device id and app key to forgotPin from a background task. A non-cancelable dialog
 * covers the request. A JSON status of exactly true closes the screen, any other status reports an
 * unregistered customer, and a reply that is not JSON asks the user to contact the administrator.
 */
package com.norriria.registration;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
 * Forgot mPIN (the mPIN login's forgot_pin link): the registered mobile number asks the bank to
 * send a new mPIN by SMS for this device; then back to the mPIN login.
 */
public class ForgotmPinActivity extends BaseActivity implements View.OnClickListener {

    EditText mobNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_mpin);
        mobNo = (EditText) findViewById(R.id.edit_mobileNo);
        Button submit = (Button) findViewById(R.id.btn_submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only emptiness after trimming is checked; the same trimmed text is what gets sent.
        if (mobNo.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.enter_mobile_number, Toast.LENGTH_SHORT).show();
        } else if (!new ConnectionDetector(this).isConnectingToInternet()) {
            Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();
        } else {
            // The arguments are positional: 0 the URL, 1 the mobile number, 2 the device id from
            // getUUID, 3 the app key. doInBackground reads them by index.
            new SendPin().execute(getString(R.string.ip) + "/passbook/forgotPin/", mobNo.getText().toString().trim(),
                    new HelperFunctions(this).getUUID(), getString(R.string.appKey));
        }
    }

    private class SendPin extends AsyncTask<String, Void, String> {
        /**
         * The dialog is built on the UI thread when the task is created in onClick. Being
         * non-cancelable, it keeps the user from sending a second request while one is running.
         */
        private ProgressDialog Dialog = new ProgressDialog(ForgotmPinActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.sending_mpin));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("mobileno", params[1]));
            listParams.add(new BasicNameValuePair("macID", params[2]));
            listParams.add(new BasicNameValuePair("appKey", params[3]));
            // Returns the reply body, or one of APIRequests' markers: a status code such as "500",
            // "empty" or "error". None of these parse as a JSON object, so they end in the
            // JSONException branch.
            return new APIRequests(ForgotmPinActivity.this).postRequest(params[0], listParams);
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                // matches is a full-string match, so only exactly true passes. A reply without
                // status makes getString throw, which leads to the administrator message.
                if (new JSONObject(result).getString("status").matches("true")) {
                    Toast.makeText(ForgotmPinActivity.this, R.string.mpin_sent_succesfull, Toast.LENGTH_SHORT).show();
                    // Finishing returns to the screen beneath, the mPIN login.
                    finish();
                } else {
                    Toast.makeText(ForgotmPinActivity.this, R.string.sorry_you_are_not_a_registered_customer, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ForgotmPinActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
