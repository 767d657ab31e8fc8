/*
 * Verifies the one-time password sent when a beneficiary is added, and lets the user ask for a new
 * one. onCreate reads the intent extras and a stored key. That key picks between an account-number
 * flow and a sender-id plus OTP-reference flow. onClick records in resendORotp which button was
 * pressed and starts an OTPVerification task; the task's positional parameters depend on that key.
 * The task posts a form to the imps endpoint, and onPostExecute passes JSON replies to
 * parseJsonResponse, which returns success or fills errormsg. A verified OTP opens NEFTActivity
 * and closes this screen, while a successful resend hides the resend button.
 */
package com.norriria.neft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class NEFTOTPVerifcnAddBenefActivity extends BaseActivity implements View.OnClickListener {

	EditText txtOTP;
	Button btnOTPSubmit, btnOTPResend;
	ConnectionDetector cd;
	String url, status, senderID, otpRefNo;
	SimpleDateFormat dateformat;
	Calendar c;
	/**
	 * timeStart is stamped once in onCreate and stays the baseline for the resend throttle in
	 * onClick; timeEnd is taken fresh on each resend press.
	 */
	String timeStart, timeEnd;
	Date d1=null, d2=null;
	HelperIMPS helperIMPS;
	HelperFunctions helpersfn;
	/**
	 * Selects the action of the next task: 1 resend, 2 verify, 0 before any click. doInBackground
	 * and onPostExecute read this field rather than a task parameter, so it must be set before
	 * execute is called.
	 */
	int resendORotp = 0;
	JSONObject jsonObject = null;
	private String TAG_Status = "status", TAG_macID = "mac_id", TAG_AppKey = "appKey" ,TAG_OTP = "otp",TAG_SndrID="senderid", 
			TAG_Message = "message", TAG_AcNO = "Acno", TAG_ReceiverID = "receiverid", TAG_OtpRefNo = "otpRefNo";
	
	private String NEFTKey="1",regUser, mode;
	String AcNo, receiverID, errorcode;
	Context context;
	String appKey, errormsg;
	private Boolean IsIMPS = false;
	private int BenefType;
	private String benef_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neftotpverifcn_add_benef);
		context = this;
		btnOTPSubmit = (Button) findViewById(R.id.btn_otpSubmit);
		btnOTPSubmit.setOnClickListener(this);
		mode = getIntent().getStringExtra("mode");

		btnOTPResend = (Button) findViewById(R.id.btn_otprsnd);
		btnOTPResend.setOnClickListener(this);
		txtOTP = (EditText) findViewById(R.id.txtOTP);
		// The account-number flow keeps this placeholder, because only the other branch below
		// overwrites it from the intent. Verification posts it as senderid in both flows.
		senderID = "1";
		
		SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("impskey",  Context.MODE_PRIVATE);
		// Defaults to "0" when the preference is absent. "1" and "2" use the account-number flow
		// (forced to "1" for IMPS, as on the add screen); any other value uses the sender-id,
		// receiver-id and OTP reference flow.
		String NEFT = sharedpreferences.getString("neftkey", "0");		
		NEFTKey = NEFT;
		IsIMPS = getIntent().getBooleanExtra("isIMPS", false);
		if (IsIMPS) {
			NEFTKey = "1";
		}

		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		cd = new ConnectionDetector(getApplicationContext());
		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();
		timeStart = dateformat.format(c.getTime());
		// Read under the extra key "receiverID", although requests send it under the field name
		// "receiverid".
		receiverID = getIntent().getExtras().getString("receiverID");
		BenefType = getIntent().getIntExtra("benef_type", 0);
		Log.e("receiverID",receiverID+"wwew");
		
		// AcNo is read only for keys "1" and "2"; the other branch fills senderID and otpRefNo
		// instead, so each flow leaves the other flow's fields at their earlier values.
		if(NEFTKey.equals("1") || NEFTKey.equals("2")){
			AcNo = getIntent().getExtras().getString("AcNo");
		}
		else 
		{
			senderID = getIntent().getExtras().getString(TAG_SndrID);
			otpRefNo = getIntent().getExtras().getString(TAG_OtpRefNo);
			Log.e("otprefnoi",otpRefNo);
		}
		
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		// Every request goes to an imps path under the configured server address, and onClick
		// appends the action name.
		url = ip + "/imps/";
				
		// A benef_type extra of 1 maps to "inter"; 0 (the default when the extra is absent) or any
		// other value maps to "intra".
		if(BenefType ==1){
			benef_type="inter";
		}else{
			benef_type="intra";
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_otpSubmit:
			// This is set before the empty-OTP check, so the field is 2 even when no task starts.
			resendORotp = 2;
			String OTP = txtOTP.getText().toString();
			if (OTP.trim().isEmpty()) {
				Toast.makeText(this, R.string.otp_should_not_empty, Toast.LENGTH_SHORT).show();
			} else {
				if (cd.isConnectingToInternet()) {
					// Account-number flows pass six values. The other flow adds receiverID and
					// otpRefNo at indexes 6 and 7, and doInBackground posts those only when the
					// key is exactly "0".
					if(NEFTKey.equals("1") || NEFTKey.equals("2")){
						new OTPVerification().execute(url + "approveReceiver/", mode, helperIMPS.getMacID(),
								appKey, OTP, senderID);
					}else{
						new OTPVerification().execute(url + "approveReceiver/", mode, helperIMPS.getMacID(),appKey, 
								 OTP, senderID, receiverID, otpRefNo);
					}
					
				} else {
					Toast.makeText(
							this,
							getString(R.string.please_check_your_connection_and_try_again),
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
			// Counts the whole minutes since the screen opened. For example, 90 s gives 90000 /
			// 60000 = 1, which lets the resend go ahead. 45 s gives 0, and the user is told to
			// wait.
			long diff = d2.getTime() - d1.getTime();
			long diffMinutes = diff / (60 * 1000) % 60;
			if (diffMinutes <= 0) {
				Toast.makeText(this, getString(R.string.please_try_after_one_minute),Toast.LENGTH_SHORT).show();
			} else {
				if (cd.isConnectingToInternet()) {
					if(NEFTKey.equals("1") || NEFTKey.equals("2")){
						// AcNo goes at index 4. receiverID is passed at index 5, but in this flow
						// doInBackground posts only index 4.
						new OTPVerification().execute(url + "resendOtpBeneficiary/", mode, helperIMPS.getMacID(),appKey, 
								 AcNo, receiverID);
					}else{
						// senderID and receiverID go at indexes 4 and 5, and both are posted as
						// form fields.
						new OTPVerification().execute(url + "resendOtpBeneficiary/", mode, helperIMPS.getMacID(),appKey, 
								 senderID, receiverID);
						}
				} else {
					Toast.makeText(
							this,
							getString(R.string.please_check_your_connection_and_try_again),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}

	}

	public class OTPVerification extends AsyncTask<String, Void, String> {

		/**
		 * Created with each task instance, so every execute gets its own non-cancelable dialog,
		 * which onPostExecute dismisses.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				NEFTOTPVerifcnAddBenefActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.verifying_otp));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(context);
			
			// Returned unchanged if resendORotp is neither 1 nor 2. Since it does not start with a
			// brace, onPostExecute hands it to respMessage.
			String responseData = "false";
			
			if(resendORotp == 1){
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				listParams.add(new BasicNameValuePair("mode_type",params[1]));
				listParams.add(new BasicNameValuePair(TAG_macID, params[2]));
				listParams.add(new BasicNameValuePair(TAG_AppKey, params[3]));				
				if(NEFTKey.equals("1") || NEFTKey.equals("2")){
					listParams.add(new BasicNameValuePair(TAG_AcNO, params[4]));
					
				}else{
					listParams.add(new BasicNameValuePair(TAG_SndrID, params[4]));
					listParams.add(new BasicNameValuePair(TAG_ReceiverID, params[5]));
				}
				
				responseData = apiReq.postRequest(params[0], listParams);
				// Preset here and shown to the user if parseJsonResponse fails without replacing
				// it, for example on a 401 or 403 status.
				errormsg = "Resend OTP failed";
				
			}else if(resendORotp == 2){
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				listParams.add(new BasicNameValuePair("mode_type", params[1]));
				listParams.add(new BasicNameValuePair("mac_id", params[2]));
				listParams.add(new BasicNameValuePair("appKey", params[3]));
				listParams.add(new BasicNameValuePair(TAG_OTP, params[4]));
				listParams.add(new BasicNameValuePair(TAG_SndrID, params[5]));
				if(NEFTKey.equals("0")){
					listParams.add(new BasicNameValuePair(TAG_ReceiverID, params[6]));
					listParams.add(new BasicNameValuePair(TAG_OtpRefNo, params[7]));
				}
				
				responseData = apiReq.postRequest(params[0], listParams);
				errormsg = "OTP verification failed";
			}
			Log.d("respotp", responseData);
			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {

			Dialog.dismiss();
			try {
				Log.d("otp send or resend", response);
				// Only text starting with a brace or bracket is parsed; anything else, such as the
				// "false" default, becomes a message through respMessage. A reply starting with
				// "[" fails inside JSONObject, so the parser's exception message is shown.
				if (response.startsWith("{") || response.startsWith("[")) {
					if (parseJsonResponse(response)) {

						if (resendORotp == 2) {
							Toast.makeText(NEFTOTPVerifcnAddBenefActivity.this, R.string.benef_added_succesfully, Toast.LENGTH_SHORT)
									.show();
							Intent intentToImps = new Intent(NEFTOTPVerifcnAddBenefActivity.this,
									NEFTActivity.class);
							intentToImps.putExtra("mode", mode);
							intentToImps.putExtra("isIMPS", IsIMPS);
							intentToImps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intentToImps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
							startActivity(intentToImps);							
							finish();

						} else if (resendORotp == 1) {

							btnOTPResend.setVisibility(View.GONE);

						}

					} else {
						// Prompt an error message
						Toast.makeText(NEFTOTPVerifcnAddBenefActivity.this, errormsg, Toast.LENGTH_LONG).show();
					}
				}else {
					errormsg = helpersfn.respMessage(response);
					Toast.makeText(NEFTOTPVerifcnAddBenefActivity.this, errormsg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Error details", e.getMessage());
			}
		}

	}

	/**
	 * Returns true only when the status field, trimmed, equals "true" ignoring case. "false"
	 * copies the server message into errormsg. A status of exactly "403" or "401" opens the mPIN
	 * screen and finishes this one but still returns false, so the caller then toasts errormsg.
	 * Any other status returns false with errormsg unchanged. A missing status or an unparseable
	 * reply stores the exception message.
	 */
	public boolean parseJsonResponse(String response) {

		boolean success = false;
		try {
			// Parsing json response
			jsonObject = new JSONObject(response);
			status = jsonObject.getString(TAG_Status);
			if (status.trim().equalsIgnoreCase("true")) {
				success = true;
			} else if (status.trim().equalsIgnoreCase("false")) {
				errormsg = jsonObject.getString(TAG_Message);
			} else if (status.matches("403") || status.matches("401")) {
				// Authentication failed: send the user back to the mPIN screen.
				Toast.makeText(this, getString(R.string.token_authentication_failed),
						Toast.LENGTH_SHORT).show();
				Intent intentTomnpin = new Intent(NEFTOTPVerifcnAddBenefActivity.this,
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
