/*
 * Loads the signed-in customer's recent activity from the server and shows it in a list. onCreate
 * builds the request URL from string resources, checks connectivity and starts
 * getRecentActivityDetails with the URL, device id and app key. That task posts the id and key off
 * the main thread, then passes the raw response to bindRecentInfo. bindRecentInfo turns each JSON
 * row into a Recent object and binds the rows to the list view through RecentActivityAdapter.
 * Touch input is swallowed while HelperFunctions.LogOut() returns 1.
 */
package com.norriria.bankpassbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.norriria.adapters.RecentActivityAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.Recent;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecentActivity extends BaseActivity {

	ListView lvwRecentActivity;

	JSONObject respJsonObject;
	JSONArray sumaryListJson;
	ConnectionDetector cd;
	RecentActivityAdapter recentAdapter;
	ArrayList<Recent> listRecent;
	String appKey;
	HelperFunctions helpersfn;
	/**
	 * Stays empty until onCreate appends "/passbook/recent/" to the ip string resource.
	 */
	String url = "";

	HelperIMPS helperIMPS;
	Context context;

	private String regUser;

	/**
	 * Form field name sent in the request, which differs from the "macID" key read from each
	 * response row.
	 */
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";

	private String TAG_ArrayName = "recentList";

	private String TAG_ActivityName = "ActivityName";
	private String TAG_TerminalId = "macID";
	private String TAG_Time = "ReqDateTime";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent);
		context = this;
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		cd = new ConnectionDetector(this.getApplicationContext());
		String ip = getString(R.string.ip);
		url = ip + "/passbook/recent/";
		appKey = getString(R.string.appKey);
		helperIMPS = new HelperIMPS(getApplicationContext());
		listRecent = new ArrayList<Recent>();
		lvwRecentActivity = (ListView) findViewById(R.id.listvwrecent);

		// With no connection no request is made, so the list stays empty and only a toast is
		// shown.
		if (cd.isConnectingToInternet()) {
			// doInBackground reads these by index (0 URL, 1 id, 2 key), so this order must stay in
			// step with it.
			new getRecentActivityDetails()
					.execute(url, helperIMPS.getMacID(), appKey);
		} else {
			Toast.makeText(
					this,
					R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without calling super means no view in the activity receives the event.
		if (helpersfn.LogOut() == 1) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Runs on the main thread from onPostExecute. Any parse error or missing key jumps to the
	 * catch before setAdapter, so the list is left unbound.
	 */
	public void bindRecentInfo(String recentActivityList) {
		try {

			respJsonObject = new JSONObject(recentActivityList);
			sumaryListJson = respJsonObject.getJSONArray(TAG_ArrayName);

			int rowCount = sumaryListJson.length();
			// A "recentList" array of 3 objects adds 3 Recent rows, each of which needs all three
			// keys present.
			for (int i = 0; i < rowCount; i++) {
				JSONObject sumaryJsonObj = sumaryListJson.getJSONObject(i);

				Recent singleDetails = new Recent();
				singleDetails.setActivityName(sumaryJsonObj
						.getString(TAG_ActivityName));
				singleDetails.setTerminalID(sumaryJsonObj
						.getString(TAG_TerminalId));
				singleDetails.setVisitedTime(sumaryJsonObj.getString(TAG_Time));

				// Rows are appended to the list created in onCreate.
				listRecent.add(singleDetails);
			}
			// The adapter also receives the device id from HelperIMPS.
			recentAdapter = new RecentActivityAdapter(listRecent, this,
					helperIMPS.getMacID());
			// Binding the adapter to list view
			lvwRecentActivity.setAdapter(recentAdapter);
		} catch (Exception ex) {
			// The error is reported with this class name and the customer name read in onCreate.
			ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
			Log.d("error RecentActivity", ex.getMessage());
		}

	}

	private class getRecentActivityDetails extends
			AsyncTask<String, String, String> {

		/**
		 * Created with the activity as its window context when the task object is constructed.
		 */
		private ProgressDialog prgDialog = new ProgressDialog(
				RecentActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog.setMessage(getString(R.string.loading));
			// Not cancelable, so the user cannot dismiss it while the request runs.
			prgDialog.setCancelable(false);
			prgDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(context);
			// The capacity of 2 matches the two form fields added below.
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(2);
			listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
			// Runs on the background thread, and the response body is handed unchanged to
			// onPostExecute.
			String responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The rows are bound before the dialog is removed.
			bindRecentInfo(result);
			prgDialog.dismiss();
		}
	}
}
