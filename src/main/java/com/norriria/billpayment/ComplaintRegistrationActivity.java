/*
 * Lets the user raise a complaint about the transaction last shown by ReceiptActivity, whose
 * static transaction id, amount and date are copied in at creation and displayed. onCreate starts
 * GetComplaintTypes, which posts the device id and app key, fills complaintDisplayList and
 * complaintDataList from the reply and binds the names to the reason spinner. The submit button
 * maps the chosen spinner text back to its type code through complaintDataList and, when a code is
 * found, runs SubmitComplaint with the transaction fields and description. A successful reply
 * stores the returned reference in the static referenceId and opens HomePageGridActivity.
 */
package com.norriria.billpayment;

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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintRegistrationActivity extends BaseActivity {

    Spinner spReason;
    public String complaintTypeUrl,appKey,macID;
    ArrayAdapter<String> complaintSpinnerAdapter;
    /**
     * Spinner entries in reply order, kept index-aligned with complaintDataList because
     * GetComplaintTypes adds one element to each per array item.
     */
    public List<String> complaintDisplayList;
    HelperFunctions helper;
    public String complaintType;
    /**
     * Name-to-code pairs the submit handler searches to turn the selected display name into the
     * IssueType code sent to the server.
     */
    private List<ComplaintData> complaintDataList;
    public String errormsg,message;
    public String registerComplaintUrl , msg;
    public String complaintStatusUrl;
    /**
     * Static, so the ReferenceId from the last parsed submit reply outlives this activity
     * instance; each submit that gets that far overwrites it.
     */
    public static String referenceId;
    String transId,amount,transDate;
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_registration);
        helper = new HelperFunctions(this);
        macID = helper.getUUID();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        complaintTypeUrl = ip+"/bbps/get_complaint_types/";
        registerComplaintUrl = ip+"/bbps/raise_complaints/";
        complaintDisplayList = new ArrayList<>();
        complaintDataList = new ArrayList<>();
        // Read once here; if ReceiptActivity changes these fields later, this screen keeps the
        // values it copied.
        transId = ReceiptActivity.transId;
        amount = ReceiptActivity.amount;
        transDate = ReceiptActivity.TransactionDate;

        Button btOk = (Button) findViewById(R.id.btSubmit);
        TextView tvTransactionId = (TextView) findViewById(R.id.tvTransactionId);
        TextView tvAmount = (TextView) findViewById(R.id.tvAmount);
        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        final EditText etDescription = (EditText) findViewById(R.id.etDescription);
        spReason = (Spinner)findViewById(R.id.spReason);

        // Null or empty values show as "0" on screen only; the raw transId and transDate, even
        // when null or empty, are what SubmitComplaint posts.
        if(TextUtils.isEmpty(transId)){
            tvTransactionId.setText("0");
        }
        else {
            tvTransactionId.setText(transId);
        }

        if(TextUtils.isEmpty(amount)){
            tvAmount.setText("0");
        }
        else {
            tvAmount.setText(amount);
        }

        if(TextUtils.isEmpty(transDate)){
            tvDate.setText("0");
        }
        else {
            tvDate.setText(transDate);
        }
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description,issueType,issueTypeID;
                description = etDescription.getText().toString();
                Object selectedItem = spReason.getSelectedItem();
                // Before GetComplaintTypes binds an adapter the spinner has no selection, so
                // issueType becomes empty and the first check below rejects the tap.
                issueType = selectedItem == null ? "" : selectedItem.toString();
                issueTypeID = "";
                // Linear search by display text where the first match wins, e.g. entries
                // ("A","01") and ("A","02") make a choice of "A" send "01".
                for (ComplaintData data : complaintDataList){
                    if(TextUtils.equals(data.getComplaintType(),issueType))
                    {
                        issueTypeID = data.getComplaintTypeCode();
                        break;
                    }
                }
                // Checks run in order: no choice or the "-Select-" entry first, then a name with
                // no matching code; a request is sent only when both pass.
                if(TextUtils.isEmpty(issueType) || TextUtils.equals("-Select-",issueType))
                    Toast.makeText(ComplaintRegistrationActivity.this, R.string.please_select_issue_type, Toast.LENGTH_LONG).show();
                else if (TextUtils.isEmpty(issueTypeID))
                    Toast.makeText(ComplaintRegistrationActivity.this,R.string.no_value_for_reason_code,Toast.LENGTH_LONG).show();
                else {

                    // Argument order must match the params indexes in
                    // SubmitComplaint.doInBackground: url, device id, app key, transaction id,
                    // date, description, type code.
                    new SubmitComplaint().execute(registerComplaintUrl, macID , appKey,transId,transDate,description,issueTypeID);
                }
            }
        });
        // load the complaint types for the reason spinner
        new GetComplaintTypes().execute(complaintTypeUrl, macID, appKey);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the flags then bring an existing ReceiptActivity to the
        // front instead of stacking a new one when it is already in the task.
        super.onBackPressed();
        Intent intent = new Intent(ComplaintRegistrationActivity.this,ReceiptActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When helper.LogOut() returns 1 the touch is not passed to any view and false is
        // returned, so the screen ignores input.
        if (helper.LogOut() == 1)
        {
            return false;
        }
        return super.dispatchTouchEvent( ev );
    }

    /**
     * Fetches complaint types off the main thread while a non-cancelable progress dialog blocks
     * the screen.
     */
    private class GetComplaintTypes extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(ComplaintRegistrationActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq     = new APIRequests(ComplaintRegistrationActivity.this);
            String                response = null;
            List<NameValuePair> listParams = new ArrayList<>();

            // params[0] is the URL, params[1] the device id and params[2] the app key, matching
            // the execute call at the end of onCreate.
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));

            //call to web service
            response = apiReq.postRequest(params[0],listParams);
            Log.e("response",response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();
            String status;
            try {
                // The reply must hold string keys status and message; a missing key throws and
                // lands in the catch block.
                JSONObject jsonObject = new JSONObject(result);
                status = jsonObject.getString("status");
                message = jsonObject.getString("message");
                // status is compared as the exact text "true", so any other value, including
                // "TRUE", takes the toast branch and leaves the spinner empty.
                if (status.equals("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("complaintTypeList");
                    // Both lists are appended to, not cleared, so a second run of this task would
                    // repeat every spinner entry.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jb = jsonArray.getJSONObject(i);
                        String str = jb.getString("ComplaintType");
                        complaintDisplayList.add(str);
                        String code = jb.getString("ComplaintTypeCode");
                        ComplaintData cmp = new ComplaintData(str, code);
                        cmp.setComplaintType(str);
                        cmp.setComplaintTypeCode(code);
                        complaintDataList.add(cmp);
                    }
                    // The adapter wraps complaintDisplayList itself, so the spinner shows exactly
                    // the names added above in the same order.
                    complaintSpinnerAdapter = new ArrayAdapter<String>(ComplaintRegistrationActivity.this, android.R.layout.simple_spinner_item, complaintDisplayList );
                    complaintSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spReason.setAdapter(complaintSpinnerAdapter);
                } else
                    Toast.makeText(ComplaintRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            catch (JSONException e) {
                // message holds this reply's value only if parsing got past the message key;
                // otherwise it is still null.
                Toast.makeText(ComplaintRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts the complaint form and, on success, leaves for the home screen.
     */
    private class SubmitComplaint extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(ComplaintRegistrationActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq     = new APIRequests(ComplaintRegistrationActivity.this);
            String                response = null;
            List<NameValuePair> listParams = new ArrayList<>();

            // Six fields go out: device id, app key, TransactionId, TransactionDate, Description
            // and IssueType, the last being the type code rather than its display name.
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair("TransactionId", params[3]));
            listParams.add(new BasicNameValuePair("TransactionDate", params[4]));
            listParams.add(new BasicNameValuePair("Description", params[5]));
            listParams.add(new BasicNameValuePair("IssueType", params[6]));

            //call to web service
            response = apiReq.postRequest(params[0],listParams);
            Log.e("response",response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("responsesubmitcomplaint", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();
            String status;
            try {
                JSONObject jsonObject = new JSONObject(result);
                status = jsonObject.getString("status");
                msg = jsonObject.getString("message");
                // ReferenceId is read before status is checked, so a reply without it goes to the
                // catch block even when status is "true".
                referenceId = jsonObject.getString("ReferenceId");
                if (status.equals("true")) {
                    Toast.makeText(ComplaintRegistrationActivity.this, R.string.complaint_registered_successfully, Toast.LENGTH_LONG).show();
                    Intent i = new Intent(ComplaintRegistrationActivity.this, HomePageGridActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                else
                    Toast.makeText(ComplaintRegistrationActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            catch (JSONException e) {
                // msg may be null, or left from an earlier reply, when parsing stopped before the
                // message key.
                Toast.makeText(ComplaintRegistrationActivity.this, msg, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
