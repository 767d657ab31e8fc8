/*
 * Shows the biller categories returned by the server in a searchable RecyclerView. onCreateView
 * creates the progress dialog, starts GetBillerCategory, then sets up the RecyclerView, the
 * empty-state text and the SearchView. The task posts the device id and app key, then parses
 * "status", "message" and "categoryList" into BillerCategoryModel objects. It always installs a
 * new AddBillerRecyclerviewAdapter. The query callbacks filter through that adapter once it
 * exists, so searches typed before the response arrives do nothing.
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
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.AddBillerRecyclerviewAdapter;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBPSFragment1 extends Fragment implements
		SearchView.OnQueryTextListener {

	/**
	 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	String macID;

	private ProgressDialog Dialog;
	private List<BillerCategoryModel> CategoryList;

	String appKey;
	String url;

	AddBillerRecyclerviewAdapter addbillerRecyclerviewAdapter;
	String errormsg;
	Context context;
	String message;
	View view;
	TextView tvEmptyMsg;
	private String mParam1;
	private String mParam2;
	HelperFunctions helper;
	RecyclerView recyclerView;

	SearchView searchView;

	private String TAG_macID = "macID";
	private String TAG_AppKey = "appKey";
	private String TAG_Status = "status";
	private String TAG_Message = "message";

	public static BBPSFragment1 newInstance(String param1, String param2) {
		BBPSFragment1 fragment = new BBPSFragment1();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework recreates fragments through this no-argument constructor, so values travel in
	 * the arguments bundle instead.
	 */
	public BBPSFragment1() {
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
		// Inflate the layout for this fragment

		view = inflater.inflate(R.layout.activity_add_biller, container, false);
		helper = new HelperFunctions(getActivity());
		// The device identifier sent as "macID" comes from getUUID.
		macID = helper.getUUID();

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);

		// The endpoint path is appended to the ip string resource.
		url = ip + "/bbps/get_biller_category/";
		context = getActivity().getApplicationContext();
		// The dialog must exist before execute, because onPreExecute runs synchronously inside
		// execute and shows it.
		Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);

		// The views below are assigned before onPostExecute uses them, because that callback is
		// posted to the main thread, which is still running this method.
		new GetBillerCategory().execute(url, macID, appKey);

		recyclerView = (RecyclerView) view
				.findViewById(R.id.billercategoryrecyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				context);
		recyclerView.setLayoutManager(linearLayoutManager);
		tvEmptyMsg = (TextView) view.findViewById(R.id.tvEmptyMsg);

		Toolbar toolbarSearch = (Toolbar) view.findViewById(R.id.toolbarsearch);
		searchView = (SearchView) toolbarSearch.findViewById(R.id.searchView);

		searchView.setOnQueryTextListener(this);
		// A tap expands the search field instead of leaving it iconified.
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchView.setIconified(false);
			}
		});
		return view;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// The adapter is null until the category request completes, so a submit before then is
		// ignored.
		if (addbillerRecyclerviewAdapter != null) {
			addbillerRecyclerviewAdapter.getFilter().filter(s);
		}
		// Returning false lets the SearchView carry on with its default handling.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		if (addbillerRecyclerviewAdapter != null) {
			addbillerRecyclerviewAdapter.getFilter().filter(s);
		}
		return false;
	}

	/**
	 * This is a plain public method, not an override: when LogOut() returns 1 it returns false,
	 * otherwise it forwards the event to the inflated view.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (helper.LogOut() == 1) {
			return false;
		} else {
			return view.dispatchTouchEvent(ev);
		}
	}

	private class GetBillerCategory extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(final String... params) {
			APIRequests apiReq = new APIRequests(context);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
			String responseData = apiReq.postRequest(params[0], listParams);
			// Cleared on each run, though nothing shown here reads it.
			errormsg = "";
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
			// Logs the trimmed response body before parsing.
			Log.e("Url response", result.trim());
			super.onPostExecute(result);
			Dialog.dismiss();
			// A fresh list on each run, so an error status or a failed parse ends with an empty or
			// partly filled list.
			CategoryList = new ArrayList<BillerCategoryModel>();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				message = jsonObject.getString("message");
				// The status is compared as the string "true", so any other value is taken as
				// failure.
				if (status.equals("true")) {
					JSONArray billerArray = jsonObject
							.getJSONArray("categoryList");

					// The empty-state text is hidden only when the array has at least one entry.
					if (billerArray.length() > 0) {
						tvEmptyMsg.setVisibility(View.GONE);
					} else {
						tvEmptyMsg.setVisibility(View.VISIBLE);
					}

					for (int i = 0; i < billerArray.length(); i++) {
						JSONObject billerDetail = billerArray.getJSONObject(i);

						// Each row needs both "CategoryCode" and "CategoryName"; a missing key
						// ends the loop through the catch.
						String CategoryCode = billerDetail
								.getString("CategoryCode");
						String CategoryName = billerDetail
								.getString("CategoryName");

						BillerCategoryModel billerCategoryModel = new BillerCategoryModel(
								CategoryCode, CategoryName);
						CategoryList.add(billerCategoryModel);

					}
				} else {
					tvEmptyMsg.setVisibility(View.VISIBLE);
					// On failure, the server's own message is shown.
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// Shows message as last assigned, which is the response's text only if parsing got
				// that far.
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			// Built in every outcome, so the list always reflects this response and search has a
			// filter source.
			addbillerRecyclerviewAdapter = new AddBillerRecyclerviewAdapter(
					context, CategoryList);
			recyclerView.setAdapter(addbillerRecyclerviewAdapter);
		}
	}
}
