/*
 * Collects a term-deposit request: a preferred branch with suggestions, an intended amount, and a
 * duration. The amount field has an input filter that only accepts a signed number with up to
 * eight integer digits and two decimals. The Next button packs these values, the app key and the
 * device ID into a JSON object held in a field, then runs Validate. When the "IsCustomer" extra is
 * set, the object is sent straight to the account-opening endpoint on a background task, and the
 * returned "accountOpenID" is passed to an alert screen. Otherwise the object goes as a string
 * extra to a selfie screen. The field is rebuilt on each tap and read by the task, so it must be
 * filled before execute.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.adapters.AutocompleteAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.Enumes;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TermDepositsActivity extends BaseActivity {

    JSONObject Acopenobj;
    public String appKey, data;
    String ip;
    String url;
    /**
     * Defaults to false when the extra is missing, which sends the user down the selfie-screen
     * path.
     */
    Boolean IsCustomer;
    EditText Intended_amt, Time_period;
    HelperIMPS helperIMPS;
    public AutoCompleteTextView autoCompletebranch;
    ConnectionDetector cd;
    HelperFunctions helperFn;
    private String regUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_deposits);
        ip = getString(R.string.ip);
        IsCustomer = getIntent().getBooleanExtra("IsCustomer", false);
        appKey = getString(R.string.appKey);
        Intended_amt = (EditText) findViewById(R.id.txt_intended_amt);
        Time_period = (EditText) findViewById(R.id.txt_time_period);
        helperIMPS = new HelperIMPS(this);
        cd = new ConnectionDetector(this);
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();

        // Shared with the button handler and Validate; its suggestions come from the adapter set
        // below.
        autoCompletebranch = (AutoCompleteTextView)findViewById(R.id.Pref_branch);
        //Set adapter to AutoCompleteTextView
        final AutocompleteAdapter adapter = new AutocompleteAdapter(this, android.R.layout.simple_dropdown_item_1line);
        autoCompletebranch.setAdapter(adapter);

        //set item click listener
        autoCompletebranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Get the selected item
                String branchName = adapter.getItem(position);
                autoCompletebranch.setText(branchName);
                autoCompletebranch.setSelection(branchName.length());
            }
        });

        // Checks the text the edit would produce against the pattern. For example, "12345678"
        // followed by a typed "9" gives "123456789", which is rejected by returning an empty
        // string. A deletion passes unchecked because end equals start, and returning null keeps
        // the edit as typed.
        Intended_amt.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if(end > start) {

                            String destTxt = dest.toString();
                            String resultingTxt = destTxt.substring(0, dstart) +
                                    source.subSequence(start, end) +
                                    destTxt.substring(dend);
                            if (!resultingTxt.matches ("^\\-?(\\d{0,8}|\\d{0,8}\\.\\d{0,2})$")) {
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });

        Button btnnext = (Button) findViewById(R.id.btnnext);
        btnnext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Built before validation, so every tap replaces the field, even when Validate
                // then fails and nothing is sent.
                Acopenobj = new JSONObject();
                try {
                    Acopenobj.put("appKey", appKey);
                    Acopenobj.put("ProductType", 3);
                    Acopenobj.put("ProductScheme", "Term Deposit");
                    Acopenobj.put("macID", helperIMPS.getMacID());
                    Acopenobj.put("IntendedAmount", Intended_amt.getText()
                            .toString());
                    Acopenobj.put("Duration", Time_period.getText().toString());
                    Acopenobj.put("PreferedBranch", autoCompletebranch.getText()
                            .toString());

                } catch (JSONException e) {
                    // After a put failure is reported, execution still continues to validation
                    // below.
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    e.printStackTrace();
                }

                if (Validate()) {
                    if (IsCustomer) {
                        if (cd.isConnectingToInternet()) {
                            new OutwardSync().execute();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // The JSON travels as a string extra under "Acopenobj", and "ActTitle"
                        // names the product for the next screen.
                        Intent toAc2 = new Intent(TermDepositsActivity.this,
                                Ac_openSelfieActivity.class);
                        toAc2.putExtra("ActTitle", "Term Deposit Account Opening");
                        toAc2.putExtra("Acopenobj", Acopenobj.toString());
                        startActivity(toAc2);
                        // Finishing removes this form from the back stack, so Back from the next
                        // screen does not return here.
                        finish();


                    }

                }

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops the touch, so no field or button reacts while the logout check
        // returns 1.
        if (helperFn.LogOut() == 1)
        {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Checks fields in order (branch, amount, amount > 0, period, period > 0), focuses the first
     * that fails and shows its message. A typed "-" or "." in the amount or period counts as zero,
     * and a negative amount passes because only zero is rejected.
     */
    public boolean Validate() {

        // Only emptiness is checked, so any text passes, including text not picked from the
        // suggestions.
        if (autoCompletebranch.getText().toString().length() == 0) {
            autoCompletebranch.requestFocus();
            Toast.makeText(TermDepositsActivity.this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
            return false;

        } else if (Intended_amt.getText().toString().length() == 0) {
            Intended_amt.requestFocus();
            Toast.makeText(TermDepositsActivity.this, R.string.enter_intended_amount, Toast.LENGTH_SHORT).show();
            return false;

        } else if (HelperFunctions.parseAmount(Intended_amt.getText().toString()) == 0) {
            Intended_amt.requestFocus();
            Toast.makeText(TermDepositsActivity.this, R.string.enter_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
            return false;
        } else if (Time_period.getText().toString().length() == 0) {
            Time_period.requestFocus();
            Toast.makeText(TermDepositsActivity.this, R.string.enter_time_period, Toast.LENGTH_SHORT).show();
            return false;

        } else if (HelperFunctions.parseAmount(Time_period.getText().toString()) == 0) {
            Time_period.requestFocus();
            Toast.makeText(TermDepositsActivity.this, R.string.enter_time_period_greater_than_zero, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }

    private class OutwardSync extends AsyncTask<String, String, HashMap<String, String>> {

        /**
         * A non-cancelable dialog, dismissed in onPostExecute.
         */
        private ProgressDialog prgDialog = new ProgressDialog(TermDepositsActivity.this	, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage(getString(R.string.registering_ac_opening_request));
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {

            // The URL is assigned to the activity field on the background thread; the request body
            // is the JSON object built by the button handler.
            url = ip + "/accounts/acc-opening-request/";

            Log.e("url", url);
            APIRequests OutwardSyncdwnload = new APIRequests(TermDepositsActivity.this);

            // onPostExecute reads the returned map by the keys "Status" and "Result".
            HashMap<String, String> OutwardStatus = OutwardSyncdwnload
                    .OutwardSyncJSON(url, Acopenobj);

            return OutwardStatus;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            prgDialog.dismiss();

            if (result != null) {

                String Status = result.get("Status");
                String Result = result.get("Result");
                // valueOf requires Status to be exactly the name of an APIResponse constant; any
                // other name throws IllegalArgumentException.
                Enumes.APIResponse response = Enumes.APIResponse.valueOf(Status);

                if (response == Enumes.APIResponse.HTTP_OK) {
                    Log.e("", "Status OK:");
                    Log.e("", "Result:" + Result);

                    // Stays empty when the body is not JSON or lacks "accountOpenID", and the
                    // alert screen still opens with that empty ID.
                    String Refid = "";

                    try {
                        JSONObject Resobj = new JSONObject(Result);
                        Log.e("", "json:" + Resobj.getString("accountOpenID"));
                        Refid = Resobj.getString("accountOpenID");

                    } catch (JSONException e) {
                        ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                        e.printStackTrace();
                    }

                    Intent Otp = new Intent(TermDepositsActivity.this,
                            Ac_openAlertActivity.class);
                    Otp.putExtra("RefID", Refid);
                    startActivity(Otp);
                    finish();

                } else {

                    // A non-OK status leaves the user on the filled form so the request can be
                    // sent again.
                    Toast.makeText(getApplicationContext(), R.string.account_opening_request_failed_, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result means no status map came back, so the generic error is shown.
                Toast.makeText(getApplicationContext(), R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
