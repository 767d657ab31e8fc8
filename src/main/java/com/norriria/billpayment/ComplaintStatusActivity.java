/*
 * Shows the status of one complaint. onCreate takes the transaction date, complaint reference id
 * and bill number from intent extras when the Activity extra equals BBPSFragment3 ignoring case,
 * and from ReceiptActivity's static fields otherwise, and shows the bill number and date at once.
 * It then runs ComplaintStatus, which posts the reference id and date and, when status is "true",
 * fills the complaint id, status, assignee and transaction id views from the ComplaintStatus
 * object of the reply. The Done button and the back key both open HomePageGridActivity.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintStatusActivity extends BaseActivity {
    public String appKey,macID;
    public String complaintStatusUrl,BillDate,BillNumber;
    HelperFunctions helper;
    public String errormsg,message;
    Transaction transaction;
    TextView tvComplaintID,tvComplaintStatus,tvComplainedAssigned,tvbillnumber,tvdate,tvtransId;
    String TransactionDate,referenceId,activityName;
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    Button btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_status);
        helper = new HelperFunctions(this);
        macID = helper.getUUID();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        complaintStatusUrl = ip+"/bbps/get_complaint_status/";

        tvComplaintID = (TextView) findViewById(R.id.tvcomplaintId);
        tvComplaintStatus = (TextView) findViewById(R.id.tvcomplaintstatus);
        tvComplainedAssigned = (TextView) findViewById(R.id.tvcomplaintassigned);
        tvbillnumber = (TextView) findViewById(R.id.tvbillnumber);
        tvdate = (TextView) findViewById(R.id.tvDate);
        btnDone = (Button) findViewById(R.id.buttonDone);
        tvtransId = (TextView) findViewById(R.id.tvtransId);
        activityName = getIntent().getStringExtra("Activity");
        // A null Activity extra, or any other name, takes the ReceiptActivity path; the null check
        // keeps equalsIgnoreCase from being called on null.
        if(activityName!=null && activityName.equalsIgnoreCase("BBPSFragment3")){
            TransactionDate = getIntent().getStringExtra("transDt");
            referenceId = getIntent().getStringExtra("complaintRefId");
            BillNumber = getIntent().getStringExtra("billNo");
        }
        else {
            TransactionDate = ReceiptActivity.TransactionDate;
            referenceId = ReceiptActivity.referenceId;
            BillNumber = ReceiptActivity.billnumber;
        }
            // Filled before the request, so bill number and date show even if the status call
            // fails.
            tvbillnumber.setText(BillNumber);
            tvdate.setText(TransactionDate);

        // Order matches params in doInBackground: url, device id, app key, reference id,
        // transaction date.
        new ComplaintStatus().execute(complaintStatusUrl, macID, appKey,referenceId,TransactionDate);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the home grid without flags and without finishing this screen, so this
                // activity stays on the back stack.
                Intent intent = new Intent(ComplaintStatusActivity.this,HomePageGridActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; CLEAR_TOP with SINGLE_TOP then reuses a
        // HomePageGridActivity already in the task rather than creating another.
        super.onBackPressed();
        Intent intent = new Intent(ComplaintStatusActivity.this,HomePageGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A LogOut() result of 1 drops every touch before any view sees it.
        if (helper.LogOut() == 1)
        {
            return false;
        }
        return super.dispatchTouchEvent( ev );
    }

    private class ComplaintStatus extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(ComplaintStatusActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq     = new APIRequests(ComplaintStatusActivity.this);
            String                response;
            List<NameValuePair> listParams = new ArrayList<>();

            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            // Only the reference id and transaction date identify the complaint; the bill number
            // is shown but never sent.
            listParams.add(new BasicNameValuePair("referenceId", params[3]));
            listParams.add(new BasicNameValuePair("TransactionDate", params[4]));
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

                JSONObject jsonObject = new JSONObject(result);
                status = jsonObject.getString("status");
                message = jsonObject.getString("message");
                // All ten keys are read before any view is set, so one missing key leaves all four
                // views unchanged and shows the message toast instead.
                if (status.equals("true")) {
                    JSONObject jsonObj = jsonObject.getJSONObject("ComplaintStatus");

                    // length() counts the object's keys, so the body runs once per key; every pass
                    // reads the same fields and sets the same views, giving the same result as one
                    // pass.
                    for (int i = 0; i < jsonObj.length(); i++) {
                            String Status = jsonObj.getString("Status");
                        String NpciMessageId = jsonObj.getString("NpciMessageId");
                        String TransactionResponseCode = jsonObj.getString("TransactionResponseCode");
                        String SequenceNumber = jsonObj.getString("SequenceNumber");
                        String TransactionRsponseReason = jsonObj.getString("TransactionResponseReason");
                        String TxnId = jsonObj.getString("TxnId");
                        String AssignedTo = jsonObj.getString("AssignedTo");
                        String IsComplaintOpen = jsonObj.getString("IsComplaintOpen");
                        String NpciRefId = jsonObj.getString("NpciRefId");
                        String ComplaintID = jsonObj.getString("ComplaintID");

                        tvtransId.setText(TxnId);
                        tvComplaintStatus.setText(Status);
                        tvComplaintID.setText(ComplaintID);
                        tvComplainedAssigned.setText(AssignedTo);
                    }
                }
                else{
                    Toast.makeText(ComplaintStatusActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e) {
                // message is still null here if the reply failed before its message key was read.
                Toast.makeText(ComplaintStatusActivity.this, message, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }
}
