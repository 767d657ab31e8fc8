/*
 * Shows demand recovery records for a chosen recent month. On start it builds month labels,
 * fetches the record list from a web API in a background task and binds an initially empty
 * RecyclerView. When the reply arrives, the records are kept in demandDetailsList and a total of
 * the first due per record is shown. Only then are the spinner's listener and adapter attached.
 * Each month choice filters the kept records by their details' process dates, sums the matching
 * dues into totalRec and swaps in a new adapter, while touch and back-button handling are
 * overridden for the whole activity.
 */
package com.norriria.demandrecovery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.models.DemandRecovery;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandRecoveryActivityTest extends BaseActivity {

    /**
     * Month labels in "MMMM yyyy" form, newest first, from one month back to six months back;
     * index 0 is the previous month.
     */
    private ArrayList<String> dateList;
    private SharedPreferenceManager sharedPreferenceManager;
    private ArrayAdapter<String> dateAdapter;
    RecyclerView rvDemandProcessing;
    DemandRecoveryAdapter mAdapter;
    /**
     * Built in onCreate from string resources and passed, with the MAC ID, as the background
     * task's arguments.
     */
    String url = "", appKey;
    HelperIMPS mHelperImps;
    DatabaseHelper dbHelper;
    /**
     * demandDetailsList holds every record parsed from the reply and is only appended to;
     * demandDetailList is rebuilt on each spinner selection with the records whose details fall in
     * the chosen month.
     */
    List<DemandRecovery> demandDetailList, demandDetailsList;
    /**
     * Details of the record last visited by a loop; it stays null until the reply loop has run
     * over at least one record, and the spinner listener checks that before filtering.
     */
    List<DemandRecovery.DemandDetails> detailsList;
    /**
     * Int sum of due amounts; the reply handler adds to it without clearing it, and each spinner
     * selection resets it to zero before summing.
     */
    int totalRec = 0;
    private Spinner spinnerDate;
    TextView tvNodata, totalDemand;
    LinearLayout llTotal;
    HelperFunctions mHelper;

    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_recovery_test);
        rvDemandProcessing = (RecyclerView) findViewById(R.id.rvdemandprocessing);
        mHelper = new HelperFunctions(this);
        spinnerDate = (Spinner) findViewById(R.id.spinnerDate);

        sharedPreferenceManager = SharedPreferenceManager.getInstance(getApplicationContext());

        String ip = getString(R.string.ip);
        url = ip + "/payments/get-demandprocessing-list/";
        appKey = getString(R.string.appKey);
        mHelperImps = new HelperIMPS(this);

        dbHelper = new DatabaseHelper(this);

        // Created empty here so the adapter below can be bound before any data arrives; the reply
        // handler appends to this same list object.
        demandDetailsList = new ArrayList<>();

        tvNodata = (TextView) findViewById(R.id.tvNodata);
        llTotal = (LinearLayout) findViewById(R.id.llTotal);
        totalDemand = (TextView) findViewById(R.id.totalDemand);

        cd = new ConnectionDetector(getApplicationContext());

        //Getting last 6 months as strings
        Calendar cal = Calendar.getInstance();
        // Calendar.add carries across year boundaries, so one month before January gives December
        // of the year before.
        cal.add(Calendar.MONTH, -1);
        // Month names come from the default locale, and the spinner listener parses them back with
        // the same default locale, so both sides must keep using one format.
        String previousMonthYear = new SimpleDateFormat("MMMM yyyy").format(cal.getTime());

        Calendar Two = Calendar.getInstance();
        Two.add(Calendar.MONTH, -2);
        String previousTwoMonthsAgo = new SimpleDateFormat("MMMM yyyy").format(Two.getTime());

        Calendar Three = Calendar.getInstance();
        Three.add(Calendar.MONTH, -3);
        String previousThreeMonthsAgo = new SimpleDateFormat("MMMM yyyy").format(Three.getTime());

        Calendar Four = Calendar.getInstance();
        Four.add(Calendar.MONTH, -4);
        String previousFourMonthsAgo = new SimpleDateFormat("MMMM yyyy").format(Four.getTime());

        Calendar Fvie = Calendar.getInstance();
        Fvie.add(Calendar.MONTH, -5);
        String previousFiveMonthsAgo = new SimpleDateFormat("MMMM yyyy").format(Fvie.getTime());

        Calendar Six = Calendar.getInstance();
        Six.add(Calendar.MONTH, -6);
        String previousSixMonthsAgo = new SimpleDateFormat("MMMM yyyy").format(Six.getTime());

        mAdapter = new DemandRecoveryAdapter(this, demandDetailsList);
        rvDemandProcessing.setAdapter(mAdapter);
        rvDemandProcessing.setLayoutManager(new LinearLayoutManager(this));

        dateList = new ArrayList<>();
        dateList.add(previousMonthYear);
        dateList.add(previousTwoMonthsAgo);
        dateList.add(previousThreeMonthsAgo);
        dateList.add(previousFourMonthsAgo);
        dateList.add(previousFiveMonthsAgo);
        dateList.add(previousSixMonthsAgo);
        // One less than the list holds, so the spinner offers the first five months and the
        // six-months-back label is never shown.
        final int listsize = dateList.size() - 1;
        dateAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, dateList) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = null;
                view = super.getDropDownView(position, convertView, parent);

                return view;
            }

            @Override
            public int getCount() {
                return listsize;
            }
        };

        // Without a connection no request is made, and since the spinner's adapter and listener
        // are attached only in the reply handler, the spinner then stays empty.
        if (cd.isConnectingToInternet()) {
            new GetDemandDetails().execute(url, appKey, mHelperImps.getMacID());        //Calling Get Demand Details Web API
        }
    }

    /**
     * Background task whose execute arguments are, in order, the URL, the app key and the device
     * MAC ID. It shows a non-cancelable progress dialog while the GET runs and handles the reply
     * on the UI thread.
     */
    class GetDemandDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(DemandRecoveryActivityTest.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(getApplicationContext());
            String responseData = apiReq.APIGetReq(params[0], params[1], params[2]);
            Log.e("url", params[0]);
            Log.e("macID", params[2]);

            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.e("result", result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString turns a JSON boolean into text, so both true and "TRUE" pass; any
                // other status shows the no-data text but still attaches the spinner below.
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("demandProcessingList");
                    Gson mGson = new Gson();
                    // An empty list with a true status changes nothing on screen and shows no
                    // no-data text.
                    if (jsonarray.length() != 0) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            // Each element is turned back into a string and mapped by Gson into a
                            // DemandRecovery.
                            DemandRecovery mDemandProcessing = mGson.fromJson(jsonarray.getJSONObject(i).toString(), DemandRecovery.class);
                            demandDetailsList.add(mDemandProcessing);
                        }
                        mAdapter = new DemandRecoveryAdapter(DemandRecoveryActivityTest.this, demandDetailsList);
                        rvDemandProcessing.setAdapter(mAdapter);

                        for (int i = 0; i < demandDetailsList.size(); i++) {
                            detailsList = demandDetailsList.get(i).getDemandDetailsList();
                            // Only the first detail of each record counts toward the initial
                            // total, and an empty details list adds nothing. Due amounts are
                            // whole numbers, so the "%.2f" text always ends in ".00".
                            if (!detailsList.isEmpty()) {
                                totalRec += detailsList.get(0).getTotalDue();
                            }
                            // The text is set on every pass, so it ends on the sum over all
                            // records; for example, first dues of 150 and 250 end as "400.00".
                            totalDemand.setText(String.format("%.2f", Double.parseDouble(String.valueOf(totalRec))));
                        }
                    }
                } else {
                    tvNodata.setVisibility(View.VISIBLE);
                }

                // The listener is attached before the adapter, so it is already in place when the
                // spinner makes its first selection.
                spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // On selecting a spinner item
                        demandDetailList = new ArrayList<>();
                        // Cleared because the reply total and earlier selections also add into
                        // this field.
                        totalRec = 0;
                        // Set Total to zero "0" if no month selected
                        String selectedDate = spinnerDate.getSelectedItem().toString();
                        // This branch is skipped only when the label equals "-select-".
                        if (!selectedDate.equals("-select-")) {
                            //To get Month Name only
                            String monthName1 = selectedDate.substring(0, selectedDate.length() - 4);

                            Date d = null;
                            try {
                                d = new SimpleDateFormat("MMMM").parse(monthName1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(d);
                            int month = cal.get(Calendar.MONTH);
                            // Calendar months count from zero, so adding one gives 1 to 12; March
                            // parses to 2 and becomes 3.
                            final int selectedMonth = month + 1;
                            if (detailsList != null) {
                                for (int i = 0; i < demandDetailsList.size(); i++) {

                                    detailsList = demandDetailsList.get(i).getDemandDetailsList();

                                    for (int j = 0; j < detailsList.size(); j++) {
                                        String processDate = detailsList.get(j).getProcessDate();
                                        // Process dates are read as text: the year is the last
                                        // four characters and the month is the first two with any
                                        // slash removed. So a date starting "3/" gives "3" and one
                                        // starting "12/" gives "12", to compare with
                                        // String.valueOf(selectedMonth), which has no leading
                                        // zero.
                                        int processYear = Integer.parseInt(processDate.substring(processDate.length() - 4)); //Getting Process Year
                                        String processMonth = processDate.substring(0, 2).replace("/", "");

                                        //Only process dates from the selected year
                                        if (processYear == Integer.parseInt(selectedDate.substring(selectedDate.length() - 4))) {
                                            // A matching detail shows the total row, adds its due
                                            // and appends its parent record to the filtered list.
                                            if (String.valueOf(selectedMonth).equals(processMonth)) {
                                                llTotal.setVisibility(View.VISIBLE);
                                                totalRec += detailsList.get(j).getTotalDue();
                                                totalDemand.setText(String.format("%.2f", Double.parseDouble(String.valueOf(totalRec))));
                                                demandDetailList.add(demandDetailsList.get(i));
                                            } else if (demandDetailList.isEmpty()) {
                                                // Zero until a detail of the month matches.
                                                totalDemand.setText("00.00");
                                            }
                                        } else {
                                            // A detail from another year hides the total row only
                                            // while nothing has matched yet.
                                            if (demandDetailList.isEmpty()) {
                                                llTotal.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }
                            mAdapter = new DemandRecoveryAdapter(DemandRecoveryActivityTest.this, demandDetailList);
                            // The adapter gets the chosen month, 1 to 12, through its month field.
                            mAdapter.month = selectedMonth;
                            rvDemandProcessing.setAdapter(mAdapter);
                        } else {
                            // Shows an empty list and a zero total.
                            List<DemandRecovery> test = new ArrayList<>();
                            mAdapter = new DemandRecoveryAdapter(DemandRecoveryActivityTest.this, test);
                            rvDemandProcessing.setAdapter(mAdapter);
                            totalDemand.setText("00.00");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                spinnerDate.setAdapter(dateAdapter);
                dateAdapter.notifyDataSetChanged();


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(DemandRecoveryActivityTest.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
            // Dismissed after the try/catch, so the dialog also closes when the JSON cannot be
            // parsed.
            Dialog.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut() returns 1 the event is not passed to super, so no view in this screen gets
        // the touch.
        if (mHelper.LogOut() == 1) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the home grid screen instead of
        // finishing this activity.
        Intent intent = new Intent(getApplicationContext(), HomePageGridActivity.class);
        startActivity(intent);
    }
}
