/*
 * Fragment that lists the saved beneficiaries. When its view is created, it checks connectivity
 * and starts GetBeneficiaries, which posts the MAC id and app key to ip +
 * "/imps/newGetBeneficiary/". parseJsonResponse appends one map per receiver to listBeneficry, the
 * same list the Beneficiaries adapter was built on, and the adapter is attached once that list is
 * non-empty. Tapping a row opens IMPSNEWFundTrnsfrActivity with that receiver's details as extras.
 * onDestroyView dismisses the task's dialog.
 */
package com.norriria.sarvatra;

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

public class IMPSNEWBeneiciaryList  extends Fragment{
	
	HelperIMPS helperIMPS;
	
	HelperFunctions helpersfn;
	ConnectionDetector cd;
	
	
	
	Beneficiaries adapterBeneficry;
	String msg;
	ListView lvwBeneficry;
	String url;
	String appKey;
	private String regUser;
	Context context;
	
	/**
	 * The adapter holds this same list instance. parseJsonResponse appends to it and returns it,
	 * so the reassignment in onPostExecute keeps the two in step.
	 */
	public ArrayList<HashMap<String, String>> listBeneficry = null;
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	// used for getting jason value from responce
	private static String TAG_RecvrList = "receiver_list";
	private String TAG_Status = "status";
	
	
	@Override
	public View onCreateView(
	        LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_impsbenef, container, false);
		// On ACTION_MOVE this returns false when LogOut() is 1 and true otherwise; every other
		// action is reported as consumed. helpersfn is assigned below, before any touch can
		// arrive.
		v.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_MOVE)
					return helpersfn.LogOut() == 1 ? false : true;
				return true;
			}
		});
		context=getActivity();
		helperIMPS = new HelperIMPS(getActivity().getApplicationContext());
		cd = new ConnectionDetector(getActivity().getApplicationContext());
		helpersfn = new HelperFunctions(getActivity().getApplicationContext());
		regUser=helpersfn.getCustomerName();
		// A fresh empty list is made on each view creation, so receivers from an earlier view are
		// not carried over.
		listBeneficry = new ArrayList<HashMap<String, String>>();
		// The adapter is built on the still-empty list and is set on the ListView only after
		// entries arrive.
		adapterBeneficry = new Beneficiaries(listBeneficry, getActivity().getBaseContext());
		
		lvwBeneficry = (ListView) v.findViewById(R.id.listvwBeneficry);
		
		String ip = getString(R.string.ip);
		appKey=getString(R.string.appKey);
		
		url = ip + "/imps/newGetBeneficiary/";
		
		// padding records the horizontal drag distance from the touch-down point; for example,
		// down at x=100 and moved to x=160 gives 60. Returning false lets the list still scroll
		// and handle item clicks.
		lvwBeneficry.setOnTouchListener(new View.OnTouchListener() {
			private int padding = 0;
			private int initialx = 0;
			private int currentx = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					padding = 0;
					initialx=(int) event.getX();
					currentx=(int) event.getX();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					currentx = (int) event.getX();
					padding = currentx - initialx;
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					currentx = (int) event.getX();
					padding=currentx-initialx;
				}

				return false;
			}
		});
		

		// events of list view
		lvwBeneficry.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("imps2", "In IMPS");
				Intent intentFundTransfer = new Intent(getActivity().getApplicationContext(),IMPSNEWFundTrnsfrActivity.class);
				
				// position indexes the adapter's rows, and five receiver fields are copied into
				// the intent extras under the keys below.
				String recID=adapterBeneficry.getReceiverID(position);
				String AcNo =adapterBeneficry.getReceiverAcNo(position);
				String Name =adapterBeneficry.getReceiverName(position);
				String RecMobileNo=adapterBeneficry.getRecMobileNo(position);
				String BenefIFSC =adapterBeneficry.getRecIFSC(position);
				intentFundTransfer.putExtra("receiverID", recID);
				intentFundTransfer.putExtra("acNo", AcNo);
				intentFundTransfer.putExtra("name", Name);
				intentFundTransfer.putExtra("recmobile", RecMobileNo);
				intentFundTransfer.putExtra("BenefIFSC", BenefIFSC);
				startActivity(intentFundTransfer);
				
			}
		});

		
		// Any exception raised while starting the request is reported under regUser and logged
		// instead of crashing the screen.
		try
		{
			if (cd.isConnectingToInternet()) {
				(getBeneficiaries = new GetBeneficiaries()).execute(url, helperIMPS.getMacID(), appKey);
			} else {
				Toast.makeText(getActivity().getApplicationContext(), R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
			}	
		}
		catch (Exception ex) {
			ErrorReporting.reportError(ex,getClass()
					.getName(), regUser);
			Log.d("err from api call", ex.getMessage());
		}
		return v;
		
		
	}

	/**
	 * Holds the last started task so onDestroyView can reach its dialog; it stays null when there
	 * was no connection.
	 */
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
		 * The dialog is bound to the host activity at the moment the task is constructed.
		 */
		private ProgressDialog Dialog = new ProgressDialog(getActivity(),R.style.CustomDialog);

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
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(2);
			listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
			String responseData = apiReq.postRequest(params[0], listParams);
			
			return responseData;
		}

		@Override
		protected void onPostExecute(final String response) {

			Dialog.dismiss();
			// The dialog is dismissed first. If the fragment has since been detached, the method
			// stops before it uses getActivity() or the views.
			if (getActivity() == null) {
				return;
			}
			

			if (response.startsWith("{") || response.startsWith("[")) {
				Log.d("here", "In post");
				listBeneficry = parseJsonResponse(response);
				
				Log.d("here 2", ""+listBeneficry);
				// An empty list covers a non-true status, an empty receiver array and a parse
				// failure; all of these show the no-beneficiaries toast and leave the adapter
				// unattached.
				if (listBeneficry.size() > 0) {
					Log.d("here", "In post 2");
					lvwBeneficry.setAdapter(adapterBeneficry);
				} else {
					Toast.makeText(getActivity().getApplicationContext(),R.string.sorry_no_beneficiaries,Toast.LENGTH_SHORT).show();
				}
			} else {
				String errormsg= helpersfn.respMessage(response);
				Toast.makeText(getActivity().getApplicationContext(),errormsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// parsing method
	public ArrayList<HashMap<String, String>> parseJsonResponse(String response) {

		try {
			// Status must equal "true" exactly, including case, unlike the case-insensitive check
			// on the add-beneficiary screen.
			JSONObject jsonobject = new JSONObject(response);
			// Checking for SUCCESS TAG
			if (jsonobject.getString(TAG_Status).matches("true")) {
				// Getting array of receivers
				JSONArray jsonArray = jsonobject.getJSONArray(TAG_RecvrList);

				// looping through All jsonObject
				int count = jsonArray.length();
				// A receiver missing any of the five keys throws and ends the loop, but maps added
				// before it remain. For example, with three receivers where the second lacks
				// RecIFSCCode, only the first is kept.
				for (int i = 0; i < count; i++) {

					JSONObject jsonObj = jsonArray.getJSONObject(i);

					// creating new HashMap
					HashMap<String, String> hashMap = new HashMap<String, String>();

					// adding each child node to HashMap key => value
					hashMap.put("name", jsonObj.getString("RecName"));
					hashMap.put("acno", jsonObj.getString("RecAcNo"));
					hashMap.put("receiverID",jsonObj.getString("ReceiverID"));
					hashMap.put("recmobile",jsonObj.getString("RecMobileNo"));
					hashMap.put("BenefIFSC",jsonObj.getString("RecIFSCCode"));
					
					listBeneficry.add(hashMap);
				}
			}
		} catch (JSONException e) {
			// The exception text is kept in msg, and the method still returns whatever entries
			// were added before the failure.
			msg = e.getMessage();
			ErrorReporting.reportError(e,getClass()
					.getName(), regUser);
			e.printStackTrace();
		}
		return listBeneficry;
	}
}
