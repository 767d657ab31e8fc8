/*
 * Verifies the OTP that confirms a new beneficiary, or asks the IMPS web service to resend it.
 * onCreate reads the sender, receiver and OTP reference from the launching intent and records when
 * the screen opened. onClick sets resendORotp and starts an OTPVerification task with positional
 * string arguments. The task posts them in the background, and onPostExecute reads the same
 * resendORotp to decide what success means, with parseJsonResponse reading the status. A confirmed
 * OTP leads to IMPSActivity with the same mode, and a successful resend hides the resend button.
 */
package com.norriria.imps;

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

public class IMPSOTPVerifcnAddBenefActivity extends BaseActivity implements
		View.OnClickListener {

	Button btnOTPSubmit, btnOTPResend;
	String status, appKey, otpRefNo, url,senderID, errorcode, errormsg,receiverID;
	/**
	 * Selects the request and how its result is handled: 1 for resend, 2 for submit. onClick sets
	 * it before execute, and doInBackground and onPostExecute read it again.
	 */
	int resendORotp = 0;
	EditText txtOTP;
	Context context;
	ConnectionDetector cd;
	JSONObject jsonObject = null;
	Calendar c;
	SimpleDateFormat dateformat;
	Date d1 = null;
	Date d2 = null;
	/**
	 * timeStart is taken once in onCreate; timeEnd is taken on each resend tap and compared with
	 * it through d1 and d2 to enforce the one-minute wait.
	 */
	String timeStart, timeEnd;
	HelperFunctions helpersfn;
	HelperIMPS helperIMPS;
	private String regUser;
	private String mode;
	private String TAG_Status = "status", TAG_macID = "mac_id",
			TAG_AppKey = "appKey", TAG_OTP = "otp", TAG_SndrID = "senderid",TAG_ReceiverID="receiverid",
			TAG_OtpRefNo="otpRefNo",TAG_Message = "message",TAG_MODE_TYPE="mode_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impsotpverifcn_add_benef);
		context = this;
		mode = getIntent().getStringExtra("mode");

		btnOTPSubmit = (Button) findViewById(R.id.btn_otpSubmit);
		btnOTPSubmit.setOnClickListener(this);

		btnOTPResend = (Button) findViewById(R.id.btn_otprsnd);

		btnOTPResend.setOnClickListener(this);

		txtOTP = (EditText) findViewById(R.id.txtOTP);

		// Replaced by the intent extra a few lines below.
		senderID = "1";


		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		cd = new ConnectionDetector(getApplicationContext());
		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();
		// Formatted to whole seconds, so milliseconds are dropped before the later comparison.
		timeStart = dateformat.format(c.getTime());

		// The sender ID is read under the key senderid, while the other two extras use their own
		// literal keys.
		senderID = getIntent().getExtras().getString(TAG_SndrID);
		otpRefNo = getIntent().getExtras().getString("otpRefNo");
		receiverID = getIntent().getExtras().getString("receiverID");
		Log.e("senderID", senderID);
		Log.e("otpRefNo", otpRefNo);
		Log.e("receiverID", receiverID);

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		// Base path; onClick appends an endpoint name such as approveReceiver/ to it.
		url = ip + "/imps/";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_otpSubmit:
			resendORotp = 2;
			String OTP = txtOTP.getText().toString();
			if (OTP.trim().isEmpty()) {
				Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this,
						R.string.otp_should_not_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				if (cd.isConnectingToInternet()) {
					// Argument order is fixed: URL, MAC ID, app key, OTP, sender ID, receiver ID,
					// OTP reference, mode. doInBackground reads them by these indexes.
					new OTPVerification().execute(url + "approveReceiver/",
							helperIMPS.getMacID(), appKey, OTP, senderID,receiverID,otpRefNo,mode);
				} else {
					Toast.makeText(
							IMPSOTPVerifcnAddBenefActivity.this,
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
			} catch (ParseException e1) {
				ErrorReporting.reportError(e1, getClass().getName(), regUser);
				e1.printStackTrace();
			}
			// in milliseconds
			long diff = d2.getTime() - d1.getTime();
			// Whole minutes since the screen opened, reduced modulo 60. Example: opened at
			// 10:00:00 and tapped at 10:00:59 gives 59000 ms, which is 0 minutes, so the wait
			// message appears. At 10:01:05 it gives 65000 ms, which is 1 minute, and the resend
			// goes out.
			long diffMinutes = diff / (60 * 1000) % 60;
			if (diffMinutes <= 0) {
				Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this,
						R.string.please_try_after_one_minute,
						Toast.LENGTH_SHORT).show();
			} else {

				if (cd.isConnectingToInternet()) {

					// Resend arguments are URL, MAC ID, app key, sender ID, receiver ID and mode.
					// There is no OTP or reference, so the indexes differ from the submit call.
					new OTPVerification().execute(url
							+ "resendOtpBeneficiary/", helperIMPS.getMacID(),
							appKey, senderID,receiverID,mode);
				} else {
					Toast.makeText(
							IMPSOTPVerifcnAddBenefActivity.this,
							R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
				}

			}

			break;

		}
	}

	/**
	 * Returns true only when status equals true, ignoring case and surrounding spaces. A status of
	 * false stores the server's message in errormsg. A status of 403 or 401 opens Reg_mPinActivity
	 * and finishes this screen. Any other status leaves errormsg as the text set in
	 * doInBackground. A reply that is not a JSON object, or has no status, puts the exception
	 * message in errormsg.
	 */
	public boolean parseJsonResponse(String response) {

		boolean valid = false;
		try {
			jsonObject = new JSONObject(response);
			status = jsonObject.getString(TAG_Status);
			if (status.trim().equalsIgnoreCase("true")) {
				valid = true;
			} else if (status.trim().equalsIgnoreCase("false")) {
				errormsg = jsonObject.getString(TAG_Message);

			} else if (status
					.matches("403")
					|| status.matches("401")) {
				Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this,
						R.string.token_authentication_failed,
						Toast.LENGTH_SHORT).show();
				Intent intentTomnpin = new Intent(
						IMPSOTPVerifcnAddBenefActivity.this,
						Reg_mPinActivity.class);
				startActivity(intentTomnpin);
				finish();
			}
		} catch (JSONException e) {
			errormsg = e.getMessage();
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			e.printStackTrace();
		}
		return valid;
	}

	/**
	 * AsyncTask lets each instance execute only once, so onClick creates a new one for every tap.
	 */
	public class OTPVerification extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(
				IMPSOTPVerifcnAddBenefActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.verifying_otp));
			// Not cancelable, so it stays up until onPostExecute dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(context);
			// Returned unchanged if resendORotp is neither 1 nor 2; onPostExecute then treats it
			// as a non-JSON reply.
			String response = "false";

			if (resendORotp == 1) {

				List<NameValuePair> urlParamsResend = new ArrayList<NameValuePair>(
						3);
				urlParamsResend.add(new BasicNameValuePair(TAG_macID, params[1]));
				urlParamsResend.add(new BasicNameValuePair(TAG_AppKey,params[2]));
						urlParamsResend.add(new BasicNameValuePair(
						TAG_SndrID, params[3]));
				urlParamsResend.add(new BasicNameValuePair(
						TAG_ReceiverID, params[4]));
				urlParamsResend.add(new BasicNameValuePair(
						TAG_MODE_TYPE, params[5]));

				response = apiReq.postRequest(params[0],
						urlParamsResend);

				// Fallback text that onPostExecute shows when the reply parses but status is not
				// true and no server message replaced it.
				errormsg = "Resend OTP failed";

			} else if (resendORotp == 2) {

				List<NameValuePair> urlParamsOTP = new ArrayList<NameValuePair>(
						4);
				urlParamsOTP.add(new BasicNameValuePair(TAG_macID, params[1]));
				urlParamsOTP
						.add(new BasicNameValuePair(TAG_AppKey, params[2]));
				urlParamsOTP.add(new BasicNameValuePair(TAG_OTP, params[3]));
				urlParamsOTP.add(new BasicNameValuePair(TAG_SndrID, params[4]));
				
				urlParamsOTP.add(new BasicNameValuePair(TAG_ReceiverID, params[5]));
				urlParamsOTP.add(new BasicNameValuePair(TAG_OtpRefNo, params[6]));
				urlParamsOTP.add(new BasicNameValuePair(TAG_MODE_TYPE, params[7]));

				response = apiReq.postRequest(params[0], urlParamsOTP);
				errormsg = "OTP verification failed";
			}

			Log.d("respotp", response);
			return response;
		}

		// After completing background task Dismiss the progress dialog and
		// show the data in UI
		protected void onPostExecute(final String response) {
			Dialog.dismiss();
			Log.e("otp send or resend", response);

			// Plain-text replies are turned into a message by respMessage. A reply starting with [
			// goes on to parseJsonResponse, where building a JSONObject fails and errormsg becomes
			// the exception message.
			if (!response.startsWith("{") && !response.startsWith("[")) {
				errormsg = helpersfn.respMessage(response);
				Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
			} else if (parseJsonResponse(response)) {

				if (resendORotp == 2) {
					
						Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this,
								R.string.benef_added_succesfully,
								Toast.LENGTH_SHORT).show();

						Intent intentToImps = new Intent(
								IMPSOTPVerifcnAddBenefActivity.this,
								IMPSActivity.class);
						// Passes on the mode received from the launching intent.
						intentToImps.putExtra("mode",mode);
						startActivity(intentToImps);
						finish();
					

				} else if (resendORotp == 1) {
					// After a successful resend the button is hidden, so no further resend can be
					// tapped on this screen.
					btnOTPResend.setVisibility(View.GONE);
					

				}

			} else {
				// Also reached after a 401 or 403, because parseJsonResponse returns false in
				// those cases.
				Toast.makeText(IMPSOTPVerifcnAddBenefActivity.this, errormsg,
						Toast.LENGTH_LONG).show();
			}

		}

	}
}
