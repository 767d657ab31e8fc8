/*
 * Collects a beneficiary's mobile number, IFSC, name and account number and validates them through
 * HelperIMPS. When online, it posts them with the device MAC ID, app key and mode to the receiver
 * registration endpoint on a background task. The task's parser stores the reply's status,
 * message, sender ID, OTP reference and receiver ID in the activity's fields. onPostExecute then
 * reads these on the UI thread to close the form, open OTP verification or show an error. Touches
 * are ignored while the LogOut check returns 1.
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

public class IMPSAddBenefByIFSCActivity extends BaseActivity implements View.OnClickListener {
	JSONObject jsonObject = null;
	EditText txtbenefMobile;
	EditText txtbenefIFSC;
	EditText txtbenefName;
	EditText txtbenefAcNo;
	/**
	 * These reply fields are written by parseJsonResponse and read right after it by
	 * onPostExecute, so they always hold the latest reply.
	 */
	String status;
	String respMsg;
	ConnectionDetector cd;
	Button btnSubmit;
	Button btnCancel;
	String url;
	String appKey;
	String otpRefNo;
	String senderID;
	String receiverID;
	Context context;
	HelperFunctions helpersfn;
	private String TAG_macID ="mac_id";
	private String TAG_AppKey ="appKey";
	private String TAG_RcvrName ="receiver_name";
	private String TAG_RcvrMobile ="receiver_mobile";
	private String TAG_Ifsc ="receiver_IFSC_code";
	private String TAG_RcvrAccnt ="receiver_accountno";
	private String TAG_Status ="status";
	private String TAG_Message ="message";
	private String TAG_SndrID ="senderid";
	private String TAG_MODE_TYPE ="mode_type";
	private String mode;
	HelperIMPS helperIMPS;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("old imps","here");
		setContentView(R.layout.activity_impsadd_benef_by_ifsc);
		mode=getIntent().getStringExtra("mode");
		context = this;
		btnSubmit = (Button) findViewById(R.id.btn_ifsubmit);
		btnSubmit.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_ifcancel);
		btnCancel.setOnClickListener(this);
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		cd = new ConnectionDetector(this);
		txtbenefMobile=(EditText) findViewById(R.id.txtrcvrmobno);
		txtbenefIFSC=(EditText) findViewById(R.id.txtrcvrifsc);
		txtbenefName=(EditText) findViewById(R.id.txtrcvrname);
		txtbenefAcNo=(EditText) findViewById(R.id.txtrcvracno);
		String ip=getString(R.string.ip);
		appKey=getString(R.string.appKey);
		// The endpoint is a fixed path appended to the ip string resource.
		url = ip+"/imps/receiverRegistration/";
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (helpersfn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ifcancel:
			finish();
			break;
		case R.id.btn_ifsubmit:
			String rMobile=txtbenefMobile.getText().toString().trim();
			// The IFSC is upper-cased, so a code typed in lower case is validated and sent in
			// upper case.
			String rIFSC=txtbenefIFSC.getText().toString().trim().toUpperCase();
			String rName=txtbenefName.getText().toString().trim();
			String rAcNo=txtbenefAcNo.getText().toString().trim();
			if (helperIMPS.validate(rMobile,rIFSC,rName,rAcNo)) {
				// The array positions are fixed: doInBackground reads url at 0, MAC ID at 1, name
				// at 2, mobile at 3, IFSC at 4, account at 5, app key at 6 and mode at 7.
				// Reordering the array sends values under the wrong keys.
				if (cd.isConnectingToInternet())
					new AddBeneficiary().execute(new String[]{
						url,
						helperIMPS.getMacID(),
						rName,
						rMobile,
						rIFSC,
						rAcNo,
						appKey,
						mode
					});
				else
					Toast.makeText(this,R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,R.string.required_all_fields,Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	public class AddBeneficiary extends AsyncTask<String, Void, String> {
		/**
		 * The dialog is bound to the activity when the task object is built. onPreExecute makes it
		 * non-cancelable, so it stays up until onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(IMPSAddBenefByIFSCActivity.this,R.style.CustomDialog);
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
			List<NameValuePair> nameValuePairs = new ArrayList<>(6);
			nameValuePairs.add(new BasicNameValuePair(TAG_macID, params[1]));
			nameValuePairs.add(new BasicNameValuePair(TAG_RcvrName, params[2]));
			nameValuePairs.add(new BasicNameValuePair(TAG_RcvrMobile, params[3]));
			nameValuePairs.add(new BasicNameValuePair(TAG_Ifsc, params[4]));
			nameValuePairs.add(new BasicNameValuePair(TAG_RcvrAccnt, params[5]));
			nameValuePairs.add(new BasicNameValuePair(TAG_AppKey, params[6]));
			nameValuePairs.add(new BasicNameValuePair(TAG_MODE_TYPE, params[7]));
			// Whatever string postRequest returns goes unchanged to onPostExecute.
			String responseData = apiReq.postRequest(params[0], nameValuePairs);
			return responseData;
		}
		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			Log.e("receiver reg result",result);
			// Only a reply starting with a brace or bracket is parsed as JSON; any other text is
			// turned into a user message by respMessage.
			if (result.startsWith("{") || result.startsWith("[")) {
				if (parseJsonResponse(result)) {
					// An otpRefNo of "0" means registration finished without an OTP step. Any
					// other value, such as "8812", sends the user to OTP verification with that
					// reference, the sender and receiver IDs and the mode.
					if (otpRefNo.trim().equals("0")) {
						Toast.makeText(IMPSAddBenefByIFSCActivity.this, R.string.beneficiary_added_succesfully,Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(IMPSAddBenefByIFSCActivity.this, respMsg,Toast.LENGTH_SHORT).show();
						Intent intentToImps = new Intent(IMPSAddBenefByIFSCActivity.this,IMPSOTPVerifcnAddBenefActivity.class);
						intentToImps.putExtra(TAG_SndrID, senderID);
						intentToImps.putExtra("otpRefNo", otpRefNo);
						intentToImps.putExtra("receiverID", receiverID);
						intentToImps.putExtra("mode",mode);
						// The form is finished, so going back from the OTP screen does not return
						// to it.
						finish();
						startActivity(intentToImps);
					}
				} else {
					// This branch is reached on a non-true status, on a 403 or 401 (after the mPIN
					// screen has been opened), or on a parse failure, where respMsg holds the
					// exception text.
					if (!respMsg.isEmpty())
						Toast.makeText(IMPSAddBenefByIFSCActivity.this, respMsg,Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(IMPSAddBenefByIFSCActivity.this, R.string.unknown_error,Toast.LENGTH_SHORT).show();
				}
			} else {
				String errormsg = helpersfn.respMessage(result);
				Toast.makeText(IMPSAddBenefByIFSCActivity.this, errormsg,Toast.LENGTH_SHORT).show();
			}
		}
		public boolean parseJsonResponse(String response) {
			boolean success = false;
			try {
				jsonObject = new JSONObject(response);
				// All five keys are read before status is checked, so a reply missing any of them,
				// even with status "true", throws and returns false.
				status = jsonObject.getString(TAG_Status);
				respMsg = jsonObject.getString(TAG_Message);
				senderID = jsonObject.getString("sender_id");
				otpRefNo = jsonObject.getString("otpRefNo");
				receiverID = jsonObject.getString("receiverID");
				// Case is ignored here, so a status of "TRUE" also counts as success.
				if (status.equalsIgnoreCase("true"))
					success = true;
				else if (status.matches("403") || status.matches("401")) {
					Toast.makeText(IMPSAddBenefByIFSCActivity.this, R.string.session_expired_please_re_login,Toast.LENGTH_SHORT).show();
					Intent intentTomnpin = new Intent(IMPSAddBenefByIFSCActivity.this, Reg_mPinActivity.class);
					startActivity(intentTomnpin);
					finish();
				}
			} catch (JSONException e) {
				// The exception text is kept in respMsg so onPostExecute can show it to the user.
				respMsg = e.getMessage();
				ErrorReporting.reportError(e, getClass().getName(), helpersfn.getCustomerName());
				e.printStackTrace();
			}
			return success;
		}
	}
}
