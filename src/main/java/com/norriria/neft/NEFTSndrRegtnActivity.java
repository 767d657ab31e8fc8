/*
 * Collects a sender's name, birth date, email, pincode and mobile number, checks them, and posts
 * them with a device identifier and the app key to the sender registration endpoint in a
 * background task. parseJsonResponse copies the JSON reply into activity fields that onPostExecute
 * then reads. An OTP reference of "0" ends registration on this screen. Any other reference passes
 * the sender id, reference and mode to the OTP verification screen, while a 401 or 403 status
 * sends the user to the mPIN screen. Touches are dropped while the logout check returns 1.
 */
package com.norriria.neft;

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

public class NEFTSndrRegtnActivity extends BaseActivity implements View.OnClickListener {
	Button btnRegSubmit, btnRegCancel;
	String status;
	private String regUser;
	/**
	 * Written by parseJsonResponse and read afterwards by SenderRegistration.onPostExecute;
	 * msgFromResp holds either the server message or the JSON exception text.
	 */
	String msgFromResp, senderID, otpRefNo;
	/**
	 * Used only as the intent extra key for the OTP screen; parsing reads the reply key
	 * "sender_id" instead.
	 */
	private String TAG_SndrID = "senderid";
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";
	String appKey, errorcode, UID, Domain, PIN, url;
	EditText txtFname, txtMname, txtLname, txtDOB, txtEmail, txtPincode, txtMobileNo;
	ConnectionDetector cd;
	Context context;
	HelperFunctions helpersfn;
	HelperIMPS helperIMPS;
	/**
	 * Taken from the launching intent and forwarded unchanged to the OTP verification screen.
	 */
	private String mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neftsndr_regtn);
		context = this;

		btnRegSubmit = (Button) findViewById(R.id.btn_srsubmit);
		btnRegSubmit.setOnClickListener(this);
		btnRegCancel = (Button) findViewById(R.id.btn_srcancel);
		btnRegCancel.setOnClickListener(this);

		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);

		regUser = helpersfn.getCustomerName();

		// Create Object for ConnectionDetector
		cd = new ConnectionDetector(getApplicationContext());

		// get Edit text fields
		txtFname = (EditText) findViewById(R.id.txtFname);
		txtLname = (EditText) findViewById(R.id.txtLname);
		txtDOB = (EditText) findViewById(R.id.txtDOB);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPincode = (EditText) findViewById(R.id.txtpincode);
		txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		
		// Passed as params[0] to SenderRegistration and used as the POST target.
		url =  ip + "/imps/senderRegistration/";
		mode = getIntent().getStringExtra("mode");

	}

	// logout app on touch
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Returning false while LogOut reports 1 stops the event from reaching any view.
		if (helpersfn.LogOut() == 1) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}

	}

	// Async Task for Sender Registration
	public class SenderRegistration extends AsyncTask<String, Void, String> {

		/**
		 * Built when the task is constructed; it is not cancelable, so the screen stays blocked
		 * until onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(NEFTSndrRegtnActivity.this, R.style.CustomDialog);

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
			// The params indexes must match the execute call in onClick: 0 url, 1 mac id, 2 first
			// name, 3 last name, 4 DOB, 5 email, 6 mobile, 7 pincode, 8 app key.
			List<NameValuePair> postData =  new ArrayList<NameValuePair>(8);
			postData.add(new BasicNameValuePair("mac_id",params[1]));
			postData.add(new BasicNameValuePair("sender_fname",params[2]));
			postData.add(new BasicNameValuePair("sender_lname",params[3]));
			postData.add(new BasicNameValuePair("sender_dob",params[4]));
			postData.add(new BasicNameValuePair("sender_email",params[5]));
			postData.add(new BasicNameValuePair("sender_mobile",params[6]));
			postData.add(new BasicNameValuePair("sender_pincode",params[7]));
			postData.add(new BasicNameValuePair("appKey",params[8]));
			
			String responseData = apiReq.postRequest(params[0], postData);

			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			String errormsg;
			// A reply that starts with neither "{" nor "[" is shown through respMessage, and the
			// screen stays open so the user can submit again.
			if (!(result.startsWith("{") || result.startsWith("["))) {
				errormsg = helpersfn.respMessage(result);
				Toast.makeText(NEFTSndrRegtnActivity.this, errormsg, Toast.LENGTH_LONG).show();
			} else if (parseJsonResponse(result)) {
				// otpRefNo is only read here after a successful parse, which has set it from the
				// same reply.
				if (otpRefNo.trim().equals("0")) {
					Toast.makeText(NEFTSndrRegtnActivity.this, R.string.sender_registration_succesfully_completed, Toast.LENGTH_SHORT)
							.show();

					finish();
				} else {
					Toast.makeText(NEFTSndrRegtnActivity.this, R.string.please_wait_for_otp, Toast.LENGTH_SHORT)
							.show();
					// This screen is not finished here, so it remains on the back stack behind OTP
					// verification.
					Intent intentToImps = new Intent(NEFTSndrRegtnActivity.this, NEFTOTPVerifcnSndrRegActivity.class);
					intentToImps.putExtra(TAG_SndrID, senderID);
					intentToImps.putExtra("otpRefNo", otpRefNo);
					intentToImps.putExtra("mode", mode);

					startActivity(intentToImps);
				}
			} else {
				// Also reached after a 401 or 403, when parseJsonResponse has already started the
				// mPIN screen and finished this one.
				Log.d("error", msgFromResp+"  "+result);
				Toast.makeText(NEFTSndrRegtnActivity.this, msgFromResp,
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

	}

	// Parse json response to get status and msg i.e.., success or failure
	JSONObject jsonObject = null;

	public boolean parseJsonResponse(String response) {

		boolean status_parse = false;

		try {
			jsonObject = new JSONObject(response);

			// getString throws on a missing key, so all five keys must be present. If a later key
			// is missing, the fields before it keep this reply's values and msgFromResp gets the
			// exception text.
			status = jsonObject.getString(TAG_Status);
			 senderID = jsonObject.getString("sender_id");
			otpRefNo = jsonObject.getString("otpRefNo");
			msgFromResp = jsonObject.getString(TAG_Message);
			errorcode = jsonObject.getString(TAG_ErrorCode);
			// Only a trimmed, case-insensitive "true" counts as success. Values such as "false" or
			// "403" return false.
			if (status.trim().equalsIgnoreCase("true")) {
				status_parse = true;
			}
		} catch (JSONException e) {

			ErrorReporting.reportError(e, this.getClass().getName(), regUser);
			msgFromResp = e.getMessage();
			e.printStackTrace();
		}
		// Runs after the try block, so it also applies when parsing threw after status was read.
		// matches needs the whole string to equal 401 or 403.
		if(status != null && (status.matches("403") || status.matches("401"))){
			Toast.makeText(this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
			Intent intentTomnpin = new Intent(NEFTSndrRegtnActivity.this, Reg_mPinActivity.class);
			startActivity(intentTomnpin);
			finish();
		}

		return status_parse;

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_srsubmit:
			String Fname = txtFname.getText().toString().trim();
			String Lname = txtLname.getText().toString().trim();
			String DOB = txtDOB.getText().toString().trim();
			String Email = txtEmail.getText().toString().trim();
			String Pincode = txtPincode.getText().toString().trim();
			String MobileNo = txtMobileNo.getText().toString().trim();

			// The helper takes the pincode before the email, unlike the order in which the fields
			// are read.
			boolean validateTxtFields = helperIMPS.validate(Fname, Lname, DOB, Pincode, Email, MobileNo);
			if (validateTxtFields) {
				// Check for Internet Connection

				if (cd.isConnectingToInternet()) {

					// Connectivity is checked only before the task starts.
					new SenderRegistration().execute(url, helperIMPS.getMacID(), Fname, Lname, DOB, Email, MobileNo,
							Pincode, appKey);
				} else {
					Toast.makeText(NEFTSndrRegtnActivity.this, R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
				}

			} else {

				Toast.makeText(this, R.string.please_enter_all_the_required_fields, 
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_srcancel:
			finish();
			break;
		default:
			break;
		}

	}

}
