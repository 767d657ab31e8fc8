/*
 * Collects an IMPS sender's first and last name, date of birth, email, pincode and mobile number,
 * validates them, and posts them with the device MAC ID and app key to the sender-registration
 * endpoint on a background task. onCreate must run first: it builds the endpoint URL, creates the
 * helpers and fills the hidden account spinner from the local database, and onClick relies on all
 * of these. The submit handler stores acno and sender_mobile in fields and starts
 * SenderRegistration. Its onPostExecute calls parseJsonResponse, which stores status, senderID,
 * otpRefNo and msgFromResp in fields that onPostExecute then reads. A reply carrying an OTP
 * reference leads to the OTP verification screen, while an otpRefNo of "0" ends the flow here.
 */
package com.norriria.imps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSSndrRegtnActivity extends BaseActivity implements
		View.OnClickListener {

	EditText txtFname, txtLname, txtDOB, txtEmail, txtPincode, txtMobileNo;
	Button btnRegSubmit, btnRegCancel;
	Context context;
	String sender_mobile, appKey;
	HelperIMPS helperIMPS;
	HelperFunctions helpersfn;
	DatabaseHelper dbhelper;
	String url;
	Spinner spnrAcNo2;
	private List<HashMap<String, String>> listAcno;
	/**
	 * These are written by parseJsonResponse and onClick and read later in
	 * SenderRegistration.onPostExecute; acno stays null until a spinner label matches.
	 */
	String status, senderID, otpRefNo, msgFromResp, errorcode,acno;

	JSONObject jsonObject = null;
	/**
	 * This is the extra key for passing the sender ID to the OTP screen; the reply itself is read
	 * with the key "sender_id".
	 */
	private String TAG_SndrID = "senderid";
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";
	// ConnectionDetector class
	ConnectionDetector cd;
	TextView txtaccount;

	private String regUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impssndr_regtn);

		context = this;
		txtaccount = (TextView) findViewById(R.id.txtaccount);
		// The label and spinner are hidden, but loadSpinners still fills the spinner, so its
		// default first entry supplies acno on submit.
		txtaccount.setVisibility(View.GONE);
		spnrAcNo2 = (Spinner) findViewById(R.id.spinRcAccnt2);
		spnrAcNo2.setVisibility(View.GONE);

		// Register button
		btnRegSubmit = (Button) findViewById(R.id.btn_srsubmit);
		btnRegSubmit.setOnClickListener(this);

		btnRegCancel = (Button) findViewById(R.id.btn_srcancel);
		btnRegCancel.setOnClickListener(this);

		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);

		regUser = helpersfn.getCustomerName();

		dbhelper = new DatabaseHelper(this);

		cd = new ConnectionDetector(getApplicationContext());

		txtFname = (EditText) findViewById(R.id.txtFname);
		txtLname = (EditText) findViewById(R.id.txtLname);
		txtDOB = (EditText) findViewById(R.id.txtDOB);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPincode = (EditText) findViewById(R.id.txtpincode);
		txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/senderRegistration/";

		loadSpinners();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// While LogOut() returns 1, every touch is dropped before the view hierarchy sees it, so
		// no button on this screen reacts.
		if (helpersfn.LogOut() == 1) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the reply parses, all of status, sender_id, otpRefNo, message and
	 * error_code are present, and the trimmed status equals "true" ignoring case. Every getString
	 * runs before that check, so one missing key throws and leaves the result false. For example,
	 * a status of " TRUE " with the other four keys present returns true.
	 */
	public boolean parseJsonResponse(String response) {
		boolean flag = false;
		try {
			jsonObject = new JSONObject(response);
			status = jsonObject.getString(TAG_Status);
			senderID = jsonObject.getString("sender_id");
			otpRefNo = jsonObject.getString("otpRefNo");
			msgFromResp = jsonObject.getString(TAG_Message);
			errorcode = jsonObject.getString(TAG_ErrorCode);

			if (status.trim().equalsIgnoreCase("true")) {
				flag = true;
			}
		} catch (JSONException e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			// Status is re-read on its own so an authentication code is still seen when another
			// key was missing. If the text failed to parse, jsonObject holds the object from an
			// earlier call, or null.
			try {
				if (jsonObject != null) {
					status = jsonObject.getString(TAG_Status);
				}
			} catch (JSONException e1) {
				ErrorReporting.reportError(e, getClass().getName(), regUser);
				e1.printStackTrace();
			}
			// These checks are exact equality against "403" and "401".
			if ("403".equals(status) || "401".equals(status)) {
				// A 403 or 401 opens the mPIN registration screen and closes this one;
				// onPostExecute still shows its failure toast afterwards.
				Toast.makeText(this, R.string.token_authentication_failed,
						Toast.LENGTH_SHORT).show();

				Intent intentTomnpin = new Intent(this,
						Reg_mPinActivity.class);
				startActivity(intentTomnpin);

				finish();
			}
			// On failure, onPostExecute shows the exception text instead of the server's message.
			msgFromResp = e.getMessage();
			e.printStackTrace();
		}
		return flag;

	}


	/**
	 * Takes nine strings in the order url, MAC ID, first name, last name, DOB, email, mobile,
	 * pincode and appKey. params[0] is the target URL and params[1] to params[8] become form
	 * fields, so reordering the execute call in onClick changes what the server receives.
	 */
	public class SenderRegistration extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(
				IMPSSndrRegtnActivity.this, R.style.CustomDialog);

		protected void onPreExecute() {

			Dialog.setMessage(getString(R.string.please_wait));
			// A non-cancelable dialog blocks further taps until onPostExecute dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String responseData = "";
			APIRequests apiReq = new APIRequests(context);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(8);
			listParams.add(new BasicNameValuePair("mac_id", params[1]));
			listParams.add(new BasicNameValuePair("sender_fname", params[2]));
			listParams.add(new BasicNameValuePair("sender_lname", params[3]));
			listParams.add(new BasicNameValuePair("sender_dob", params[4]));
			listParams.add(new BasicNameValuePair("sender_email", params[5]));
			listParams.add(new BasicNameValuePair("sender_mobile", params[6]));
			listParams.add(new BasicNameValuePair("sender_pincode", params[7]));
			listParams.add(new BasicNameValuePair("appKey", params[8]));

			responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			
			// A reply that does not begin with { or [ skips JSON parsing; it goes through
			// respMessage and is shown as a long toast.
			if (!result.startsWith("{") && !result.startsWith("[")) {
				String errormsg = helpersfn.respMessage(result);
				Toast.makeText(IMPSSndrRegtnActivity.this,
						errormsg, Toast.LENGTH_LONG).show();
				return;
			}

			if (parseJsonResponse(result)) {

				// An otpRefNo of "0" counts as finished. Any other value sends the sender ID, OTP
				// reference, selected account and mobile number to the verification screen, and
				// this screen stays open beneath it.
				if (otpRefNo.trim().equals("0")) {
					
					Toast.makeText(IMPSSndrRegtnActivity.this,
							R.string.sender_registration_succesfully_completed,
							Toast.LENGTH_SHORT).show();

					finish();
				} else {
					Toast.makeText(IMPSSndrRegtnActivity.this,
							R.string.please_wait_for_otp, Toast.LENGTH_SHORT)
							.show();
					// Intent to OTP Registration
					Intent intentToImps = new Intent(
							IMPSSndrRegtnActivity.this,
							IMPSOTPVerifcnSndrRegActivity.class);
					intentToImps.putExtra(TAG_SndrID, senderID);
					intentToImps.putExtra("otpRefNo", otpRefNo);
					intentToImps.putExtra("acno", acno);
					intentToImps.putExtra("number", sender_mobile);
					startActivity(intentToImps);
				}
			} else {
				Toast.makeText(IMPSSndrRegtnActivity.this, msgFromResp,
						Toast.LENGTH_LONG).show();
			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_srsubmit:

			String fName = txtFname.getText().toString().trim();
			String lName = txtLname.getText().toString().trim();
			String DOB = txtDOB.getText().toString().trim();
			String email = txtEmail.getText().toString().trim();
			String pincode = txtPincode.getText().toString().trim();
			sender_mobile = txtMobileNo.getText().toString().trim();

			// getSelectedItem() is null when the account list is empty; an empty string is used
			// then.
			Object selectedAccount = spnrAcNo2.getSelectedItem();
			String customDisplayAccountNumber = selectedAccount != null ? selectedAccount
					.toString() : "";
			
			// Display text is "shortName - accno", so acno is recovered by matching that whole
			// label. If nothing matches, acno keeps its previous value.
			for (HashMap<String, String> temp : listAcno) {
				if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
					acno = temp.get("accno");
					break;
				}
			}

			// validate takes pincode before email, unlike the execute call below, so the two
			// argument lists must not be aligned blindly.
			if (helperIMPS.validate(fName, lName, DOB, pincode, email,
					sender_mobile)) {
				// Connectivity is checked only after the fields pass validation.
				if (cd.isConnectingToInternet()) {

					// For calling AsyncTask class
					new SenderRegistration().execute(url,
							helperIMPS.getMacID(), fName, lName, DOB, email,
							sender_mobile, pincode, appKey);

				} else {
					Toast.makeText(IMPSSndrRegtnActivity.this,
							R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();

				}
			} else {
				Toast.makeText(IMPSSndrRegtnActivity.this,
						R.string.please_enter_all_the_required_fields,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_srcancel:
			finish();
			break;
		}
	}
	
	/**
	 * Builds labels as "shortName - accno"; for example, shortName SAV and accno 1234 give "SAV -
	 * 1234". onClick rebuilds the same string to find acno, so both formats must change together,
	 * and listAcno must be loaded before any submit.
	 */
	public void loadSpinners() {
		listAcno = dbhelper.getAllAccnoWithShortName();

		List<String> mDisplayAccountList = new ArrayList<String>();
		for (HashMap<String, String> temp : listAcno) {
			String displayname = temp.get("shortName") + " - "
					+ temp.get("accno");
			mDisplayAccountList.add(displayname);
		}
		ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mDisplayAccountList);
		acnoAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo2.setAdapter(acnoAdapter);
	}
}
