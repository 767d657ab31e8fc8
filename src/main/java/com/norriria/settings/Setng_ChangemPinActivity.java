/*
 * Checks the PIN lengths and the confirmation locally, then Base64-encodes the old and new PIN and
 * posts them with the device id and app key from a background task. A status of exactly true shows
 * a toast and restarts the task at the mPIN login. Any other status reports an invalid PIN and
 * changes nothing locally. A reply that is not JSON asks the user to contact the administrator.
 */
package com.norriria.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Change mPIN: the old PIN and a new 4-digit PIN, checked and kept by the bank; then the mPIN login
 * again, with the new PIN. Reached from the mPIN login while the PIN sent by SMS is unchanged.
 */
public class Setng_ChangemPinActivity extends BaseActivity implements View.OnClickListener {

    EditText oldPin, newPin, confirmPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mpin);
        oldPin = (EditText) findViewById(R.id.edit_oldpin);
        newPin = (EditText) findViewById(R.id.edit_newpin);
        confirmPin = (EditText) findViewById(R.id.edit_confirmpin);
        Button submit = (Button) findViewById(R.id.btn_submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String oldValue = oldPin.getText().toString(), newValue = newPin.getText().toString();
        // Only the length is checked, not the characters: "1234" passes, while "123" and "12345"
        // are refused. Both PINs share the same message.
        if (oldValue.length() != 4 || newValue.length() != 4) {
            Toast.makeText(this, R.string.mpin_should_not_empty, Toast.LENGTH_SHORT).show();
        } else if (!newValue.equals(confirmPin.getText().toString())) {
            Toast.makeText(this, R.string.pin_mismatch, Toast.LENGTH_SHORT).show();
        } else if (!new ConnectionDetector(this).isConnectingToInternet()) {
            Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();
        } else {
            // Positional arguments: 0 the URL, 1 the old PIN, 2 the new PIN, 3 the device id, 4
            // the app key. Base64.DEFAULT adds a line break, so "1234" is sent as "MTIzNA=="
            // followed by a newline.
            new ChangePin().execute(getString(R.string.ip) + "/passbook/changePin/",
                    Base64.encodeToString(oldValue.getBytes(), Base64.DEFAULT),
                    Base64.encodeToString(newValue.getBytes(), Base64.DEFAULT),
                    new HelperFunctions(this).getUUID(), getString(R.string.appKey));
        }
    }

    private class ChangePin extends AsyncTask<String, Void, String> {
        /**
         * Non-cancelable, so a second change cannot start while one is running.
         */
        private ProgressDialog Dialog = new ProgressDialog(Setng_ChangemPinActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.verifying_your_pin));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("oldPin", params[1]));
            listParams.add(new BasicNameValuePair("newPin", params[2]));
            listParams.add(new BasicNameValuePair("macID", params[3]));
            listParams.add(new BasicNameValuePair("appKey", params[4]));
            return new APIRequests(Setng_ChangemPinActivity.this).postRequest(params[0], listParams);
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                // Only exactly true passes. A missing status throws, which leads to the
                // administrator message.
                if (new JSONObject(result).getString("status").matches("true")) {
                    Toast.makeText(Setng_ChangemPinActivity.this, R.string.pin_changed, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Setng_ChangemPinActivity.this, Reg_mPinActivity.class);
                    // Clearing the task removes this screen and everything below it, so the next
                    // step is a fresh mPIN login with the new PIN.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // The PINs stay in their fields, so the user can correct them and submit
                    // again.
                    Toast.makeText(Setng_ChangemPinActivity.this, R.string.sorry_your_pin_is_invalid, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(Setng_ChangemPinActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
