/*
 * Collects a new sender's details from a form, checks them, and posts them on a background task to
 * the IMPS new-sender registration endpoint. On success it opens the OTP verification screen with
 * the sender id, account number, mobile number and request id. loadSpinners fills the account
 * spinner from the database. onClick maps the selected label back to an account number and starts
 * SenderRegistration. parseJsonResponse writes the response values into activity fields, which
 * onPostExecute then reads.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSNEWSndrRegtnActivity extends BaseActivity implements
		View.OnClickListener {

	Context context;
	/**
	 * Rows with "shortName" and "accno" keys, filled by loadSpinners and searched in onClick.
	 */
	private List<HashMap<String, String>> listAcno;
	Spinner spnrAcNo2;
	JSONObject jsonObject = null;
	private String TAG_SndrID = "senderid";
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";

	EditText txtFname, txtLname, txtDOB, txtEmail, txtMobileNo, txtPincode;
	/**
	 * senderID, RequestID, msgFromResp, errorcode and status are written by parseJsonResponse;
	 * acno and sender_mobile are set in onClick; all are read later in onPostExecute.
	 */
	String senderID, sender_mobile, msgFromResp, acno, errorcode, RequestID,
			status;
	Button btnRegSubmit, btnRegCancel;
	String appKey, url;
	ConnectionDetector cd;
	HelperIMPS helperIMPS;
	DatabaseHelper dbhelper;
	HelperFunctions helpersfn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impssndr_regtn);

		context = this;
		spnrAcNo2 = (Spinner) findViewById(R.id.spinRcAccnt2);

		btnRegSubmit = (Button) findViewById(R.id.btn_srsubmit);
		btnRegSubmit.setOnClickListener(this);
		btnRegCancel = (Button) findViewById(R.id.btn_srcancel);
		btnRegCancel.setOnClickListener(this);

		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		dbhelper = new DatabaseHelper(this);
		cd = new ConnectionDetector(getApplicationContext());

		txtFname = (EditText) findViewById(R.id.txtFname);
		txtLname = (EditText) findViewById(R.id.txtLname);
		txtDOB = (EditText) findViewById(R.id.txtDOB);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPincode = (EditText) findViewById(R.id.txtpincode);
		txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
		
		String ip = this.getString(R.string.ip);
		appKey = this.getString(R.string.appKey);
		// Registration endpoint, built from the ip string resource and posted to by
		// SenderRegistration.
		url = ip+"/imps/newsenderRegistration/";

		// Runs after spnrAcNo2 is assigned, because loadSpinners sets its adapter.
		loadSpinners();

	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When LogOut returns 1 the event is consumed here and returns false, so no view receives
		// it.
		if(helpersfn.LogOut()==1){
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the trimmed status equals "true", ignoring case. All five keys are
	 * read with getString, which throws JSONException if a key is missing. So a response with
	 * status "true" but no "RequestID" still returns false. Example: a complete response with
	 * status "401" returns false and sets msgFromResp to "Token Authentication Failed".
	 */
	public boolean parseJsonResponse(String response) {
		boolean flag = false;
		try {
			jsonObject = new JSONObject(response);

			status = jsonObject.getString(TAG_Status);
			senderID = jsonObject.getString("sender_id");
			RequestID = jsonObject.getString("RequestID");
			msgFromResp = jsonObject.getString(TAG_Message);
			errorcode = jsonObject.getString(TAG_ErrorCode);
			if (status.trim().equalsIgnoreCase("true"))
				flag = true;
			else if (status.matches("403") || status.matches("401"))
				msgFromResp = "Token Authentication Failed";

		} catch (JSONException e) {
			ErrorReporting.reportError(e, IMPSNEWSndrRegtnActivity.this.getClass().getName(), helpersfn.getCustomerName());
			// status is a field. Here it holds the value read before the failing key, or the value
			// left by an earlier call, or null if there is none.
			if (status != null && (status.matches("403") || status.matches("401"))) {
				msgFromResp = "Token Authentication Failed";
			} else
				msgFromResp = e.getMessage();
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_srcancel:
			finish();
			break;
		case R.id.btn_srsubmit:
			String fName = txtFname.getText().toString().trim();
			String lName = txtLname.getText().toString().trim();
			String DOB = txtDOB.getText().toString().trim();
			String email = txtEmail.getText().toString().trim();
			String pincode = txtPincode.getText().toString().trim();
			sender_mobile = txtMobileNo.getText().toString().trim();
			String customDisplayAccountNumber=spnrAcNo2.getSelectedItem().toString();
			// Maps the "shortName - accno" label back to the account number. The match is on the
			// whole label, built the same way as in loadSpinners. If none matches, acno keeps its
			// previous value.
			for(HashMap<String, String> temp:listAcno){
				if(customDisplayAccountNumber.equals(temp.get("shortName")+" - "+temp.get("accno"))){
					acno=temp.get("accno");
					break;
				}
			}
			// validate receives only the typed fields; acno comes from the spinner match above.
			if (helperIMPS.validate(fName, lName, DOB, pincode, email,
					sender_mobile)) {
				if (cd.isConnectingToInternet()) {
					// The order matters: doInBackground reads by position, with 0 the url, 1 the
					// MAC id, 2 to 7 the form fields, 8 acno and 9 appKey.
					new SenderRegistration()
							.execute(url, helperIMPS.getMacID(), fName, lName,
									DOB, email, sender_mobile, pincode, acno,
									appKey);
				} else {
					Toast.makeText(
							IMPSNEWSndrRegtnActivity.this,
							R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.please_enter_all_the_required_fields,
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	public class SenderRegistration extends AsyncTask<String, Void, String> {
		/**
		 * Shown non-cancelable in onPreExecute and dismissed first thing in onPostExecute, so the
		 * form can't be used while the request runs.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				IMPSNEWSndrRegtnActivity.this,R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Runs off the UI thread and posts the nine form and device values as name-value pairs
			// to params[0].
			APIRequests apiReq = new APIRequests(context);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(9);
			listParams.add(new BasicNameValuePair("mac_id", params[1]));
			listParams.add(new BasicNameValuePair("sender_fname", params[2]));
			listParams.add(new BasicNameValuePair("sender_lname", params[3]));
			listParams.add(new BasicNameValuePair("sender_dob", params[4]));
			listParams.add(new BasicNameValuePair("sender_email", params[5]));
			listParams.add(new BasicNameValuePair("sender_mobile", params[6]));
			listParams.add(new BasicNameValuePair("sender_pincode", params[7]));
			listParams.add(new BasicNameValuePair("acno", params[8]));
			listParams.add(new BasicNameValuePair("appKey", params[9]));

			String responseData = apiReq.postRequest(params[0], listParams);
			Log.d("response", responseData + "");

			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();

			// Only text starting with "{" or "[" is parsed. Any other text is turned into a
			// message by respMessage, and the activity stays open so the user can submit again.
			if (result.startsWith("{") || result.startsWith("[")) {
				if (parseJsonResponse(result)) {
					Toast.makeText(IMPSNEWSndrRegtnActivity.this,
							R.string.please_wait_for_otp,
							Toast.LENGTH_SHORT).show();

					Intent intentToImps = new Intent(
							IMPSNEWSndrRegtnActivity.this,
							IMPSNEWOTPVerifcnSndrRegActivity.class);
					// The sender id goes under "senderid" (TAG_SndrID), while the other extras use
					// literal keys.
					intentToImps.putExtra(TAG_SndrID, senderID);
					intentToImps.putExtra("acno", acno);
					intentToImps.putExtra("number", sender_mobile);
					intentToImps.putExtra("requestid", RequestID);
					startActivity(intentToImps);
				} 
				else {
					Log.d("error", msgFromResp + "  " + result);
					Toast.makeText(IMPSNEWSndrRegtnActivity.this, msgFromResp,
							Toast.LENGTH_LONG).show();
					// A parsed but unsuccessful response closes this screen after the message is
					// shown.
					finish();
				}
			} else {
				String errormsg=helpersfn.respMessage(result);
				Toast.makeText(IMPSNEWSndrRegtnActivity.this, errormsg,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public void loadSpinners() {
		listAcno = dbhelper.getAllAccnoWithoutPCA();
		List<String> mDisplayAccountList = new ArrayList<String>();
		
		for(HashMap<String, String> temp:listAcno){
			// Label format "shortName - accno"; onClick rebuilds this same label to match it.
			String displayname=temp.get("shortName")+" - "+temp.get("accno");
			mDisplayAccountList.add(displayname);
		}
		ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mDisplayAccountList);
		// The closed spinner uses the platform item layout, and the open list uses the app's own
		// dropdown layout.
		acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo2.setAdapter(acnoAdapter);
	}
}
