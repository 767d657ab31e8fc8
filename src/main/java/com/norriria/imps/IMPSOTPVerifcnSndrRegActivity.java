/*
 * Verifies the OTP that completes IMPS sender registration, or asks the server to resend it.
 * onCreate reads the sender ID, number, account number and OTP reference from the launching intent
 * and records when the screen opened. onClick sets resendORotp and starts an OTPVerification task
 * with positional arguments. The task posts them and then uses parseJsonResponse to read the
 * status. A confirmed OTP opens IMPSActivity in IMPS mode, and a successful resend hides the
 * resend button.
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

public class IMPSOTPVerifcnSndrRegActivity extends BaseActivity implements
		View.OnClickListener {

	Button btnOTPSubmit, btnOTPResend;
	String status, appKey, acno, number,otpRefNo, url, senderID, errorcode, errormsg;
	/**
	 * 1 means resend and 2 means submit. onClick sets it before execute, and the task reads it in
	 * both doInBackground and onPostExecute.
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
	 * timeStart is fixed in onCreate and timeEnd is refreshed on each resend tap. Both are
	 * whole-second strings parsed back into d1 and d2.
	 */
	String timeStart, timeEnd;
	HelperFunctions helpersfn;
	HelperIMPS helperIMPS;
	private String regUser;
	private String TAG_Status = "status", TAG_macID = "mac_id",
			TAG_AppKey = "appKey", TAG_OTP = "otp", TAG_SndrID = "senderid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impsotpverifcn);
		context = this;

		btnOTPSubmit = (Button) findViewById(R.id.btn_otpSubmit);
		btnOTPSubmit.setOnClickListener(this);

		btnOTPResend = (Button) findViewById(R.id.btn_otprsnd);

		btnOTPResend.setOnClickListener(this);

		txtOTP = (EditText) findViewById(R.id.txtOTP);

		// These four extras are posted to the server unchanged in later requests.
		senderID = getIntent().getExtras().getString(TAG_SndrID);
		number = getIntent().getExtras().getString("number");
		acno = getIntent().getExtras().getString("acno");
		otpRefNo = getIntent().getExtras().getString("otpRefNo");
		Log.d("values", "are" + number);
		Log.d("values", "are" + acno);

		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		cd = new ConnectionDetector(getApplicationContext());
		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();
		timeStart = dateformat.format(c.getTime());

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		// Base path; onClick appends senderVerification/ or reSenderVerification/ to it.
		url = ip + "/imps/";

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_otpSubmit:
			resendORotp = 2;
			String OTP = txtOTP.getText().toString();
			if (OTP.trim().isEmpty()) {
				Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this,
						R.string.otp_should_not_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				if (cd.isConnectingToInternet()) {
					// Argument order is URL, MAC ID, app key, OTP, sender ID, number, account
					// number, OTP reference. doInBackground reads them by these indexes.
					new OTPVerification().execute(url + "senderVerification/",
							helperIMPS.getMacID(), appKey, OTP, senderID,
							number, acno,otpRefNo);
				} else {
					Toast.makeText(
							IMPSOTPVerifcnSndrRegActivity.this,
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
			// Whole minutes since the screen opened, reduced modulo 60. Example: 45 seconds gives
			// 45000 ms and 0 minutes, so the wait message shows. 2 minutes 10 seconds gives 130000
			// ms and 2 minutes, so the resend goes out.
			long diffMinutes = diff / (60 * 1000) % 60;
			if (diffMinutes <= 0) {
				Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this,
						R.string.please_try_after_one_minute,
						Toast.LENGTH_SHORT).show();
			} else {

				if (cd.isConnectingToInternet()) {

					// Resend arguments are URL, MAC ID, app key, sender ID, number and account
					// number, with no OTP or reference.
					new OTPVerification().execute(url
							+ "reSenderVerification/", helperIMPS.getMacID(),
							appKey, senderID, number, acno);
				} else {
					Toast.makeText(
							IMPSOTPVerifcnSndrRegActivity.this,
							R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
				}

			}

			break;

		}
	}

	/**
	 * Returns true only when status equals true, ignoring case and surrounding spaces. There is no
	 * branch for false, so errormsg keeps the fixed text set in doInBackground. A status of 403 or
	 * 401 shows a session-expired toast, opens Reg_mPinActivity and finishes. A JSON failure
	 * stores the exception message.
	 */
	public boolean parseJsonResponse(String response) {

		boolean valid = false;
		try {
			jsonObject = new JSONObject(response);
			status = jsonObject.getString(TAG_Status);
			if (status.trim().equalsIgnoreCase("true")) {
				valid = true;
			} else if (status
					.matches("403")
					|| status.matches("401")) {
				Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this,
						R.string.session_expired_please_re_login,
						Toast.LENGTH_SHORT).show();
				Intent intentTomnpin = new Intent(
						IMPSOTPVerifcnSndrRegActivity.this,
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
	 * Each instance runs once, as AsyncTask requires, and onClick creates a new one per tap.
	 */
	public class OTPVerification extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(
				IMPSOTPVerifcnSndrRegActivity.this, R.style.CustomDialog);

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
			// If neither mode branch runs, this non-JSON value reaches onPostExecute and is
			// handled by respMessage.
			String response = "false";

			if (resendORotp == 1) {

				List<NameValuePair> urlParamsResend = new ArrayList<NameValuePair>(
						5);
				urlParamsResend.add(new BasicNameValuePair(TAG_macID, params[1]));
				urlParamsResend
						.add(new BasicNameValuePair(TAG_AppKey, params[2]));
				urlParamsResend.add(new BasicNameValuePair(TAG_SndrID,
						params[3]));
				urlParamsResend
						.add(new BasicNameValuePair("number", params[4]));
				urlParamsResend.add(new BasicNameValuePair("acno", params[5]));

				response = apiReq.postRequest(params[0], urlParamsResend);
				// Fallback text shown when the reply is JSON but status is not true.
				errormsg = "Resend OTP failed";

			} else if (resendORotp == 2) {

				List<NameValuePair> urlParamsOTP = new ArrayList<NameValuePair>(
						6);
				urlParamsOTP.add(new BasicNameValuePair(TAG_macID, params[1]));
				urlParamsOTP
						.add(new BasicNameValuePair(TAG_AppKey, params[2]));
				urlParamsOTP.add(new BasicNameValuePair(TAG_OTP, params[3]));
				urlParamsOTP.add(new BasicNameValuePair(TAG_SndrID, params[4]));
				urlParamsOTP.add(new BasicNameValuePair("number", params[5]));
				urlParamsOTP.add(new BasicNameValuePair("acno", params[6]));
				urlParamsOTP.add(new BasicNameValuePair("otpRefNo", params[7]));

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
			Log.d("otp send or resend", response);

			// Replies not starting with { or [ are plain text, converted to a message by
			// respMessage.
			if (!response.startsWith("{") && !response.startsWith("[")) {
				errormsg = helpersfn.respMessage(response);
				Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
			} else if (parseJsonResponse(response)) {

				if (resendORotp == 2) {
					Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this,
							R.string.sender_registration_succesfully_completed,
							Toast.LENGTH_SHORT).show();

					Intent intentToImps = new Intent(
							IMPSOTPVerifcnSndrRegActivity.this, IMPSActivity.class);
					// The mode is fixed here, unlike the beneficiary screen, which passes on the
					// mode it received.
					intentToImps.putExtra("mode", "IMPS");
					startActivity(intentToImps);
					finish();

				} else if (resendORotp == 1) {
					// Hides the button after a successful resend so it cannot be tapped again on
					// this screen.
					btnOTPResend.setVisibility(View.GONE);

				}

			} else {
				// Also reached after a 401 or 403, since parseJsonResponse returns false then.
				Toast.makeText(IMPSOTPVerifcnSndrRegActivity.this, errormsg,
						Toast.LENGTH_LONG).show();
			}

		}

	}
}
