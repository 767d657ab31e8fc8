/*
 * Lets the user request a cheque book for one of the accounts returned by the local database
 * helper. Each account appears in the spinner as "shortName - accno". On submit, the selected text
 * is matched back to its stored account number. If a connection is available, a background task
 * posts the device ID, app key and account number to the cheque-book endpoint. The task reads the
 * accountNumber, macId and appKey fields, so they must be set before execute. On success the home
 * screen is started and this screen closes; failures show toasts. Touches are ignored while the
 * logout check returns 1.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestChequeBookActivity extends BaseActivity implements View.OnClickListener {
    private Button submitButton, cancelButton;
    private Spinner spnrAcNo;
    private DatabaseHelper dbhelper;
    /**
     * Each row is read by the keys "shortName" and "accno"; the spinner entries are built from it
     * in the same order.
     */
    private List<HashMap<String, String>> listAcno;
    String appKey;
    HelperIMPS helperIMPS;
    HelperFunctions helperFn;
    private String regUser;
    String url = "";
    ConnectionDetector cd;
    String macId;
    /**
     * Written by onClick just before the task starts, then read on the background thread in
     * doInBackground.
     */
    private String accountNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_cheque_book);
        spnrAcNo = (Spinner) findViewById(R.id.spinnerAccountNumber);
        dbhelper = new DatabaseHelper(this);
        submitButton = (Button) findViewById(R.id.btn_chequeBook_submit);
        submitButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_chequeBook_cancel);
        cancelButton.setOnClickListener(this);
        listAcno = dbhelper.getAllAccnoForChequeBookRequest();

        List<String> mDisplayAccountList = new ArrayList<>();
        helperIMPS = new HelperIMPS(this);
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        macId = helperIMPS.getMacID();

        url = ip + "/accounts/cb-request/";

        // Example: a row with shortName "Savings" and accno "1234" is shown as "Savings - 1234".
        for (HashMap<String, String> temp : listAcno) {
            String displayname = temp.get("shortName") + " - " + temp.get("accno");
            mDisplayAccountList.add(displayname);

        }
        ArrayAdapter<String> acnoAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,mDisplayAccountList);
        acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrAcNo.setAdapter(acnoAdapter);
        cd = new ConnectionDetector(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chequeBook_submit:
                // If the list is empty, getSelectedItem() returns null and an empty text is used.
                Object selectedItem = spnrAcNo.getSelectedItem();
                String customDisplayAccountNumber = selectedItem == null ? "" : selectedItem.toString();
                // Fall back to the displayed text when no stored account matches
                accountNumber = customDisplayAccountNumber;
                // Takes the first stored account whose display text equals the displayed text.
                for (HashMap<String, String> temp : listAcno) {
                    // This display format must match the one built in onCreate; otherwise no row
                    // is found and the display text itself is sent as the account ID.
                    if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
                        accountNumber = temp.get("accno");
                        break;
                    }
                }
                // Empty only when nothing is selected, because a non-empty display text is kept
                // even when no row matches.
                if (!TextUtils.isEmpty(accountNumber)) {
                    // When offline, a toast is shown and no request is started or queued.
                    if (cd.isConnectingToInternet()){
                        new RequestChequeBookAsynTask().execute(url);
                    }
                    else {
                        Toast.makeText(RequestChequeBookActivity.this,R.string.please_check_your_connection_and_try_again,Toast
                                .LENGTH_SHORT)
                        .show();
                    }
                } else {
                    Toast.makeText(RequestChequeBookActivity.this, R.string.choose_account_number, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_chequeBook_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       // Returning false drops the touch, so no button or spinner reacts while the logout check
       // returns 1.
       if (helperFn.LogOut() == 1)
       {
           return false;
       }
        return super.dispatchTouchEvent(ev);
    }

    class RequestChequeBookAsynTask extends AsyncTask<String, Void, String> {
        /**
         * Each task builds its own non-cancelable dialog, which onPostExecute cancels.
         */
        private ProgressDialog Dialog = new ProgressDialog(RequestChequeBookActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        /**
         * Only the URL comes from the arguments; the device ID, app key and account number are
         * read from the activity's fields when this runs.
         */
        protected String doInBackground(String... urls) {
            APIRequests apiReq = new APIRequests(getApplicationContext());
            // The capacity of 3 matches the three parameters added below.
            List<NameValuePair> listParams = new ArrayList<>(3);

            listParams.add(new BasicNameValuePair("macID", macId));
            listParams.add(new BasicNameValuePair("appKey", appKey));
            listParams.add(new BasicNameValuePair("accID", accountNumber));
            Log.e("macID",macId);
            Log.e("url",urls[0]);
            return apiReq.postRequest(urls[0], listParams);
        }

        protected void onPostExecute(String result) {
            Dialog.cancel();
            try {

                JSONObject jsonObject = new JSONObject(result);
                // getBoolean accepts a JSON boolean or the strings "true" and "false" in any case;
                // a missing key or any other value throws and is handled by the catch.
                if (jsonObject.getBoolean("status")) {
                    Intent i = new Intent(RequestChequeBookActivity.this, HomePageGridActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    Toast.makeText(RequestChequeBookActivity.this, R.string.cheque_book_request_message, Toast.LENGTH_SHORT).show();
                } else {
                    // The server message is compared to this exact sentence, ignoring case, to
                    // choose the localized pending-request toast; any other wording gets the
                    // generic error.
                    if (jsonObject.getString("message").equalsIgnoreCase("Sorry, one of your request is already pending.")){
                        Toast.makeText(RequestChequeBookActivity.this, R.string.sorry_one_of_your_request_is_already_pending, Toast.LENGTH_SHORT).show();
                    }
                    else {

                        Toast.makeText(RequestChequeBookActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                // A parse failure is only reported and logged; the dialog is already closed and no
                // toast is shown.
                ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                e.printStackTrace();
            }
        }
    }

}
