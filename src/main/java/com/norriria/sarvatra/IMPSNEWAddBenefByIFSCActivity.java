/*
 * Collects a beneficiary's mobile number, IFSC, name and account number, then checks them with
 * HelperIMPS.validate and checks connectivity with ConnectionDetector. It then starts
 * AddBeneficiary, which posts the values with the device MAC id and app key to ip +
 * "/imps/newAddBeneficiary/" on a background thread. parseJsonResponse fills the shared status and
 * respMsg fields, and onPostExecute reads them to show a toast. On success it also opens
 * IMPSNEWActivity.
 */
package com.norriria.sarvatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSNEWAddBenefByIFSCActivity extends BaseActivity implements View.OnClickListener {

	
	
	HelperIMPS helperIMPS;
	ConnectionDetector cd;
	EditText txtbenefMobile;
	EditText txtbenefName;
	EditText txtbenefIFSC;
	EditText txtbenefAcNo;
	
	String url;
	String appKey;
	
	Context context;
	
	JSONObject jsonObject = null;
	
	String senderID;
	/**
	 * These are written by parseJsonResponse and read straight after by onPostExecute on the main
	 * thread.
	 */
	String status,errorcode,respMsg;
	Button btnSubmit;
	Button btnCancel;
	HelperFunctions helpersfn;
	
	// JSON tags
	private String TAG_macID = "mac_id";
	private String TAG_AppKey="appKey";
	private String TAG_RcvrName = "receiver_name";
	private String TAG_RcvrMobile = "receiver_mobile";
	private String TAG_Ifsc = "receiver_IFSC_code";
	private String TAG_RcvrAccnt = "receiver_accountno";
	private String TAG_Status = "status";
	private String TAG_Message = "message";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impsadd_benef_by_ifsc);
		context=this;
		btnSubmit=(Button)findViewById(R.id.btn_ifsubmit);
		btnSubmit.setOnClickListener(this);
		
		btnCancel=(Button)findViewById(R.id.btn_ifcancel);
		btnCancel.setOnClickListener(this);
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(IMPSNEWAddBenefByIFSCActivity.this);
		
		cd = new ConnectionDetector(this);
		
		
		txtbenefMobile = (EditText) findViewById(R.id.txtrcvrmobno);
		txtbenefIFSC = (EditText) findViewById(R.id.txtrcvrifsc);
		txtbenefName = (EditText) findViewById(R.id.txtrcvrname);
		txtbenefAcNo = (EditText) findViewById(R.id.txtrcvracno);
		
		
		
		String ip = getString(R.string.ip);
		appKey=getString(R.string.appKey);
		
		// The endpoint is the ip string resource with the add-beneficiary path appended.
		url = ip+"/imps/newAddBeneficiary/";
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		if(helpersfn.LogOut()==1)
		{
			return false;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()) {
		case R.id.btn_ifcancel:
			finish();

			break;
		case R.id.btn_ifsubmit:
			
			String rMobile=txtbenefMobile.getText().toString().trim();
			// The IFSC is upper-cased, so an entry typed as lower case is validated and sent in
			// upper case.
			String rIFSC=txtbenefIFSC.getText().toString().trim().toUpperCase();
			String rName=txtbenefName.getText().toString().trim();
			String rAcNo=txtbenefAcNo.getText().toString().trim();
			Log.d("button click", "here");
			if (helperIMPS.validate(rMobile,rIFSC,rName,rAcNo)) {
				Log.d("submit if1", "here");
				if (cd.isConnectingToInternet()) {
					Log.d("submit if2", "here");
					// doInBackground reads params by index: 0 is the url, 1 the MAC id, 2 the
					// name, 3 the mobile, 4 the IFSC, 5 the account number and 6 the app key. This
					// order must match those reads, and it differs from the order in which the
					// fields are read above.
					new AddBeneficiary().execute(url, helperIMPS.getMacID(), rName, rMobile, rIFSC, rAcNo,appKey);
				} else {
					Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, R.string.required_all_fields,Toast.LENGTH_SHORT).show();
			}
			
			

			break;

		default:
			break;
		}
		
	}
	
	public class AddBeneficiary extends AsyncTask<String, Void, String> {
		/**
		 * The dialog cannot be cancelled, so the screen stays blocked from onPreExecute until
		 * onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(IMPSNEWAddBenefByIFSCActivity.this,R.style.CustomDialog);
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.d("do in background", "here");
			APIRequests apiReq = new APIRequests(context);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(6);
			listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
			listParams.add(new BasicNameValuePair(TAG_RcvrName, params[2]));
			listParams.add(new BasicNameValuePair(TAG_RcvrMobile, params[3]));
			listParams.add(new BasicNameValuePair(TAG_Ifsc, params[4]));
			listParams.add(new BasicNameValuePair(TAG_RcvrAccnt, params[5]));
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[6]));


			// The raw reply string is returned as-is and handed to onPostExecute on the main
			// thread.
			String responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}
		
		@Override
		protected void onPostExecute(final String result) {
			Log.d("post execute", "here");
			Dialog.dismiss();
			
			// Only a reply starting with { or [ is parsed as JSON; any other text goes to
			// respMessage, which turns it into a message for the user.
			if (result.startsWith("{") || result.startsWith("[")) {
				Log.d("post execute 2", "here");
				// On success the server message is shown and IMPSNEWActivity is started, while
				// this screen is left on the stack.
				if (parseJsonResponse(result)) {
					Log.d("post execute 4", ""+respMsg);
					Toast.makeText(IMPSNEWAddBenefByIFSCActivity.this,respMsg, Toast.LENGTH_SHORT).show();
					Intent intentToImps = new Intent(IMPSNEWAddBenefByIFSCActivity.this,IMPSNEWActivity.class);
					startActivity(intentToImps);
				} else {
					Toast.makeText(IMPSNEWAddBenefByIFSCActivity.this,respMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				String errormsg = helpersfn.respMessage(result);
				
				Toast.makeText(IMPSNEWAddBenefByIFSCActivity.this,errormsg, Toast.LENGTH_SHORT).show();
			}
		}
		public boolean parseJsonResponse(String response) {
			boolean flag = false;

			try {
				jsonObject = new JSONObject(response);
				// Status is compared ignoring case, so both "true" and "TRUE" give success.
				status = jsonObject.getString(TAG_Status);
				Log.d("post execute 3", "here"+status);
				if (status.equalsIgnoreCase("true")) {
					flag = true;
				}
				// The message is read whatever the status is. If a reply has status true but no
				// message key, it still returns true, and respMsg then holds the exception text.
				respMsg=jsonObject.getString(TAG_Message);
				// matches with plain digits needs the whole string to equal "403" or "401". Either
				// value replaces the server message.
				if(status.matches("403")||status.matches("401"))
				{
					respMsg="Token Authentication Failed";
				}

			} catch (JSONException e) {
				ErrorReporting.reportError(e, getClass()
						.getName(), helpersfn.getCustomerName());
				// status can be null when the reply has no status key, so it is checked before
				// matching.
				if(status != null && (status.matches("403")||status.matches("401")))
				{
					respMsg="Token Authentication Failed";
				}else{
				respMsg = e.getMessage();
				}
				e.printStackTrace();
			}
			return flag;
		}
	}

}
