/*
 * Fetches the user's cheque-book requests from the server and shows them in a list. onCreateView
 * keeps the application context and creates the progress dialog. onViewCreated runs after it: it
 * builds the request URL and starts GetMyRequest when a connection is available, and otherwise
 * finishes the host activity. The task turns each JSON entry into a four-key map for
 * MyRequestsAdapter and sends the user to mPIN entry when the server reports status 401 or 403.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ChequeBookRequestFragment extends Fragment {
	private ProgressDialog Dialog;
	String url, appKey;
	Context context;
	ConnectionDetector cd;
	ArrayList<HashMap<String, String>> adapter_List_Requests;
	MyRequestsAdapter objlist;
	ListView listview;
	HelperFunctions helperFn,helper;
	private String regUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cheque_book_issue_fragment_layout, container, false);
		context = getActivity().getApplicationContext();
		// The dialog must exist before onViewCreated starts the task, because onPreExecute shows
		// it.
		Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		this.helper = new HelperFunctions(this.context);
		this.url = ip+"/accounts/cb-request/";
		this.helperFn = new HelperFunctions(this.context);
		this.regUser = helperFn.getCustomerName();

		this.cd = new ConnectionDetector(getActivity().getApplicationContext());

		if(this.cd.isConnectingToInternet()) {

			// The task receives the URL, the device UUID and the app key, in that order.
			new GetMyRequest().execute(url, helper.getUUID(), appKey);
		}
		else
		{
			Toast.makeText(getActivity(), R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}

	public class GetMyRequest extends AsyncTask<String, Void, String> {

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
			Log.e("doInBackground ", "doInBackground");

			// APIGetReq takes the URL, the app key and then the UUID, which are params 0, 2 and 1.
			String responseData = apiReq.APIGetReq(params[0], params[2], params[1]);

			return responseData;

		}

		@Override
		protected void onPostExecute(String result) {

			// "failed" is the starting value, so a non-JSON reply shows only the generic toast and
			// not the final error toast.
			String status = "failed";

			Log.e("post exe chequebook", "" + result);
			// Only a body starting with "{" or "[" is parsed. A "[" body fails the JSONObject
			// parse and ends in the JSONException branch.
			if (result.startsWith("{") || result.startsWith("[")) {

				try {
					JSONObject jsonobject = new JSONObject(result);
					status = jsonobject.getString("status");

					if (status.equalsIgnoreCase("True")) {
						adapter_List_Requests = new ArrayList<HashMap<String, String>>();

						try {

							// Entries come from "requestDetails". Each needs AccID, status, refId
							// and createdDate, or getString throws.
							JSONArray jArrayRes = new JSONArray(jsonobject.getString("requestDetails"));

							if (jArrayRes.length() > 0) {

								for (int i = 0; i < jArrayRes.length(); i++) {

									JSONObject currentrow = jArrayRes.getJSONObject(i);
									// The account ID is stored under the "request" key, so the
									// shared adapter shows it where the account-opening list shows
									// the product scheme.
									String request = currentrow.getString("AccID");
									String requeststatus = currentrow.getString("status");
									String refid = currentrow.getString("refId");
									String createdDate = currentrow.getString("createdDate");

									HashMap<String, String> item = new HashMap<String, String>();

									// Put each item in Map

									item.put("request", request);
									item.put("status", requeststatus);
									item.put("refid", refid);
									item.put("createdDate", createdDate);

									adapter_List_Requests.add(item);

								}

							}

						} catch (Exception e) {
							// A bad entry stops the loop, but the adapter is still set with the
							// rows parsed before it.
							ErrorReporting.reportError(e, getClass().getName(), regUser);
							Log.e(e.getClass().getName(), e.getMessage());
						}

						objlist = new MyRequestsAdapter(context, adapter_List_Requests);
						// The task can outlive the fragment's attachment, and the null check then
						// skips the list update. The list view is looked up through the activity.
						if (getActivity() != null) {
							listview = (ListView) getActivity().findViewById(R.id.listViewChequeBook);
							listview.setAdapter(objlist);
						}

					} else if (status.matches("403") || status.matches("401")) {
						Toast.makeText(context, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
						if (getActivity() != null) {
							Intent intentTomnpin = new Intent(context, Reg_mPinActivity.class);
							startActivity(intentTomnpin);
							getActivity().finish();
						}
					}
				} catch (JSONException e) {
					ErrorReporting.reportError(e, getClass().getName(), regUser);
					// "false" makes the error toast show after the dialog closes. A server status
					// of "False" has the same effect, because the final check ignores case.
					status = "false";
					e.printStackTrace();
				}

			} else {

				Toast.makeText(context, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
			}

			// The dialog is dismissed on every path that reaches here, whether the reply was
			// parsed or not.
			Dialog.dismiss();
			if (status.equalsIgnoreCase("false")) {
				Toast.makeText(context, R.string.error_occured_while_getting_request_details, Toast.LENGTH_SHORT).show();
			}

		}

	}

}
