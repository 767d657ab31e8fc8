/*
 * Screen for entering the OTP that confirms a fund transfer, or for asking the server to send it
 * again. onCreate reads the transaction details from the launching intent and records when the
 * screen opened. onClick sets resendORotp to 2 for submit or 1 for resend, then starts
 * OTPVerification, which builds and posts the matching form and hands the reply back on the UI
 * thread. parseJsonResponse writes status, errorcode and errormsg into shared fields that
 * onPostExecute reads right after it returns.
 */
package com.norriria.maximus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.TrnResponse;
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

public class MaximusOTPVerificationFundTransfer extends BaseActivity implements View.OnClickListener {

	Button btnOTPSubmit, btnOTPResend;
	EditText txtOTP;
	/**
	 * Shared by onClick, the background task and parseJsonResponse; status, errorcode and errormsg
	 * hold the latest parsed reply and are read after each parse.
	 */
	String BenefAcNo, Amount, receiverID, md, ReceicerID, errormsg,
			txnID, errorcode, uTxnID, OtpRefNo, url, status,AcNo;
	
	private String mode, benefType,regUser;
	Calendar c;
	ConnectionDetector cd;
	TrnResponse objResponse;
	Context context;
	SimpleDateFormat dateformat;
	String timeStart, timeEnd, appKey;
	TextView txtTxnID;
	JSONObject jsonObject = null;
	Date d1 = null;
	Date d2 = null;
	private SharedPreferences pref;

	DatabaseHelper dbhelper;
	/**
	 * Stays 0 until a button is pressed, then 1 for resend or 2 for submit; one flag selects both
	 * the request shape and how the reply is handled.
	 */
	int resendORotp = 0;
	Boolean IsIMPS=false;

	HelperIMPS helperIMPS;
	HelperFunctions helpersfn;

	/**
	 * Names used both as form field keys in requests and as keys read from the JSON reply.
	 */
	private String TAG_macID = "mac_id", TAG_UtxnID = "user_txn_id",
			TAG_TxnID = "txn_id", TAG_AppKey = "appKey",
			TAG_Acno = "sender_acno", TAG_OTP = "otp", TAG_Status = "status",
			TAG_ErrorMessage = "message", TAG_ErrorCode = "error_code",
			TAG_Fees = "fees", TAG_TrnAmount = "txn_amt", TAG_OTPRefNO = "otpRefNo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maximus_otpverification);

		context = this;
		cd = new ConnectionDetector(this.getApplicationContext());
		helperIMPS = new HelperIMPS(this);
		mode = getIntent().getStringExtra("mode");
		helpersfn = new HelperFunctions(MaximusOTPVerificationFundTransfer.this);
		regUser = helpersfn.getCustomerName();
		IsIMPS= getIntent().getBooleanExtra("isIMPS",false);
		pref = context.getSharedPreferences("impskey",
				Context.MODE_PRIVATE);
		benefType =  getIntent().getStringExtra("benefType");
		
		btnOTPSubmit = (Button) findViewById(R.id.btn_paymntotpSubmit);
		btnOTPSubmit.setOnClickListener(this);

		btnOTPResend = (Button) findViewById(R.id.btn_paymntotprsnd);
		btnOTPResend.setOnClickListener(this);

		txtOTP = (EditText) findViewById(R.id.txtpaymntOTP);
		txtTxnID = (TextView) findViewById(R.id.txtmsg);
		
		String ip=getString(R.string.ip);
		appKey=getString(R.string.appKey);
		
		// Base path; onClick appends the endpoint name for each request.
		url=ip + "/imps/";

		/* Transaction details passed in by the calling activity, also needed when resending the OTP */

		BenefAcNo = getIntent().getExtras().getString("BenefAcNo");
		Amount = getIntent().getExtras().getString("Amount");
		// Replaced at the later assignment by the value carried in the responseObj extra.
		OtpRefNo = getIntent().getStringExtra("OtpRefNo");
		receiverID = getIntent().getExtras().getString("receiver_id");
		AcNo=getIntent().getExtras().getString("acno");
		objResponse = (TrnResponse) getIntent().getSerializableExtra(
				"responseObj");
		// The intent must carry a responseObj extra, since its transaction id and OTP reference
		// are read here.
		txnID = objResponse.getTxnID();
		// Always empty, and sent as user_txn_id on a resend.
		uTxnID = "";
		OtpRefNo = objResponse.getOtpRefNo();
		txtTxnID.setText(getApplicationContext().getString(
				R.string.please_enter_the_otp_send_to_your_mobile_number_n_txn_id_)
				+ txnID);

		benefType =  getIntent().getStringExtra("benefType");

		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();
		// Opening time, kept as formatted text; the resend button measures the wait from here.
		timeStart = dateformat.format(c.getTime());

		
		dbhelper = new DatabaseHelper(this);
	}

			
	/*
	 * Parses the JSON response received in onPostExecute, sets status,
	 * error code and error message, and returns true when status is "true".
	 */

	public boolean parseJsonResponse(String response) {
		boolean res = false;
		try {
			// getString throws JSONException on a missing key, so keys after it are not read and
			// res stays false.
			jsonObject = new JSONObject(response);
			status = jsonObject.getString(TAG_Status);
			errorcode = jsonObject.getString(TAG_ErrorCode);
			errormsg = jsonObject.getString(TAG_ErrorMessage);

			// Trimmed and case-insensitive, so " TRUE " counts as success.
			if (status.trim().equalsIgnoreCase("true")) {
				res = true;

			}
		}

		catch (JSONException e) {
		    ErrorReporting.reportError(e, getClass().getName(), regUser);
			errormsg = e.getMessage();
			e.printStackTrace();
		}
		// status is still null if "status" itself was missing. After a parse failure it holds a
		// value, possibly left over from an earlier response, only when a later key such as
		// "error_code" or "message" failed.
		if (status != null && (status.matches("403") || status.matches("401"))) {
			Toast.makeText(MaximusOTPVerificationFundTransfer.this, getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
			Intent intentTomnpin = new Intent(MaximusOTPVerificationFundTransfer.this, Reg_mPinActivity.class);
			startActivity(intentTomnpin);
			finish();
		}

		return res;

	}

	/*
	 * Handles the submit and resend button clicks
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_paymntotpSubmit:
			// Set before the empty check, so an empty OTP still leaves the flag at 2.
			resendORotp = 2;
			String OTP = txtOTP.getText().toString();

			if (OTP.trim().isEmpty()) {
				Toast.makeText(
						MaximusOTPVerificationFundTransfer.this,
						getApplicationContext().getString(
								R.string.enter_received_otp), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (cd.isConnectingToInternet()) {
					OTPVerification bankList = new OTPVerification();
					// Argument positions: 0 url, 1 mode, 2 MAC id, 3 BenefAcNo (posted as
					// sender_acno), 4 OTP, 5 appKey, 6 Amount, 7 OtpRefNo, matching the indexes
					// read when the flag is 2.
					bankList.execute(url + "paymentVerification/", mode,MaximusOTPVerificationFundTransfer.this.helperIMPS
							.getMacID(),
							
							BenefAcNo,
							OTP, appKey,
							Amount, OtpRefNo);


				} else {
					Toast.makeText(
							MaximusOTPVerificationFundTransfer.this,
							getApplicationContext().getString(
									R.string.please_check_your_connection_and_try_again),
							Toast.LENGTH_SHORT).show();

				}
			}

			break;

		case R.id.btn_paymntotprsnd:
			
			resendORotp=1;							
			c=Calendar.getInstance();
			// Formatting and parsing both times through the same pattern drops milliseconds, so
			// the difference is in whole seconds.
			timeEnd = dateformat.format(c.getTime());
			try {
				d1 = dateformat.parse(timeStart);
				d2 = dateformat.parse(timeEnd);
			} catch (ParseException e) {			
			    ErrorReporting.reportError(e, getClass().getName(), regUser);
				e.printStackTrace();
			}
			long diff = d2.getTime() - d1.getTime();
			// Whole minutes within the hour: 90 s gives 90000 / 60000 = 1, and 1 % 60 = 1, so
			// resend is allowed; 45 s gives 0 and is refused.
			long diffMinutes = diff / (60 * 1000) % 60;
			Log.d("diffMinutes", Long.toString(diffMinutes));

			if(diffMinutes>0)
			{
			
			if (cd.isConnectingToInternet()) {
				OTPVerification OTPVerify = new OTPVerification();
				// Resend arguments: 3 uTxnID, 4 txnID, 5 appKey, 6 OtpRefNo, matching the indexes
				// read when the flag is 1.
				OTPVerify.execute(url + "rePaymentVerification/",mode,MaximusOTPVerificationFundTransfer.this.helperIMPS
					.getMacID(), uTxnID, txnID, appKey,OtpRefNo);
			} else {
				Toast.makeText(
						MaximusOTPVerificationFundTransfer.this,
						getApplicationContext().getString(
								R.string.please_check_your_connection_and_try_again),
						Toast.LENGTH_SHORT).show();
			}
			}
			else
			{
				Toast.makeText(MaximusOTPVerificationFundTransfer.this,getString(R.string.please_try_after_one_minute), Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}
	
	
	/*
	 * Sends the OTP verification or OTP resend request in the background
	 */

	public class OTPVerification extends AsyncTask<String, Void, String> {
		
		/**
		 * Each task gets its own dialog; it cannot be cancelled, so the screen is blocked until
		 * onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				MaximusOTPVerificationFundTransfer.this, R.style.CustomDialog);
		
		@Override
		protected void onPreExecute() {

			Dialog.setMessage(getString(R.string.verifying_otp));
			Dialog.setCancelable(false);
			Dialog.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			APIRequests jParser = new APIRequests(context);
			// Returned unchanged when the flag is neither 1 nor 2; it does not start with a brace,
			// so onPostExecute treats it as a non-JSON reply.
			String json = "false";
			// Reads the outer flag while running, not a copy taken when execute was called.
			if (resendORotp == 1) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mode_type", args[1]));
				params.add(new BasicNameValuePair(TAG_macID, args[2]));
				params.add(new BasicNameValuePair(TAG_UtxnID, args[3]));
				params.add(new BasicNameValuePair(TAG_TxnID, args[4]));
				params.add(new BasicNameValuePair(TAG_AppKey, args[5]));
				params.add(new BasicNameValuePair(TAG_OTPRefNO, args[6]));
				
				json = jParser.postRequest(args[0], params);

			} else if (resendORotp == 2) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mode_type", args[1]));
				params.add(new BasicNameValuePair(TAG_macID, args[2]));
				params.add(new BasicNameValuePair(TAG_Acno, args[3]));
				params.add(new BasicNameValuePair(TAG_OTP, args[4]));
				params.add(new BasicNameValuePair(TAG_AppKey, args[5]));
				params.add(new BasicNameValuePair(TAG_TrnAmount, args[6]));
				params.add(new BasicNameValuePair(TAG_OTPRefNO, args[7]));
				// Taken from the intent field rather than from args.
				params.add(new BasicNameValuePair("benefType", benefType));
				json = jParser.postRequest(args[0], params);
			}

			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			Dialog.dismiss();
			// Replies that do not start with "{" or "[" are turned into display text by
			// respMessage instead of being parsed.
			if (!(json.startsWith("{") || json.startsWith("["))) {
				errormsg = helpersfn.respMessage(json);

				Toast.makeText(MaximusOTPVerificationFundTransfer.this, errormsg,
						Toast.LENGTH_LONG).show();
			} else {
				// A true result also means errorcode and errormsg were filled from this reply.
				if (MaximusOTPVerificationFundTransfer.this.parseJsonResponse(json)) {

					if (resendORotp == 2) {
						
						// Code "101" is checked first, then beneficiary type "2", and otherwise
						// the server message is shown; the screen closes in all three cases.
						if (errorcode.equals("101")) {
							Toast.makeText(MaximusOTPVerificationFundTransfer.this,
									getString(R.string.fund_reversed_successfully),
									Toast.LENGTH_SHORT).show();
						}
						else if(benefType.equals("2"))
						{
							Toast.makeText(MaximusOTPVerificationFundTransfer.this,
									getString(R.string.fund_successfully_transferred),
									Toast.LENGTH_SHORT).show();
						}
						else {
						
							Toast.makeText(MaximusOTPVerificationFundTransfer.this,
									errormsg, Toast.LENGTH_LONG).show();
							
						}

						MaximusOTPVerificationFundTransfer.this.finish();

					} else if (resendORotp == 1) {
					
						// Hidden after a successful resend, so only one resend can be made from
						// this screen.
						btnOTPResend.setVisibility(View.GONE);
						
					}

				} else {
				
					// errormsg is the server message or, after a parse failure, the exception
					// message.
					Toast.makeText(MaximusOTPVerificationFundTransfer.this,
							errormsg, Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	// When LogOut returns 1 the touch is consumed here and never reaches any view.
	if(helpersfn.LogOut()==1)
	return false;
	else
	    return super.dispatchTouchEvent( ev );
	}






}
