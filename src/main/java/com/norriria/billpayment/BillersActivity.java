/*
 * Lists the billers of one category and lets the user filter the list from a search view. onCreate
 * stores the CategoryCode extra in the static BillerCategoryId, which BillerFieldsActivity reads
 * later, and starts GetBillers. Its onPostExecute turns the billersList reply into
 * BillersListModel items inside a BillersRecyclerviewAdapter. Search text changes go to that
 * adapter's filter. Touches and the back button follow the same rules as the biller fields screen.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.BillersRecyclerviewAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillersActivity extends BaseActivity {

    public String macID;
    public String appKey;
    /**
     * Public and static: BillerFieldsActivity reads it in its own onCreate rather than receiving
     * it in an intent.
     */
    public static String BillerCategoryId;
    public String message;
    public String errormsg;
    private RecyclerView recyclerView;
    public String url;
    /**
     * Replaced with a new list on every GetBillers result.
     */
    private List<BillersListModel> BillersList;
    public BillersRecyclerviewAdapter billersRecyclerviewAdapter;
    public ArrayList<HashMap<String,String>> billerDataList;
    HelperFunctions helper;
    LinearLayoutManager linearLayoutManager;
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    private String TAG_BillerCategoryId = "BillerCategoryId";
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_biller_category_options);
        billerDataList= new ArrayList<HashMap<String, String>>();

        helper = new HelperFunctions(this);

        macID = helper.getUUID();
        String ip = getString(R.string.ip);
        appKey=getString(R.string.appKey);

        url = ip+"/bbps/get_billers/";
        BillerCategoryId = getIntent().getStringExtra("CategoryCode");

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());



        // Read by GetBillers as passing[0] to passing[3]: URL, macID, appKey, category id.
        new GetBillers().execute(url,macID,appKey,BillerCategoryId);

        Toolbar toolbar = findViewById(R.id.toolbarsearchoptions);

        searchView =  toolbar.findViewById(R.id.searchView);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the collapsed search view expands it for typing.
                searchView.setIconified(false);
            }
        });

         searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Returning false leaves submit to SearchView's own handling; filtering already
                // ran as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Uses the adapter made in GetBillers.onPostExecute, so the filter needs the list
                // to have loaded first.
                billersRecyclerviewAdapter.getFilter().filter(s);

                return true;
            }
        });

    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A LogOut() result of 1 swallows the touch, as on the fields screen.
        if (helper.LogOut() == 1) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Set dialog title

        dialog.setTitle(R.string.do_you_want_to_redirect_to_home_page);

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // CLEAR_TOP with SINGLE_TOP brings back a home screen already in the task instead
                // of stacking a new one.
                Intent nextpage = new Intent(BillersActivity.this, HomePageGridActivity.class);
                nextpage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(nextpage);
                // close this activity
                BillersActivity.super.onBackPressed();
            }
        });
        dialog.setNegativeButton(R.string.cancel_a, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }




    /**
     * Fetches the billers of BillerCategoryId and shows them in the recycler view, behind a
     * non-cancelable progress dialog.
     */
    private class GetBillers extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(BillersActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... passing) {
            APIRequests apiReq = new APIRequests(BillersActivity.this);

            List<NameValuePair> namevaluePairList = new ArrayList<>();

            namevaluePairList.add(new BasicNameValuePair(TAG_macID, passing[1]));
            namevaluePairList.add(new BasicNameValuePair(TAG_AppKey, passing[2]));
            namevaluePairList.add(new BasicNameValuePair(TAG_BillerCategoryId, passing[3]));


            String response = apiReq.postRequest(passing[0], namevaluePairList);
            Log.e("response", response);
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
            RecyclerView recyclerView = findViewById(R.id.billertypesrecyclerview);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());

            recyclerView.setLayoutManager(linearLayoutManager);

            // A new list each time. After a false status it stays empty; after a parse error it
            // keeps only the entries read before the error.
            BillersList = new ArrayList<>();


            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                message = jsonObject.getString("message");
                if ( status.equals("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("billersList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jb = jsonArray.getJSONObject(i);
                        HashMap<String, String> billerData = new HashMap<String, String>();
                        // Each billersList entry needs BillerId and Name; a missing key ends the
                        // loop through the catch.
                        String BillerId= jb.getString("BillerId");
                        String BillerName = jb.getString("Name");

                        BillersListModel billerListModel = new BillersListModel(BillerId,BillerName);
                        BillersList.add(billerListModel);

                    }
                } else {
                    Toast.makeText(BillersActivity.this, message,Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                Toast.makeText(BillersActivity.this, message,Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }
            // Set in every case, even on failure, so the search listener always finds an adapter
            // once this has run.
            billersRecyclerviewAdapter = new BillersRecyclerviewAdapter(BillersActivity.this,BillersList);
            recyclerView.setAdapter(billersRecyclerviewAdapter);

        }
    }


}
