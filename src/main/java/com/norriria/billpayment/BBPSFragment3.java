/*
 * Shows a list of bill-payment complaints loaded from a server and lets the user filter it by
 * complaint ID and complaint type. When the view is created, two background POST requests start.
 * One fills two shared lists with complaint type names and their codes. The other loads complaints
 * and binds them to the RecyclerView. The filter dialog's spinner shows the type names, turns the
 * chosen name back into its code through the name/code list, and reruns the complaint request with
 * the entered ID and that code.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.BBPSComplaintAdapter;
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

public class BBPSFragment3 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView recyclerView;

    public String macID;
    public String appKey;

    /**
     * Shared by the UI callbacks and both tasks: message keeps the last server message for toasts,
     * and complaintID/complaintTypeCode keep the last filter values submitted.
     */
    public String url, message, errormsg, complaintID, complaintType, complaintTypeCode, reason, reasonCode;

    /**
     * POST parameter names sent to both endpoints.
     */
    private String TAG_macID = "macID";
    private String TAG_AppKey = "appKey";
    private String TAG_ComplaintType = "ComplaintType";
    private String TAG_ComplaintId = "ComplaintID";
    Spinner spinner;
    Button btnfilter;
    EditText editcomplaintid;
    public String complaintTypeUrl;
    Context context;
    BBPSComplaintAdapter bbpsComplaintAdapter;
    public List<String> complaintTypeList;
    ArrayList<ComplaintListModel> complaintList;
    public ArrayList<HashMap<String, String>> ComplaintDataList;
    ArrayAdapter<String> complaintTypeSpinnerAdapter;
    View view;
    private ProgressDialog Dialog;
    TextView tvEmptyMsg;

    /**
     * Name/code pairs in server order, filled by GetComplaintTypes and searched on submit to turn
     * the selected name into the code the server expects.
     */
    private List<ComplaintData> complaintDataList;
    private String mParam1;
    private String mParam2;
    HelperFunctions helper;

    public BBPSFragment3() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BBPSFragment3.
     */
    public static BBPSFragment3 newInstance(String param1, String param2) {
        // Arguments go into a Bundle so they survive the fragment being re-created, and onCreate
        // reads them back.
        BBPSFragment3 fragment = new BBPSFragment3();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the no-arg constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_b_b_p_ss3, container, false);
        // getUUID supplies the device identifier that every request sends as macID.
        helper = new HelperFunctions(getActivity());
        macID = helper.getUUID();
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Both endpoints are built from the same ip string resource.
        complaintTypeUrl = ip + "/bbps/get_complaint_types/";
        url = ip + "/bbps/get_complaints/";
        context = getActivity().getApplicationContext();
        // One ProgressDialog is shared by both tasks; each task shows it before its request and
        // dismisses it when its response arrives.
        Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);

        recyclerView = (RecyclerView) view.findViewById(R.id.complaintlistrecyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Both lists must exist before GetComplaintTypes starts, because its onPostExecute appends
        // to them; they are only reset here.
        complaintDataList = new ArrayList<>();
        complaintTypeList = new ArrayList<String>();
        tvEmptyMsg = (TextView) view.findViewById(R.id.tvEmptyMsg);
        // Both tasks are started back to back with execute(), which runs AsyncTasks one after
        // another on a single background thread on current Android. Their results arrive on the
        // main thread.
        new GetComplaintTypes().execute(complaintTypeUrl, macID, appKey);
        // The first load sends whatever complaintID and complaintType hold at this point, before
        // any filter has been submitted.
        new GetComplaints().execute(url, macID, appKey, complaintID, complaintType);


        btnfilter = (Button) view.findViewById(R.id.button_filter);
        btnfilter.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                ViewGroup viewGroup = view.findViewById(android.R.id.content);
                View dialogView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.check_complaints_dialog, viewGroup, false);
                Button btsubmit = (Button) dialogView.findViewById(R.id.btSubmit);

                editcomplaintid = (EditText) dialogView.findViewById(R.id.txtcomplaintid);
                spinner = (Spinner) dialogView.findViewById(R.id.spcomplaint_type);

                // The adapter is rebuilt over the live complaintTypeList each time the dialog
                // opens, so it shows whatever types have loaded by then.
                complaintTypeSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, complaintTypeList);
                complaintTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(complaintTypeSpinnerAdapter);

                btsubmit.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        complaintID = editcomplaintid.getText().toString();
                        // If the type list is empty, nothing is selected and reason becomes an
                        // empty string.
                        reason = spinner.getSelectedItem() != null ? spinner.getSelectedItem().toString() : "";

                        // Look up the code for the selected complaint type
                        complaintTypeCode = "";
                        // Linear search by display name. With duplicate names the first match
                        // wins. With no match the code stays empty; for example, an empty reason
                        // matches nothing unless a type name is itself empty.
                        for (ComplaintData data : complaintDataList){
                            if (TextUtils.equals(data.getComplaintType(), reason)){
                                complaintTypeCode = data.getComplaintTypeCode();
                                break;
                            }
                        }

                        // Parameter order must match GetComplaints: url, macID, appKey, complaint
                        // ID, type code.
                        new com.norriria.billpayment.BBPSFragment3.GetComplaints().execute(url, macID, appKey, complaintID, complaintTypeCode);
                    }
                });

                builder.setView(dialogView);
                builder.setCancelable(true);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        return view;
    }

    /**
     * Returns false without delivering the event when helper.LogOut() reports 1. Any other value
     * passes the event on to the fragment's root view.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int session = helper.LogOut();
        if (session == 1) {
            return false;
        } else {
            return view.dispatchTouchEvent(ev);
        }
    }



    /**
     * Expects params in the order url, macID, appKey and posts the last two as form parameters.
     */
    private class GetComplaintTypes extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));

            String responseData = apiReq.postRequest(params[0], listParams);
            Log.e("response", responseData);
            return responseData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getActivity().getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Url response", result.trim());
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status;
                // status is compared as text; org.json's getString also turns a JSON boolean true
                // into "true", so either form passes.
                status = jsonObject.getString("status");
                message = jsonObject.getString("message");

                // Each entry is appended to complaintTypeList and complaintDataList in the same
                // order, so a name's position in the spinner matches its pair in
                // complaintDataList.
                if (status.equals("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("complaintTypeList");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jb = jsonArray.getJSONObject(i);
                        String complaintType = jb.getString("ComplaintType");
                        complaintTypeList.add(complaintType);

                        // This writes the shared field, not a local, so after the loop it holds
                        // the last entry's code.
                        complaintTypeCode = jb.getString("ComplaintTypeCode");
                        ComplaintData cmp = new ComplaintData(complaintType, complaintTypeCode);
                        cmp.setComplaintType(complaintType);
                        cmp.setComplaintTypeCode(complaintTypeCode);
                        complaintDataList.add(cmp);

                    }
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e1) {
                // If parsing fails before "message" is read, the toast shows the message left from
                // an earlier response, or nothing.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                e1.printStackTrace();
            }
        }
    }


    /**
     * Expects params in the order url, macID, appKey, complaint ID, complaint type code.
     */
    private class GetComplaints extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
            listParams.add(new BasicNameValuePair(TAG_ComplaintId, params[3]));
            listParams.add(new BasicNameValuePair(TAG_ComplaintType, params[4]));

            String responseData = apiReq.postRequest(params[0], listParams);
            errormsg="";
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

            // A fresh list is made for every response, so a failed or empty response clears the
            // complaints shown before.
            complaintList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status;
                status = jsonObject.getString("status");
                message = jsonObject.getString("message");

                if (status.equals("true")) {
                    JSONArray billerArray = jsonObject.getJSONArray("ComplaintList");

                    // The empty-list text is shown when the array is empty or status is not
                    // "true". A JSON error leaves its visibility as it was.
                    if(billerArray.length()>0){
                        tvEmptyMsg.setVisibility(View.GONE);
                    }else{
                        tvEmptyMsg.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < billerArray.length(); i++) {
                        JSONObject jb = billerArray.getJSONObject(i);
                        String TransactionID = jb.getString("transID");
                        String Amount = jb.getString("transAmt");
                        String Date = jb.getString("transDt");
                        String ComplaintRefId = jb.getString("complaintRefId");
                        String BillNumber = jb.getString("billNo");

                        // The constructor argument order is transaction ID, amount, date,
                        // complaint reference ID, bill number.
                        ComplaintListModel complaintListModel = new ComplaintListModel(TransactionID, Amount, Date, ComplaintRefId, BillNumber);
                        complaintList.add(complaintListModel);
                    }
                } else {
                    tvEmptyMsg.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                e1.printStackTrace();
            }
            // Runs whether or not parsing succeeded. A new adapter replaces the old one, so the
            // list shows only this response's complaints, or none after a failure.
            bbpsComplaintAdapter = new BBPSComplaintAdapter(context , complaintList);
            recyclerView.setAdapter(bbpsComplaintAdapter);
        }
    }



}
