/*
 * Loads the demand-processing records for this device from the server and lists them with a summed
 * amount due. onCreate starts GetDemandDetails only when ConnectionDetector reports a connection;
 * otherwise the list never gets an adapter. The task sends a GET request with the app key and MAC
 * id and maps each element of demandProcessingList to a DemandRecovery with Gson. It shows the
 * records through DemandRecoveryAdapter and adds the first detail's total due of every record into
 * the totalDemand view.
 */
package com.norriria.demandrecovery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norriria.DB.DatabaseHelper;
import com.norriria.demandrecovery.adapter.DemandRecoveryAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.DemandRecovery;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandRecoveryActivity extends BaseActivity {

    RecyclerView rvDemandProcessing;
    HelperFunctions mHelper;
    ConnectionDetector cd;
    HelperIMPS mHelperImps;
    String url = "", appKey;
    DatabaseHelper dbHelper;
    DemandRecoveryAdapter mAdapter;
    /**
     * Appended to by the task and never cleared, so it holds the records from the one request made
     * in onCreate.
     */
    List<DemandRecovery> demandDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_processing);

        rvDemandProcessing = findViewById(R.id.rvdemandprocessing);
        mHelper = new HelperFunctions(this);

        String ip = getString(R.string.ip);
        this.url = ip + "/DemandProcessing/DemandProcessingDetails/";
        appKey = getString(R.string.appKey);

        mHelperImps = new HelperIMPS(this);
        dbHelper = new DatabaseHelper(this);
        demandDetailsList = new ArrayList<>();

        cd = new ConnectionDetector(getApplicationContext());

        // Without a connection no request is made and no message is shown.
        if (cd.isConnectingToInternet()) {
            new GetDemandDetails().execute(this.url, appKey, mHelperImps.getMacID());

        }
        rvDemandProcessing.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut returns 1 the touch is dropped before reaching any view.
        int logout = mHelper.LogOut();
        if (logout == 1)
            return false;

        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onBackPressed() {
        // Starts the home grid screen in place of the default back handling, which would finish
        // this activity; this activity is not finished here.
        Intent intent = new Intent(getApplicationContext(), HomePageGridActivity.class);
        startActivity(intent);
    }

    class GetDemandDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(DemandRecoveryActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getApplicationContext().getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(getApplicationContext());
            // Parameters arrive as URL, app key and MAC id, in the order passed by onCreate.
            String responseData = apiReq.APIGetReq(params[0], params[1], params[2]);
            Log.e("url", params[0]);
            Log.e("macID", params[2]);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                Log.e("STATUS", "  " + status);

                // Compared without regard to case. Any other status leaves the list empty with no
                // message.
                if (status.equalsIgnoreCase("true")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("demandProcessingList");

                    Gson mGson = new Gson();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        // Each element is turned back into a string and parsed by Gson, so its
                        // keys must match the DemandRecovery fields.
                        DemandRecovery mDemandProcessing = mGson.fromJson(jsonarray.getJSONObject(i).toString(), DemandRecovery.class);
                        demandDetailsList.add(mDemandProcessing);
                    }

                    mAdapter = new DemandRecoveryAdapter(DemandRecoveryActivity.this, demandDetailsList);
                    rvDemandProcessing.setAdapter(mAdapter);
                    // Worked example: two records whose first details have total due 1200 and 800
                    // give 1200, then 2000, and the view ends with "2000.00".
                    int totalRec = 0;
                    for (int i = 0; i < demandDetailsList.size(); i++) {
                        List<DemandRecovery.DemandDetails> detailsList = demandDetailsList.get(i).getDemandDetailsList();

                        // Due amounts are whole numbers, so the total is shown ending in ".00". A
                        // record with an empty details list throws here, and the catch below ends
                        // the loop.
                        totalRec += detailsList.get(0).getTotalDue();
                        // Rewritten on each pass, so the view ends with the sum over every record
                        // processed.
                        TextView totalDemand = findViewById(R.id.totalDemand);
                        totalDemand.setText(String.format("%.2f", Double.parseDouble(String.valueOf(totalRec))));

                    }

                }

            } catch (final JSONException e) {
                e.printStackTrace();
                // Malformed JSON or a missing "status" or "demandProcessingList" key shows the
                // parser's message as a short toast.
                Toast.makeText(DemandRecoveryActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            } catch (RuntimeException e) {

            }


            // Dismissed after both catches, so the dialog closes after a JSON error, a null
            // record, an empty details list or a record that fails to parse.
            Dialog.dismiss();
        }
    }

}
