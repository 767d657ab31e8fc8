/*
 * Shows the user's accounts from the local database, refreshes them from the server in the
 * background, and opens a tabbed detail screen for the account tapped. onCreate decodes the stored
 * mPin, Base64-encodes it and, when a connection is available, starts updateDB with the validate
 * URL, encoded pin, UUID and app key. The list first shows whatever is already stored. When
 * updateDB finishes, update_db writes the response, and a result of 1 rebuilds the adapter from
 * the refreshed table. Touches are swallowed while LogOut reports 1.
 */
package com.norriria.passbook;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.accountopening.AccountAndTransactionDetailsTabbedActivity;
import com.norriria.adapters.AllaccountAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.MyApplication;
import com.norriria.services.DownloadBankDetails;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class Pasbk_AllacountsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Progress indicator for the refresh: updateDB calls show() before the request and exit() once
     * the response is handled.
     */
    MyApplication activty;
    ConnectionDetector cd;
    Context context;
    String Url = "", appKey, UUID;
    /**
     * Base64 form of the decoded mPin, sent as the second request parameter.
     */
    String mpn = "";
    AllaccountAdapter objlist;
    ListView listview;
    DatabaseHelper dbhelpr;
    HelperFunctions helperFn;
    HelperFunctions helpersfn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountinfo);

        //Checking Intent flag
        Intent intent = getIntent();
        // Another screen can send this activity the "exit" flag to close it at once, before any
        // network or database work starts.
        Boolean logout = intent.getBooleanExtra("exit", false);
        if (logout) {
            finish();
            return;
        }

        context = context;
        helperFn = new HelperFunctions(this);
        activty = new MyApplication(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());

        //Setting up application keys and URL
        String ip = getApplicationContext().getApplicationContext().getString(R.string.ip);
        // Validate endpoint on the configured host, for example "host" becomes
        // "host/passbook/validate/".
        Url = ip + "/passbook/validate/";
        appKey = getApplicationContext().getApplicationContext().getString(R.string.appKey);
        UUID = helperFn.getUUID();
        dbhelpr = new DatabaseHelper(this);
        helpersfn = new HelperFunctions(this);

        try {
            // If no pin is saved and decode yields null, getBytes below throws a
            // NullPointerException. The outer catch handles it, so no refresh starts, but the
            // stored list is still shown.
            String savedMPin = dbhelpr.decode(getApplicationContext().getApplicationContext().getSharedPreferences("mPin", Context.MODE_PRIVATE).getString("mPin", null));
            try {
                byte[] data = savedMPin.getBytes("UTF-8");
                // Base64.DEFAULT wraps lines and ends with a newline, so a pin "1234" is sent as
                // "MTIzNA==\n".
                mpn = Base64.encodeToString(data, Base64.DEFAULT);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (cd.isConnectingToInternet()) {
                new updateDB().
                        execute(Url, mpn, UUID, appKey);
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.d("error cust actnbar", e.getMessage());
        }

        // Filled from the local table straight away, so accounts appear even when offline or when
        // the refresh fails.
        ArrayList<HashMap<String, String>> list_acNoactype = dbhelpr.getAll_acntDetails();
        objlist = new AllaccountAdapter(Pasbk_AllacountsActivity.this, list_acNoactype);
        listview = findViewById(R.id.listvwallaccount);
        listview.setAdapter(objlist);
        listview.setOnItemClickListener(this);

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While LogOut returns 1, every touch is consumed here and never reaches the views.
        if (helpersfn.LogOut() == 1)
            return false;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the menu has nothing in it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asynchronous method For service Call
     */

    private class updateDB extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            activty.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            JsonParser objjsonparser = new JsonParser(Pasbk_AllacountsActivity.this);
            // The four execute arguments reach the parser in order: URL, encoded pin, UUID, app
            // key.
            String responseText = objjsonparser.getTransactionDetails(params);
            try {
                // Starts the bank-details download service after the request returns. This happens
                // whatever the response was.
                startService(new Intent(Pasbk_AllacountsActivity.this, DownloadBankDetails.class));
            } catch (final Exception e) {
                // A toast needs the main thread; this runs in the background.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Pasbk_AllacountsActivity.this, "2131821158" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {

            DatabaseHelper dbhelper = new DatabaseHelper(getApplicationContext().getApplicationContext());
            Log.i("result", " " + result);

            // update_db stores the raw response. A 1 means new data was written, so the list is
            // rebuilt from a fresh query rather than the old adapter.
            int updateResult = dbhelper.update_db(result);
            activty.exit();
            if (updateResult == 1) {
                String acNo = getApplicationContext().getApplicationContext().getSharedPreferences("acno", Context.MODE_PRIVATE).getString("acno", "");
                objlist = new AllaccountAdapter(Pasbk_AllacountsActivity.this, dbhelper.getAll_acntDetails());
                listview.setAdapter(objlist);

            } else if (updateResult == 0) {


            } else {
                // Any result other than 0 or 1 is reported to the user as no data.
                Toast.makeText(getApplicationContext().getApplicationContext(), R.string.sorry_no_data, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter maps the row position to its account number, which the detail screen reads
        // from the "acNo" extra.
        String accno = objlist.getAcno(position);
        Intent intentpassbook = new Intent(Pasbk_AllacountsActivity.this, AccountAndTransactionDetailsTabbedActivity.class);
        intentpassbook.putExtra("acNo", accno);
        startActivity(intentpassbook);
    }

}
