/*
 * Fragment that fetches and lists the saved IMPS beneficiaries for a given mode. newInstance
 * stores the mode in the arguments, and onCreate reads it back. onCreateView builds the helpers
 * and an adapter over listBeneficry, then starts GetBeneficiaries, which posts the MAC ID, app key
 * and mode to the receiver list endpoint. The task appends the parsed rows to that same list and
 * attaches the adapter. Tapping a row opens IMPSFundTransferMPINActivity for that receiver.
 * onDestroyView dismisses the task's dialog.
 */
package com.norriria.imps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norriria.adapters.Beneficiaries;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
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

public class IMPSBeneiciaryList extends Fragment {
	ConnectionDetector cd;
	ListView lvwBeneficry;
	public ArrayList<HashMap<String, String>> listBeneficry = null;
	public View.OnTouchListener gestureListener;
	String appKey;
	Beneficiaries adapterBeneficry;
	private static String TAG_RecvrList = "receiver_list";
	private String TAG_RcvrID = "receiver_id";
	private String TAG_RcvrName = "receiver_name";
	private String TAG_RcvrAcNo = "receiver_accno";
	String url;
	String msg;
	/**
	 * This stays empty until onCreate replaces it with the "mode" argument, which is sent as
	 * mode_type and forwarded to the transfer screen.
	 */
	String mode="";
	Context context;
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	private String TAG_Status = "status";
	HelperFunctions helpersfn;
	HelperIMPS helperIMPS;
	/**
	 * The mode goes into the argument bundle, which the framework keeps when it recreates the
	 * fragment, so onCreate reads it from there.
	 */
	public static final IMPSBeneiciaryList newInstance(String mode){
		IMPSBeneiciaryList fragment=new IMPSBeneiciaryList();
		Bundle bundle=new Bundle(1);
		bundle.putString("mode",mode);
		fragment.setArguments(bundle);
		return  fragment;
	}
	@Override
	public void onCreate( Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mode=getArguments().getString("mode");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = inflater.inflate(R.layout.activity_impsbenef, container, false);
		try {
			// On the root view, a drag is left unconsumed when LogOut() returns 1. Every other
			// event, and every drag otherwise, is consumed.
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					final int action = ev.getAction();
					switch (action) {
						case MotionEvent.ACTION_MOVE:
							return helpersfn.LogOut() != 1;
					}
					return true;
				}
			});
			helperIMPS = new HelperIMPS(getActivity().getApplicationContext());
			cd = new ConnectionDetector(getActivity().getApplicationContext());
			helpersfn = new HelperFunctions(getActivity().getApplicationContext());
			listBeneficry = new ArrayList<>();
			// The adapter holds the same list object that parseJsonResponse appends to, so rows
			// appear without handing the adapter a new list.
			adapterBeneficry = new Beneficiaries(listBeneficry, getActivity().getBaseContext());
			lvwBeneficry = (ListView) v.findViewById(R.id.listvwBeneficry);
			String ip = getString(R.string.ip);
			appKey = getString(R.string.appKey);
			url = ip + "/imps/receiverList/";
			// The row position indexes the adapter's data, whose getters supply the receiver ID,
			// account number and name. These are sent with the mode to the transfer screen.
			lvwBeneficry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Log.d("imps2","In IMPS");
					Intent intentFundTransfer = new Intent(getActivity().getApplicationContext(), IMPSFundTransferMPINActivity.class);
					String recID = adapterBeneficry.getReceiverID(position);
					String AcNo = adapterBeneficry.getReceiverAcNo(position);
					String Name = adapterBeneficry.getReceiverName(position);
					intentFundTransfer.putExtra("receiverID", recID);
					intentFundTransfer.putExtra("acNo", AcNo);
					intentFundTransfer.putExtra("name", Name);
					intentFundTransfer.putExtra("mode",mode);
					startActivity(intentFundTransfer);
				}
			});
			try {
				// The task is kept in getBeneficiaries so onDestroyView can reach its dialog. When
				// offline, only a toast is shown and the list stays empty.
				if (cd.isConnectingToInternet())
					(getBeneficiaries = new GetBeneficiaries()).execute(new String[]{
							url,
							helperIMPS.getMacID(),
							appKey,
							mode
					}
					);
				else
					Toast.makeText(getActivity().getApplicationContext(), R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();

			}catch (Exception e){
				// Errors from starting the request are only logged, so the view is still built and
				// returned.
				Log.d("err from api call",e.getMessage());
			}
			// tracks the horizontal drag distance on the list
			lvwBeneficry.setOnTouchListener(new View.OnTouchListener() {
				private int padding = 0;
				private int initialx = 0;
				private int currentx = 0;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						padding = 0;
						initialx = (int) event.getX();
						currentx = (int) event.getX();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
						padding = currentx - initialx;
					}
					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						currentx = (int) event.getX();
						padding = currentx - initialx;
					}
					// Returning false leaves the event to the ListView, so scrolling and row
					// clicks still work.
					return false;
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("Error in IMPSBeneficiaryList details",e.getMessage());
		}
		return v;
	}

	GetBeneficiaries getBeneficiaries;

	@Override
	public void onDestroyView() {
		// The progress dialog goes with the screen, so that a reply coming later does not dismiss
		// a dialog whose window is gone.
		if (getBeneficiaries != null) {
			getBeneficiaries.Dialog.dismiss();
		}
		super.onDestroyView();
	}

	public class GetBeneficiaries extends AsyncTask<String, Void, String> {
		/**
		 * The dialog is bound to the activity attached when the task object is constructed.
		 */
		private ProgressDialog Dialog = new ProgressDialog(getActivity(), R.style.CustomDialog);
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(context);
			// The params order is 0 url, 1 MAC ID, 2 app key and 3 mode, matching the array built
			// in onCreateView.
			List<NameValuePair> nameValuePairs = new ArrayList<>(2);
			nameValuePairs.add(new BasicNameValuePair(TAG_macID,params[1]));
			nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[2]));
			nameValuePairs.add(new BasicNameValuePair("mode_type", params[3]));
			String responseData = apiReq.postRequest(params[0], nameValuePairs);
			return responseData;
		}
		@Override
		protected void onPostExecute(String response) {
			Dialog.dismiss();
			// The dialog is dismissed first, and the method returns if the fragment is detached,
			// since the toasts below need the activity.
			if (getActivity() == null) {
				return;
			}
			Log.e("benef response!!!!",response);
			if (response.startsWith("{") || response.startsWith("[")) {
				listBeneficry = parseJsonResponse(response);
				// The adapter is attached only when rows exist. An empty list, including after a
				// session expiry or parse failure, gives the no-beneficiaries toast.
				if (listBeneficry.size() > 0) {
					lvwBeneficry.setAdapter(adapterBeneficry);
				} else {
					Toast.makeText(getActivity().getApplicationContext(), R.string.sorry_no_beneficiaries, Toast.LENGTH_SHORT).show();
				}
			} else {
				String errormsg = helpersfn.respMessage(response);
				Toast.makeText(getActivity().getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	public ArrayList<HashMap<String, String>> parseJsonResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString(TAG_Status);
			// This check is case-sensitive: only the exact string "true" counts as success.
			if (status.matches("true")) {
				JSONArray jsonArray = jsonObject.getJSONArray(TAG_RecvrList);
				// Each entry needs receiver_name, receiver_accno, receiver_id and receiver_bank,
				// or the JSONException ends the loop and keeps the entries added so far. For
				// example, an entry with receiver_name "A", receiver_accno "123", receiver_id "7"
				// and receiver_bank "X" becomes a map with name A, acno 123, receiverID 7 and
				// receiver_bank X.
				for (int i = 0, count = jsonArray.length(); i < count; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("name", jsonObj.getString(TAG_RcvrName));
					hashMap.put("acno", jsonObj.getString(TAG_RcvrAcNo));
					hashMap.put("receiverID", jsonObj.getString(TAG_RcvrID));
					hashMap.put("receiver_bank", jsonObj.getString("receiver_bank"));
					listBeneficry.add(hashMap);
				}
			} else if (status.matches("403") || status.matches("401")) {
				Toast.makeText(getActivity(), R.string.session_timed_out_please_re_login, Toast.LENGTH_SHORT).show();
				Intent intentTomnpin = new Intent(getActivity(), Reg_mPinActivity.class);
				startActivity(intentTomnpin);
				getActivity().finish();
			}
		} catch (JSONException e) {
			// The exception text is kept in msg and also passed as the third argument to
			// reportError.
			msg = e.getMessage();
			ErrorReporting.reportError(e, getClass().getName(), e.getMessage());
			e.printStackTrace();
		}
		// The field itself is returned, so the assignment in onPostExecute keeps the same object
		// the adapter holds.
		return listBeneficry;
	}
}
