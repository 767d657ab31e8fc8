/*
 * Fetches the customer's registered billers and lists them in a RecyclerView. onCreateView
 * inflates the layout, builds the URL and request parameters, and wires up the list and
 * empty-state views. It then starts GetRegisteredBillers, which posts the device id and app key in
 * the background. onPostExecute reads "status" and "billersList" and appends one two-key map per
 * biller to billerDataList. It then binds a new RegisteredBillerRecyclerviewAdapter over that
 * list. A separate dispatchTouchEvent method drops touches while LogOut() returns 1.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.RegisteredBillerRecyclerviewAdapter;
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

public class BBPSFragment2 extends Fragment {

	/**
	 * Bundle keys that pair newInstance with onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public String macID;
	HelperFunctions helper;
	private ProgressDialog Dialog;

	public String appKey;
	public String url;
	public String message;
	public String errormsg;
	View view;
	LinearLayoutManager linearLayoutManager;
	public RegisteredBillerRecyclerviewAdapter registeredBillerRecyclerviewAdapter;
	TextView tvEmptyMsg;
	private RecyclerView recyclerView;
	/**
	 * Each entry maps "billerId" and "billerName" to the values from one response row.
	 */
	public ArrayList<HashMap<String, String>> billerDataList;
	Context context;

	private String mParam1;
	private String mParam2;

	private String TAG_macID = "macID";
	private String TAG_AppKey = "appKey";

	public static BBPSFragment2 newInstance(String param1, String param2) {
		BBPSFragment2 fragment = new BBPSFragment2();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Needed so the framework can recreate the fragment, with values passed through the arguments
	 * bundle.
	 */
	public BBPSFragment2() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_registered_biller, container,
				false);
		helper = new HelperFunctions(getActivity());
		macID = helper.getUUID();
		// Created each time the view is built, and the task only appends to it.
		billerDataList = new ArrayList<HashMap<String, String>>();

		helper = new HelperFunctions(getActivity());
		macID = helper.getUUID();

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);

		// The endpoint path is appended to the ip string resource.
		url = ip + "/bbps/get_registered_billers/";
		context = getActivity().getApplicationContext();
		// Must exist before execute, because onPreExecute shows it synchronously inside execute.
		Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);

		recyclerView = (RecyclerView) view
				.findViewById(R.id.registeredbillerrecyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				context);
		recyclerView.setLayoutManager(linearLayoutManager);
		tvEmptyMsg = (TextView) view.findViewById(R.id.tvEmptyMsg);
		// Started only after recyclerView and tvEmptyMsg are assigned, and onPostExecute relies on
		// both.
		new GetRegisteredBillers().execute(url, macID, appKey);

		return view;
	}

	/**
	 * This is not an override: it returns false when LogOut() returns 1, otherwise it forwards to
	 * the inflated view.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (helper.LogOut() == 1) {
			return false;
		} else {
			return view.dispatchTouchEvent(ev);
		}
	}

	private class GetRegisteredBillers extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(final String... params) {
			// Uses the application context captured in onCreateView.
			APIRequests apiReq = new APIRequests(context);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
			String responseData = apiReq.postRequest(params[0], listParams);
			// Logs the raw body before returning it to onPostExecute.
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
			Log.e("Url response", result);
			super.onPostExecute(result);
			Dialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				// Only the string "true" counts as success; anything else just shows the
				// empty-state text, with no toast.
				if (status.equals("true")) {
					JSONArray jsonArray = jsonObject
							.getJSONArray("billersList");
					// A non-empty array hides the empty text, and an empty one shows it.
					if (jsonArray.length() > 0) {
						tvEmptyMsg.setVisibility(View.GONE);
					} else {
						tvEmptyMsg.setVisibility(View.VISIBLE);
					}
					// For example, two billers add two maps, each needing both keys; a missing key
					// jumps to the catch with earlier rows kept.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jb = jsonArray.getJSONObject(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("billerId", jb.getString("billerId"));
						hashMap.put("billerName", jb.getString("billerName"));
						billerDataList.add(hashMap);

					}
				} else {
					tvEmptyMsg.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				// A malformed body or missing key shows a generic toast, and any rows already
				// added are still displayed below.
				Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}
			// The adapter is created in every outcome, so the RecyclerView always gets whatever
			// billerDataList holds.
			registeredBillerRecyclerviewAdapter = new RegisteredBillerRecyclerviewAdapter(
					context, billerDataList);
			recyclerView.setAdapter(registeredBillerRecyclerviewAdapter);
		}
	}
}
