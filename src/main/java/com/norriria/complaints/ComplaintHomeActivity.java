/*
 * Fetches the complaint categories from the server and lists them, and opens the new-complaint
 * form from the floating button. onCreate builds the request URL and reads the device id and app
 * key. onResume, which runs after onCreate, checks connectivity and starts GetComplaints. That
 * task posts the two values in the background. On the UI thread it parses the reply into
 * ComplaintDetails and binds it to a DefaultComplaintsAdapter.
 */
package com.norriria.complaints;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.norriria.adapters.DefaultComplaintsAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.ComplaintDetails;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ComplaintHomeActivity extends BaseActivity{
    /**
     * Both values are sent as POST parameters with every categories request.
     */
    String macId,appKey;
    private RecyclerView mRecyclerView;
    private DefaultComplaintsAdapter mComplaintsAdapter;
    /**
     * Built in onCreate from the R.string.ip prefix plus the categories path, then passed to each
     * GetComplaints run as its first parameter.
     */
    String url;
    private FloatingActionButton mFloatingActionButton;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    /**
     * Holds the most recently parsed reply; each fetch replaces it.
     */
    ComplaintDetails mComplaintDetails;
    ConnectionDetector cd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_home);
        mRecyclerView = (RecyclerView) findViewById(R.id.complaint_recyclerView);
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab_add_complaint);
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/feedback/complaint-categories/";
        macId = helperIMPS.getMacID();
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ComplaintHomeActivity.this, NewComplaintActivity.class));
            }
        });
        // Created last in onCreate, but onResume always runs after onCreate, so it is set before
        // the first connectivity check.
        cd = new ConnectionDetector(this.getApplicationContext());
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The list is fetched on every resume, so coming back from the new-complaint form reloads
        // it.
        if(cd.isConnectingToInternet()) {
            // The order of the arguments matters: doInBackground reads params[0] as the URL,
            // params[1] as macID and params[2] as appKey.
            new GetComplaints().execute(url, macId, appKey);
        }
        else {
            Toast.makeText(ComplaintHomeActivity.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    class GetComplaints extends AsyncTask<String, Void, String> {
        /**
         * The dialog is built when the task object is constructed, which happens in onResume on
         * the UI thread.
         */
        private ProgressDialog Dialog = new ProgressDialog(ComplaintHomeActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            // It cannot be dismissed by the user; only onPostExecute closes it.
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(getApplicationContext());
            List<NameValuePair> listParams = new ArrayList<NameValuePair>(3);
            listParams.add(new BasicNameValuePair("macID", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            // The raw response string is returned unparsed, so Gson parsing and view updates
            // happen in onPostExecute on the UI thread.
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before parsing, so it goes away on both the success and no-data
            // branches.
            Dialog.cancel();
            Gson mGson = new Gson();
            mComplaintDetails = mGson.fromJson(result, ComplaintDetails.class);
            // Gson returns null for a null or empty reply. A null result or a false status shows a
            // toast and leaves any previously bound adapter on screen.
            if(mComplaintDetails == null || !mComplaintDetails.isStatus())
            {
                Toast.makeText(ComplaintHomeActivity.this, R.string.no_data_found, Toast.LENGTH_SHORT).show();
            }
            else {
                // Each successful fetch creates a new adapter and layout manager, replacing the
                // whole list rather than updating it.
                mComplaintsAdapter = new DefaultComplaintsAdapter(ComplaintHomeActivity.this, mComplaintDetails);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mComplaintsAdapter);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut() returns 1, the touch is consumed here: no view receives it and false is
        // returned. Any other value dispatches normally.
        if (helpersfn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
