/*
 * Shows one biller's saved accounts and the transaction history of whichever account is picked.
 * onCreate reads the biller name and id from the launching intent, builds endpoint URLs from the
 * ip string resource, and starts GetBillerAccounts, which fills the toolbar spinner with one
 * "name:value" label per account. Picking a label maps it back to its account's parameter array,
 * stores that as customerparams and starts GetTransactionList, which fills the recycler view. The
 * check-bill button forwards the current customerparams and biller id, so it carries the last
 * picked account.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norriria.adapters.BillerAccountRecyclerviewAdapter;
import com.norriria.adapters.TransactionHistoryAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillerAccountsActivity extends BaseActivity {
    /**
     * Keys of the form pairs that the AsyncTasks below post along with each request.
     */
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    private String TAG_BillerId = "BillerId";
    public String macID;
    public String appKey;
    /**
     * Holds one entry per account, each itself an array of {name, value} parameter objects.
     * GetBillerAccounts replaces it with the server's array, and the spinner listener searches it.
     */
    JSONArray billerAccountsArray;
    public String url, ip,BillerId,url1;
    public String transactionListUrl;
    /**
     * Shown only by GetBillerContext; the other two tasks declare their own dialog field of the
     * same name, which hides this one inside them.
     */
    private ProgressDialog Dialog;
    /**
     * Static, so it is shared by every instance and is overwritten by each onCreate.
     */
    public static String Billername;
    public String errormsg;
    /**
     * Each account written in GetBillerAccounts overwrites the same two keys, so after a run it
     * holds only the last labelled account's first parameter.
     */
    HashMap<String, String> hashMap = new HashMap<String, String>();
    String accounts;
    public BillerAccountRecyclerviewAdapter billerAccountRecyclerviewAdapter;
    TextView textView;
    HelperFunctions helper;
    TextView tvEmptyMsg;
    Button checkbill;
    JSONArray accDetailsToSend;
    /**
     * customerparams is the JSON text of the picked account's parameter array; it stays null until
     * a spinner selection sets it.
     */
    String customerparams,context,value,name;
    Spinner spinner;
    ArrayAdapter<String> adapter;
    /**
     * Spinner labels in account order, but accounts with no parameters get no label, so a label's
     * position need not equal its account's index.
     */
    ArrayList<String> billeraccounts;
    private List<Transaction> TransactionList;
    TransactionHistoryAdapter transactionHistoryAdapter;
    RecyclerView rvTransactions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biller_account);
        billeraccounts = new ArrayList<String>();
        billerAccountsArray = new JSONArray();
        accDetailsToSend = new JSONArray();
        helper = new HelperFunctions(BillerAccountsActivity.this);
        // This identifier is what each request sends under the macID key.
        macID = helper.getUUID();
        checkbill = (Button) findViewById(R.id.btncheckbill);
        Dialog = new ProgressDialog(BillerAccountsActivity.this, R.style.CustomDialog);
        Billername = getIntent().getStringExtra("billerName");
        BillerId = getIntent().getStringExtra("billerId");
        textView = (TextView)findViewById(R.id.textViewbillername);
        textView.setText(Billername);
        // The ip resource is joined to each path with no separator handling, so ip must not end in
        // a slash or the URL gets a double slash.
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/bbps/get_biller_accounts/";
        transactionListUrl = ip + "/bbps/get_transactions/";
        tvEmptyMsg = (TextView)findViewById(R.id.tvEmptyMsg);

        checkbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // customerparams is read when the button is clicked, not when the listener is
                // built, so the latest selection is sent.
                Intent intent=new Intent(BillerAccountsActivity.this,BillRequestSubmittedActivity.class);
                intent.putExtra("Activity","BillerAccountsActivity");
                intent.putExtra("customerParams", customerparams);
                intent.putExtra("BillerId",BillerId);
                startActivity(intent);
            }
        });
        Toolbar toolbarbillers = (Toolbar) findViewById(R.id.toolbarbillers);
        spinner = (Spinner) toolbarbillers.findViewById(R.id.spinner_billers);

        // The spinner gets its adapter only in this task's onPostExecute, so selections can only
        // happen after billerAccountsArray has been filled.
        new GetBillerAccounts().execute(url, macID, appKey,BillerId);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Stays -1 when no account has a parameter matching the picked label.
                int iteration = -1;
                // The limit of 2 splits only at the first colon, so a value that contains colons
                // stays whole: "Consumer No:12:34" gives ["Consumer No", "12:34"].
                String[] param = spinner.getSelectedItem().toString().split(":", 2);
                // Matching is by text rather than by spinner position because label positions can
                // drift from array indices. Every parameter of each account is compared, and the
                // first account with a match wins.
                for (int x = 0; x < billerAccountsArray.length(); x++) {
                    try {
                        JSONArray accDetails = billerAccountsArray.getJSONArray(x);
                        for (int y = 0; y < accDetails.length(); y++) {
                            JSONObject accParam = accDetails.getJSONObject(y);
                            String name = accParam.getString("name");
                            String value = accParam.getString("value");
                            if (TextUtils.equals(param[0], name) && TextUtils.equals(param[1], value)) {
                                iteration = x;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The inner break leaves only the parameter loop; this one stops the account
                    // scan too.
                    if (iteration != -1) {
                        break;
                    }
                }
                try {
                    // With iteration still -1 this throws JSONException, which is caught, leaving
                    // customerparams at its previous value for the request below.
                    accDetailsToSend = billerAccountsArray.getJSONArray(iteration);
                    // The regex matches a single backslash and removes every one, so org.json's
                    // escaped slash "a\/b" is sent as "a/b".
                    customerparams= accDetailsToSend.toString().replaceAll("\\\\","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Starts a new request on every selection, including the one made when the adapter
                // is first set.
                new GetTransactionList().execute(transactionListUrl, macID,appKey,customerparams);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Posts the same three pairs as GetBillerAccounts; on a "true" status it stores the reply's
     * Context and then starts GetBillerAccounts.
     */
    private class GetBillerContext extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params order is url, macID, appKey, BillerId, matching the execute calls.
            APIRequests apiReq = new APIRequests(BillerAccountsActivity.this);

            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair(TAG_BillerId, params[3]));

            String responseData = apiReq.postRequest(params[0], listParams);
            Log.e("response", responseData);
            return responseData;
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

            // Dismissed before parsing, so the dialog closes even when the reply is not valid
            // JSON.
            Dialog.dismiss();
            super.onPostExecute(result);

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                // Exact, case-sensitive comparison, unlike GetTransactionList, which accepts any
                // case of "true".
                if (jsonObject.getString("status").equals("true")) {
                    context = jsonObject.getString("Context");
                    new GetBillerAccounts().execute(url, macID, appKey,BillerId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Posts the selected account's parameters and shows the returned transactions in the recycler
     * view, or the empty message when there are none.
     */
    private class GetTransactionList extends AsyncTask<String, Void, String> {

        /**
         * A new dialog per task instance, so overlapping requests each show and dismiss their own.
         */
        private ProgressDialog Dialog = new ProgressDialog(BillerAccountsActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(BillerAccountsActivity.this);

            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            // params[3] is customerparams, the picked account's parameter array as JSON text.
            listParams.add(new BasicNameValuePair("customerParams", params[3]));

            String responseData = apiReq.postRequest(params[0], listParams);
            Log.e("transresponse", responseData);
            return responseData;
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
            // The layout manager is set again on each reply; the adapter is swapped only when
            // parsing succeeds.
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.billeraccountrecyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(linearLayoutManager);

            // Rebuilt each time; the adapter is given this list only after the loop, so a parse
            // failure leaves the previous list on screen.
            TransactionList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                    JSONArray TransactionListArray = jsonObject.getJSONArray("TransactionList");
                    // Visibility is decided from the array length before any item is parsed.
                    if (TransactionListArray.length() > 0)
                        tvEmptyMsg.setVisibility(View.GONE);
                    else
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                    for (int i = 0; i < TransactionListArray.length(); i++) {
                        JSONObject object = TransactionListArray.getJSONObject(i);
                        // getString throws if any of these thirteen keys is missing, which
                        // abandons the whole list and lands in the server_error branch.
                        String TransTime = object.getString("TransTime");
                        String BillerId = object.getString("BillerId");
                        String PaymentStatus = object.getString("PaymentStatus");
                        String Amount = object.getString("Amount");
                        String BillerName = object.getString("BillerName");
                        String ComplaintInitiated = object.getString("ComplaintInitiated");
                        String TransDate = object.getString("TransDate");
                        String TxnMode = object.getString("TxnMode");
                        String TxnId = object.getString("TxnId");
                        String AccHolderName = object.getString("AccHolderName");
                        String ComplaintRefId = object.getString("ComplaintRefId");
                        String AccNo = object.getString("AccNo");
                        String BillNo = object.getString("BillNo");

                        Transaction transaction = new Transaction(TransTime, BillerId, PaymentStatus, Amount, BillerName, ComplaintInitiated, TransDate, TxnMode, TxnId, AccHolderName, ComplaintRefId, AccNo, BillNo);

                        TransactionList.add(transaction);
                    }
                    transactionHistoryAdapter = new TransactionHistoryAdapter(BillerAccountsActivity.this, TransactionList);
                    recyclerView.setAdapter(transactionHistoryAdapter);

                } else {
                    // Reached when status is anything other than "true" in any case.
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    Toast.makeText(BillerAccountsActivity.this, R.string.no_data, Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                // Covers unparsable replies and missing keys; the empty message keeps whatever
                // visibility it had.
                Toast.makeText(BillerAccountsActivity.this, R.string.server_error, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * While helper.LogOut() returns 1, every touch event is swallowed by returning false without
     * dispatching it; any other value delivers touches normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helper.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Loads the biller's accounts and builds the spinner labels from the first parameter of each
     * account.
     */
    private class GetBillerAccounts extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(BillerAccountsActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(BillerAccountsActivity.this);

            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair(TAG_BillerId, params[3]));

            String responseData = apiReq.postRequest(params[0], listParams);
            Log.e("response", responseData);
            return responseData;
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
            JSONObject jsonObject= null;
            try {
                jsonObject = new JSONObject(result);
                String status= jsonObject.getString("status");
                Gson gson = new GsonBuilder().create();
                // Any status other than exactly "true" leaves the spinner without an adapter and
                // without a message.
                if(status.equals("true")){
                    // Replaces the array searched by the spinner listener; the label list below is
                    // added to, not rebuilt.
                    billerAccountsArray = jsonObject.getJSONArray("BillerAccounts");
                    for (int i=0;i< billerAccountsArray.length();i++) {
                        JSONArray jb = billerAccountsArray.getJSONArray(i);

                        // only the first parameter of each account is listed in the spinner
                        int j = 0;
                        // An account with an empty parameter array fails this test and gets no
                        // label.
                        if (j < jb.length()) {
                            // gson.toJson(0) yields the text "0", which parses back to 0, so this
                            // reads the first parameter object.
                            JSONObject jsonObj = jb.getJSONObject(Integer.parseInt(gson.toJson(j)));
                            String name = jsonObj.getString("name");
                            String value = jsonObj.getString("value");
                            hashMap.put("name",name);
                            hashMap.put("value",value);
                            // The label is name and value joined by a colon, for example "Consumer
                            // No" and "1234" give "Consumer No:1234", which the listener splits
                            // back at the first colon.
                            accounts=jsonObj.getString("name")+":"+jsonObj.getString("value");
                            billeraccounts.add(accounts);

                        }
                    }
                    Log.i("RESPONCE",".."+ billeraccounts);
                    adapter = new ArrayAdapter<String>(BillerAccountsActivity.this, android.R.layout.simple_spinner_item,
                            billeraccounts);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting the adapter makes the first label the selection, which fires the
                    // listener set in onCreate and loads that account's transactions; an empty
                    // list selects nothing.
                    spinner.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

}
