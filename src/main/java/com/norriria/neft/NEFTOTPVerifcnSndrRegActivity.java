/*
 * Verifies the OTP sent during sender registration and lets the user ask for a new one after a
 * minute. onClick sets resendORotp to choose between verify and resend, then starts
 * OTPVerification with the endpoint URL followed by positional values. doInBackground posts those
 * values as form fields, and onPostExecute interprets the reply through parseJsonResponse. A
 * verified OTP opens NEFTActivity with the same mode and closes this screen; a successful resend
 * hides the resend button. These requests carry no mode_type field.
 */
package com.norriria.neft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NEFTOTPVerifcnSndrRegActivity extends BaseActivity implements View.OnClickListener {

	EditText txtOTP;
	Button btnOTPSubmit, btnOTPResend;
	ConnectionDetector cd;
	String url, status, senderID, otpRefNo;
	SimpleDateFormat dateformat;
	Calendar c;
	String timeStart, timeEnd;
	Date d1=null, d2=null;
	HelperIMPS helperIMPS;
	HelperFunctions helpersfn;
	/**
	 * Selects the action of the running task: 1 resend, 2 verify, 0 before any click. The task
	 * reads this field instead of a parameter, so onClick sets it before execute.
	 */
	int resendORotp = 0;
	JSONObject jsonObject = null;
	private String TAG_Status = "status", TAG_macID = "mac_id", TAG_AppKey = "appKey" ,TAG_OTP = "otp",TAG_SndrID="senderid";
	String appKey, errormsg;
	private String regUser, mode;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neftotpverifcn);
		context = this;
		btnOTPSubmit = (Button) findViewById(R.id.btn_otpSubmit);
		btnOTPSubmit.setOnClickListener(this);

		btnOTPResend = (Button) findViewById(R.id.btn_otprsnd);
		btnOTPResend.setOnClickListener(this);
		txtOTP = (EditText) findViewById(R.id.txtOTP);
		
		// Sender id and OTP reference come from the registration step's intent and are sent
		// unchanged in every request from this screen.
		senderID = getIntent().getExtras().getString(TAG_SndrID);
		otpRefNo = getIntent().getExtras().getString("otpRefNo");

		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		cd = new ConnectionDetector(getApplicationContext());
		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();
		// This is the reference time for the one-minute resend throttle; it is never refreshed
		// after onCreate.
		timeStart = dateformat.format(c.getTime());
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/";
		mode = getIntent().getStringExtra("mode");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_otpSubmit:
			resendORotp = 2;
			String OTP = txtOTP.getText().toString();
			if (OTP.trim().isEmpty()) {
				Toast.makeText(this, R.string.otp_should_not_empty, Toast.LENGTH_SHORT).show();
			} else {
				if (cd.isConnectingToInternet()) {
					
					// The order is url, mac id, app key, OTP, sender id, OTP reference;
					// doInBackground reads indexes 1 to 5 in that same order.
					new OTPVerification().execute(url + "senderVerification/", helperIMPS.getMacID(),appKey, 
							 		OTP, senderID,otpRefNo);
				} else {
					Toast.makeText(
							this,
							R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
				}

			}
			break;

		case R.id.btn_otprsnd:
			resendORotp = 1;
			c = Calendar.getInstance();
			timeEnd = dateformat.format(c.getTime());
			try {
				d1 = dateformat.parse(timeStart);
				d2 = dateformat.parse(timeEnd);
			} catch (ParseException e) {
				ErrorReporting.reportError(e, this.getClass().getName(), regUser);
				e.printStackTrace();
			}
			long diff = d2.getTime() - d1.getTime();
			// Resend is refused until at least one whole minute has passed since onCreate. For
			// example, 59 s gives 59000 / 60000 = 0 and a wait message, while 61 s gives 1 and the
			// request is sent.
			long diffMinutes = diff / (60 * 1000) % 60;
			if (diffMinutes <= 0) {
				Toast.makeText(this, R.string.please_try_after_one_minute,Toast.LENGTH_SHORT).show();
			} else {
				if (cd.isConnectingToInternet()) {
					// Resend carries only mac id, app key and sender id, at indexes 1 to 3.
					new OTPVerification().execute(url + "reSenderVerification/", helperIMPS.getMacID(),
							appKey, senderID);
				} else {
					Toast.makeText(
							this,
					        R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}

	}

	public class OTPVerification extends AsyncTask<String, Void, String> {

		private ProgressDialog Dialog = new ProgressDialog(
				NEFTOTPVerifcnSndrRegActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getResources().getString(R.string.verifying_otp));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(context);
			
			// Returned as is when resendORotp is neither 1 nor 2, and then goes to respMessage
			// because it is not JSON.
			String responseData = "false";
			
			if(resendORotp == 1){
				List<NameValuePair> listParams = new ArrayList<NameValuePair>(3);
				listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
				listParams.add(new BasicNameValuePair(TAG_AppKey, params[2]));
				listParams.add(new BasicNameValuePair(TAG_SndrID, params[3]));
				
				responseData = apiReq.postRequest(params[0], listParams);
							
				// Preset so that a false or unrecognised status shows a message naming which
				// action failed.
				errormsg = "Resend OTP failed";
		
		
		}else if(resendORotp == 2){
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(4);
			listParams.add(new BasicNameValuePair("mac_id", params[1]));
			listParams.add(new BasicNameValuePair("appKey", params[2]));
			listParams.add(new BasicNameValuePair(TAG_OTP, params[3]));
			listParams.add(new BasicNameValuePair(TAG_SndrID, params[4]));
			listParams.add(new BasicNameValuePair("otpRefNo", params[5]));
		
			responseData = apiReq.postRequest(params[0], listParams);
			errormsg = "OTP verification failed";
			}
			Log.d("respotp", responseData);
		return responseData;
		}

		@Override
		protected void onPostExecute(String response) {

			Dialog.dismiss();
			Log.d("otp send or resend", response);
			// Non-JSON replies, including the "false" default, are turned into text by respMessage
			// instead of being parsed.
			if (response.startsWith("{") || response.startsWith("[")) {
				if (parseJsonResponse(response)) {

					if (resendORotp == 2) {
						Toast.makeText(NEFTOTPVerifcnSndrRegActivity.this, R.string.sender_registration_succesfully_completed, Toast.LENGTH_SHORT)
								.show();
						Intent intentToImps = new Intent(
								NEFTOTPVerifcnSndrRegActivity.this,
								NEFTActivity.class);
						intentToImps.putExtra("mode", mode);
						startActivity(intentToImps);
						finish();

					} else if (resendORotp == 1) {

						btnOTPResend.setVisibility(View.GONE);

					}

				} else {
					// Prompt an error message
					Toast.makeText(NEFTOTPVerifcnSndrRegActivity.this, errormsg, Toast.LENGTH_LONG).show();
				}
			}else {
				errormsg = helpersfn.respMessage(response);
				Toast.makeText(NEFTOTPVerifcnSndrRegActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Returns true only for a trimmed status of "true", ignoring case. There is no branch for
	 * "false", so errormsg keeps the text set in doInBackground. An exact "403" or "401" also
	 * opens the mPIN screen and finishes this activity. A JSON error replaces errormsg with the
	 * exception message.
	 */
	public boolean parseJsonResponse(String response) {

		boolean success = false;
		try {
			// Parsing json response
			jsonObject = new JSONObject(response);
			status = jsonObject.getString(TAG_Status);
			if (status.trim().equalsIgnoreCase("true")) {
				success = true;
	
			} else if (status.matches("403") || status.matches("401")) {
				// Authentication failed: send the user back to the mPIN screen.
				Toast.makeText(this, R.string.token_authentication_failed,
						Toast.LENGTH_SHORT).show();
				Intent intentTomnpin = new Intent(
						NEFTOTPVerifcnSndrRegActivity.this,
						Reg_mPinActivity.class);
				startActivity(intentTomnpin);
				finish();
			}
		} catch (JSONException e) {
			errormsg = e.getMessage();
			ErrorReporting.reportError(e, this.getClass().getName(), regUser);
			e.printStackTrace();
		}

		return success;
	}
}
