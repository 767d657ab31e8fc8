/*
 * Loads the signed-in customer's complaint list from the server when the fragment's view is
 * created and shows it in a list. onCreateView builds the request URL from string resources and,
 * if a connection is found, starts GetComplaintRequest; otherwise it shows a toast and closes the
 * host activity. The task shows a non-cancelable progress dialog, fetches the response off the
 * main thread, then parses it on the main thread into string maps for MyRequestsAdapter. A 401 or
 * 403 status sends the user to Reg_mPinActivity, and JSON or server failures end in error toasts.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norriria.adapters.MyRequestsAdapter;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintRequestFragment extends Fragment {

    String url,appKey;
    private Context context;
    private ProgressDialog Dialog;
    HelperFunctions helper;
    private String regUser;
    ArrayList<HashMap<String, String>> adapter_List_Requests;
    MyRequestsAdapter objlist;
    ListView listview;
    ConnectionDetector cd;

    public ComplaintRequestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.request_complaint_fragment_layout, container, false);

        // The application context is kept because the task's callbacks use it for toasts, the API
        // call and the adapter after the request returns.
        context = getActivity().getApplicationContext();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        helper = new HelperFunctions(context);
        regUser = helper.getCustomerName();
        // The path begins with a slash, so an ip resource ending in a slash would give a double
        // slash in the URL.
        url =  ip + "/feedback/register-complaint/";

        // The dialog is built from the activity rather than the application context, since a
        // dialog needs an activity window to show in.
        Dialog  = new ProgressDialog(getActivity(), R.style.CustomDialog);

        cd = new ConnectionDetector(getActivity().getApplicationContext());
        if(cd.isConnectingToInternet()) {
            // Arguments go in as URL, device UUID, app key; doInBackground reorders them for the
            // API call.
            new GetComplaintRequest().execute(url,helper.getUUID(),appKey);
        } else{
            Toast.makeText(getActivity(), R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
            // Finishing here means no request is made, and the returned view goes away with its
            // host.
            getActivity().finish();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public class GetComplaintRequest extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {

            Dialog.setMessage(getActivity().getString(R.string.getting_request_details));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(context);
            // APIGetReq takes URL, app key, UUID in that order, so params[2] comes before
            // params[1].
            String responseData = apiReq.APIGetReq(params[0], params[2], params[1]);

            return responseData;
        }

        @Override
        protected void onPostExecute(String result)
        {
            Log.e("post exe complaint",""+result);
            String status="failed";
            // Only bodies starting with a brace or bracket are parsed. Anything else, including an
            // empty string, gets the generic toast, and status stays "failed", so the final error
            // toast is not also shown.
            if (result.startsWith("{") || result.startsWith("[")) {
                try {

                    // A body starting with a bracket reaches this line too, and the JSONObject
                    // constructor then throws, which is handled by the outer catch.
                    JSONObject jsonobject = new JSONObject(result);
                    Log.e("Complaint requests","'"+ result);
                    status=jsonobject.getString("status");


                    // The comparison ignores case, so "true" and "TRUE" both count as success.
                    if(status.equalsIgnoreCase("True")) {
                        // A new list on each success keeps repeat runs from appending to old rows.
                        adapter_List_Requests=new ArrayList<>();
                        try {
                            JSONArray jArrayRes = new JSONArray(jsonobject.getString("complaintList"));
                            if (jArrayRes.length() > 0)
                            {

                                for (int i = 0; i < jArrayRes.length(); i++) {
                                    JSONObject currentrow = jArrayRes.getJSONObject(i);


                                    String request=currentrow.getString("complaint");
                                    String requeststatus=currentrow.getString("status");
                                    // complaintId must convert to an int; it is stored as a string
                                    // because every item is a string map.
                                    String refid=String.valueOf(currentrow.getInt("complaintId"));
                                    String createdDate = currentrow.getString("complaintDate");

                                    HashMap<String, String> item = new HashMap<>();
                                    item.put("request", request);
                                    item.put("status", requeststatus);
                                    item.put("refid", refid);

                                    item.put("createdDate", createdDate);
                                    adapter_List_Requests.add(item);

                                }

                            }
                        } catch (Exception e2) {
                            // A failing row ends the loop but keeps the rows already added. For
                            // example, if row 2 of 5 lacks complaintId, rows 0 and 1 are still
                            // shown.
                            ErrorReporting.reportError(e2, this.getClass().getName(),regUser);
                            Log.e(e2.getClass().getName(), e2.getMessage());

                        }


                        // The adapter is built even when the list is empty or only partly filled,
                        // so it replaces whatever the list showed before.
                        objlist = new MyRequestsAdapter(context, adapter_List_Requests);

                        // The task can finish after the fragment has left its activity; the rows
                        // are then parsed but not shown.
                        if (getActivity() != null) {
                            listview = (ListView) getActivity().findViewById(R.id.listViewComplaint);
                            listview.setAdapter(objlist);
                        }



                    } else if(status.matches("403") || status.matches("401")) {
                        Toast.makeText(context, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        if (getActivity() != null) {
                            Intent intentTomnpin = new Intent(context, Reg_mPinActivity.class);
                            startActivity(intentTomnpin);
                            getActivity().finish();
                        }
                    }

                }catch (JSONException e) {
                    ErrorReporting.reportError(e, this.getClass().getName(),regUser);
                    // A missing complaintList or bad row is caught above, so only a failure before
                    // or at the status read lands here with status still "failed".
                    // Forces the generic error toast below after any JSON failure.
                    status="false";
                    e.printStackTrace();
                }
            }
            else
                Toast.makeText(context, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();

            // The dialog is dismissed on both the JSON and non-JSON paths.
            Dialog.dismiss();
            // Shown for a server status of "false" or after a JSON failure; "failed", "True", 401
            // and 403 skip it.
            if(status.equalsIgnoreCase("false"))
                Toast.makeText(context, R.string.error_occured_while_getting_request_details, Toast.LENGTH_SHORT).show();

        }
    }
}
