/*
 * Collects the MPIN for a fund transfer and passes it, with the beneficiary details from the
 * launching intent, to the transfer-details screen, then closes itself. A second button asks the
 * server to send the MPIN. ForgotMPIN posts the device MAC ID and app key to the get-mpin endpoint
 * in the background. parseJsonResponse then chooses a success toast, the server's message, or a
 * return to MPIN registration on a 401/403 status. The fields status and errormsg carry the last
 * reply's values between the task and the parser.
 */
package com.norriria.imps;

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
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSFundTransferMPINActivity extends BaseActivity implements
		View.OnClickListener {
	ConnectionDetector cd;
	HelperIMPS helperIMPS;
	JSONObject jsonObject = null;
	HelperFunctions helpersfn;
	private String mode;
	private String regUser;
	String status, errorcode;
	
	private String TAG_Status = "status";
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";

	EditText txtMPIN;
	Button btnMPINSubmit, btnforgotMPIN;
	Context context;
	String url,appKey,errormsg,receiverID,BenefAcNo,BenefName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_impsfund_transfer_mpin);
		context = this;
		btnMPINSubmit = (Button) findViewById(R.id.btn_Submit);
		btnMPINSubmit.setOnClickListener(this);
		
		// mode and the three beneficiary extras are only stored here and copied into the next
		// screen's intent on submit. getExtras() is dereferenced directly, so the launching intent
		// must carry extras.
		mode = getIntent().getStringExtra("mode");
		receiverID =  getIntent().getExtras().getString("receiverID");
		
		BenefAcNo = getIntent().getExtras().getString("acNo");
		BenefName = getIntent().getExtras().getString("name");
		btnforgotMPIN = (Button) findViewById(R.id.btn_forgotMPIN);
		
		btnforgotMPIN.setOnClickListener(this);
		txtMPIN = (EditText) findViewById(R.id.txtMPIN);
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		cd = new ConnectionDetector(getApplicationContext());
		final String ip = getString(R.string.ip);
		appKey  = getString(R.string.appKey);
		// Base path for IMPS calls; the MPIN request appends "get-mpin/", giving ip +
		// "/imps/get-mpin/".
		url = ip+"/imps/";
  
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
			// When LogOut() returns 1 the touch is consumed without dispatching, so no view on
			// this screen reacts to it. Any other value passes the event on normally.
			if (helpersfn.LogOut() == 1)
			return false;
			return super.dispatchTouchEvent(ev);
		}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Submit: {
			String MPIN = txtMPIN.getText().toString();
			// Only the trimmed text is checked for emptiness, but the untrimmed input is what is
			// sent on, so " 1234" goes forward with its leading space.
			if (MPIN.trim().isEmpty()) {
				Toast.makeText(IMPSFundTransferMPINActivity.this,
						R.string.mpin_should_not_empty, 
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intentToImps = new Intent(IMPSFundTransferMPINActivity.this,
						IMPSFundTrnsfrActivity.class);
				intentToImps.putExtra("receiverID", receiverID);
				intentToImps.putExtra("acNo", BenefAcNo);
				intentToImps.putExtra("name", BenefName);
				// The MPIN is not checked here; it travels to the next screen as an intent extra,
				// and the payment request there sends it.
				intentToImps.putExtra("mpin",MPIN);
				
				intentToImps.putExtra("mode", mode);
				startActivity(intentToImps);
				// finish() removes this screen from the back stack, so Back from the transfer
				// screen does not return to MPIN entry.
				finish();
				
			}
			break;
			}
		case R.id.btn_forgotMPIN:
			{
				
				if (cd.isConnectingToInternet()) {
					// Parameter order matters: doInBackground reads index 0 as the URL, 1 as the
					// MAC ID and 2 as the app key.
					new ForgotMPIN().execute(new String[] {url + "get-mpin/",
							helperIMPS.getMacID(),
							appKey
						});
				} else {
					Toast.makeText(
							this,
							R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	public class ForgotMPIN extends AsyncTask<String, Void, String> 
	{
		private ProgressDialog Dialog = new ProgressDialog(
				IMPSFundTransferMPINActivity.this, R.style.CustomDialog);
		
		@Override
		protected void onPreExecute() {
 			Dialog.setMessage(getString(R.string.sending_mpin));
			// The dialog is not cancelable, so the user cannot dismiss it and touch the screen
			// while the request runs.
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
		
			APIRequests apiReq = new APIRequests(context); 
			List<NameValuePair> listParams = new ArrayList<>(3);
			listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));  
			
			String responseData = apiReq.postRequest(params[0], listParams);
			// errormsg is cleared for each request; parseJsonResponse fills it from the reply's
			// message key.
			errormsg = "";
			Log.d("respotp",responseData);
			return responseData;
		}
		
		@Override
		protected void onPostExecute(String response) {
			Dialog.dismiss();
			Log.d("otp send or resend", response);
			// Only replies beginning with "{" or "[" are treated as JSON; anything else goes to
			// respMessage for a display text. A reply starting with "[" still reaches new
			// JSONObject, which throws, so the parser returns false.
			if (response.startsWith("{") || response.startsWith("["))
			{
				
				if (parseJsonResponse(response))
				{
					Toast.makeText(IMPSFundTransferMPINActivity.this,R.string.mpin_sent_succesfull,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(IMPSFundTransferMPINActivity.this,errormsg,Toast.LENGTH_LONG).show();
				}
			} else {
				errormsg = helpersfn.respMessage(response);
				Toast.makeText(IMPSFundTransferMPINActivity.this,errormsg,Toast.LENGTH_SHORT).show();
			}
	
		}
	}
	/**
	 * Returns true only when the status key, trimmed, equals "true" ignoring case: " TRUE " gives
	 * true, while "false" or "403" give false. Both status and message are required, so a missing
	 * key throws and leaves flag false. matches() below must fit the whole string, so only exactly
	 * "403" or "401" count, not " 403".
	 */
	public boolean parseJsonResponse(String response) 
	{
		boolean flag = false;
 		try {
			 
			jsonObject = new JSONObject(response);
			status = jsonObject.getString(TAG_Status);
			errormsg = jsonObject.getString(TAG_Message);
  			if (status.trim().equalsIgnoreCase("true")) {
				flag = true;
 			}

		} catch (JSONException e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
  			// After a failure, status is read again from the parsed object, so a 401/403 is still
  			// caught when only the message key was missing.
  			try {
 				if (jsonObject != null)
 					status = jsonObject.getString(TAG_Status);

			} catch (JSONException e1) {
				ErrorReporting.reportError(e, getClass().getName(), regUser);
  				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		// A 401 or 403 status, from a complete reply or one read before a later key failed,
		// sends the user back to MPIN registration and closes this screen.
		if (status != null && (status.matches("403")||status.matches("401"))) 
		{
			Toast.makeText(IMPSFundTransferMPINActivity.this, R.string.token_authentication_failed,
					Toast.LENGTH_SHORT).show();
			Intent intentTomnpin = new Intent(IMPSFundTransferMPINActivity.this,
					Reg_mPinActivity.class);
			startActivity(intentTomnpin);
			finish();
		} 
		return flag;
	}
}
