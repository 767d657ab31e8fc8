/*
 * Lets the user confirm, by OTP, a fund transfer started on an earlier screen, or ask for the OTP
 * again, by posting to the server's payment-verification endpoints. onCreate reads intent extras
 * and a stored key that picks one of two request shapes: for key "1" or "2" the extras carry the
 * beneficiary account, receiver ID, amount and OTP reference, and for any other key a serialized
 * TrnResponse supplies the transaction ID, fees and amount. onClick sets resendORotp to 1 or 2 and
 * starts OTPVerification, whose doInBackground reads that field to choose which positional params
 * form the POST body, so the argument order given to execute must match its indexes. onPostExecute
 * feeds the reply to parseJsonResponse, which fills status, errorcode and errormsg, then shows a
 * toast and either closes the screen or hides the resend button.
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

public class NEFTOTPVerfcnFndTrnsfrActivity extends BaseActivity implements
		View.OnClickListener {

	DatabaseHelper dbhelper;
	// All URL's
	String url, appKey;

	// Button
	Button btnOTPSubmit, btnOTPResend;

	// Editext for OTP
	EditText txtOTP;
	Context context;
	HelperFunctions helpersfn;
	/**
	 * mode is sent as mode_type and BenefType as beneficiaryType on every request; regUser only
	 * tags error reports.
	 */
	private String mode, BenefType, regUser;
	/**
	 * Set to "IMPS" or "NEFT" from the isIMPS extra; it is sent as the "md" pair on verification
	 * requests only.
	 */
	String md;

	/**
	 * Overwritten by each parseJsonResponse call, so it only reflects the latest reply.
	 */
	JSONObject jsonObject = null;

	// message txn id
	TextView txtTxnID;

	// Transaction response passed in from the previous screen
	TrnResponse objResponse;

	// Parameter of txn response
	String status, errormsg, errorcode, txnID, uTxnID, OtpRefNo;

	// Date and time for to get the diff time in min to send resend option
	SimpleDateFormat dateformat;
	Calendar c;
	/**
	 * timeStart is assigned only in onCreate, so the resend wait is measured from when the screen
	 * opened, not from an earlier resend.
	 */
	String timeStart, timeEnd;
	Date d1 = null;
	Date d2 = null;

	ConnectionDetector cd;
	private String TAG_macID = "mac_id";
	private String TAG_RcvrID = "receiver_id";
	private String TAG_UtxnID = "user_txn_id";
	private String TAG_TxnID = "txn_id";
	private String TAG_AppKey = "appKey";
	/**
	 * AcNo and receiverID are filled only for keys other than "1"/"2"; BenefAcNo, ReceicerID and
	 * Amount are filled only for "1"/"2".
	 */
	String AcNo, BenefAcNo, receiverID, ReceicerID, Amount;
	private String TAG_Acno = "sender_acno";
	private String TAG_OTP = "otp";
	private String TAG_Status = "status";
	private String TAG_ErrorMessage = "message";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Fees = "fees";
	private String TAG_TrnAmount = "txn_amt";
	private String TAG_OTPRefNO = "otpRefNo";

	// Variable to know OTP verification or Re-send OTP
	int resendORotp = 0;
	/**
	 * onCreate replaces this default with the stored "neftkey" value (itself defaulting to "0")
	 * and forces it back to "1" for IMPS.
	 */
	private String NEFTKey = "1";

	Boolean IsIMPS = false;
	HelperIMPS helperIMPS;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neftpayment_otp);
		context = this;
		cd = new ConnectionDetector(getApplicationContext());
		helperIMPS = new HelperIMPS(this);
		mode = getIntent().getStringExtra("mode");
		helpersfn = new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();

		IsIMPS = getIntent().getBooleanExtra("isIMPS", false);

		// Preferences file "impskey" opened in mode 0, which is MODE_PRIVATE.
		SharedPreferences neftkey = context.getSharedPreferences("impskey", 0);

		String NEFT = neftkey.getString("neftkey", "0");
		NEFTKey = NEFT;
		// An IMPS transfer always uses the extras-based request shape, whatever key is stored.
		if (IsIMPS) {
			NEFTKey = "1";
			md = "IMPS";
		} else {
			md = "NEFT";
		}
		BenefType = getIntent().getExtras().getString("BenefType");

		btnOTPSubmit = (Button) findViewById(R.id.btn_paymntotpSubmit);
		btnOTPSubmit.setOnClickListener(this);

		btnOTPResend = (Button) findViewById(R.id.btn_paymntotprsnd);
		btnOTPResend.setOnClickListener(this);

		txtOTP = (EditText) findViewById(R.id.txtpaymntOTP);

		txtTxnID = (TextView) findViewById(R.id.txtmsg);

		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		// NEFT and IMPS requests both go under ip + "/imps/", with the endpoint name appended in
		// onClick.
		url = ip + "/imps/";

		// In the other branch the "responseObj" extra must be present, because its getters are
		// called directly.
		if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
			BenefAcNo = getIntent().getExtras().getString("BenefAcNo");
			ReceicerID = getIntent().getExtras().getString("ReceicerID");
			Log.e("receiverid", ReceicerID);
			Amount = getIntent().getExtras().getString("Amount");

			OtpRefNo = getIntent().getStringExtra("otpRefNo");

		} else {
			receiverID = getIntent().getExtras().getString("receiver_id");
			AcNo = getIntent().getExtras().getString("acno");
			objResponse = (TrnResponse) getIntent().getSerializableExtra(
					"responseObj");
			txnID = objResponse.getTxnID();
			uTxnID = "";
			OtpRefNo = objResponse.getOtpRefNo();
			txtTxnID.setText("Your TransactionID : " + txnID);
		}

		// Code to default set the Start time during OTP received
		dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();

		// Formatted to whole seconds; the resend check in onClick parses this string back.
		timeStart = dateformat.format(c.getTime());
		dbhelper = new DatabaseHelper(this);

	}

	/**
	 * Returns true only when "status", trimmed, equals "true" ignoring case. "status",
	 * "error_code" and "message" must all exist, or the JSONException is reported, errormsg takes
	 * the exception text and false is returned.
	 */
	public boolean parseJsonResponse(String jsonString) {
		boolean blRet = false;
		try {
			jsonObject = new JSONObject(jsonString);

			status = jsonObject.getString(TAG_Status);
			errorcode = jsonObject.getString(TAG_ErrorCode);
			errormsg = jsonObject.getString(TAG_ErrorMessage);

			if (status.trim().equalsIgnoreCase("true"))
				blRet = true;

		} catch (JSONException e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			errormsg = e.getMessage();
			e.printStackTrace();
		}
		// status keeps whatever the last successful read stored, so after a parse failure a
		// 403/401 status is only seen if "status" parsed before a later key failed. A 403/401
		// sends the user to Reg_mPinActivity and closes this screen.
		if (status != null && (status.matches("403") || status.matches("401"))) {
			Toast.makeText(NEFTOTPVerfcnFndTrnsfrActivity.this,
					getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
			Intent intentTomnpin = new Intent(NEFTOTPVerfcnFndTrnsfrActivity.this,
					Reg_mPinActivity.class);
			startActivity(intentTomnpin);
			finish();
		}
		return blRet;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// OTP Submit Button Process
		case R.id.btn_paymntotpSubmit:
			// For Processing Code Transfer
			resendORotp = 2;
			String OTP = txtOTP.getText().toString();
			// Checking the OTP value
			if (OTP.trim().isEmpty())
				Toast.makeText(this,
						getString(R.string.enter_received_otp),
						Toast.LENGTH_SHORT).show();
			// Else do verification
			else if (cd.isConnectingToInternet()) {

				Log.d("mode", "msg" + md);

				// fund transfer for regular or one time

				if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
					// Ten arguments become params[0..9] in the resendORotp == 2, key "1"/"2"
					// branch: url, mode, MAC ID, account, OTP, appKey, md, receiver ID, amount,
					// OTP reference.
					new OTPVerification().execute(url + "paymentVerification/",
							mode, helperIMPS.getMacID(), BenefAcNo, OTP,
							appKey, md, ReceicerID, Amount, OtpRefNo);

				} else {
					// Thirteen arguments become params[0..12] in the other verification branch,
					// ending with md, receiver ID and OTP reference.
					new OTPVerification().execute(url + "paymentVerification/",
							mode, helperIMPS.getMacID(), uTxnID, AcNo, txnID, OTP,
							objResponse.getFees(), objResponse.getTrnAmount(),
							appKey, md, receiverID, OtpRefNo);
				}

			} else {
				Toast.makeText(this,
						getString(R.string.please_check_your_connection_and_try_again),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_paymntotprsnd:
			// Resend OTP
			resendORotp = 1;
			// Code to get End time finish Resend otp

			c = Calendar.getInstance();
			// Formatting through the same pattern drops milliseconds, so both times compare at
			// second precision.
			timeEnd = dateformat.format(c.getTime());

			try {
				d1 = dateformat.parse(timeStart);
				d2 = dateformat.parse(timeEnd);

			} catch (ParseException e) {
				ErrorReporting.reportError(e, getClass().getName(), regUser);
				e.printStackTrace();
			}

			// in milliseconds
			long diff = d2.getTime() - d1.getTime();

			// Whole minutes, then modulo 60. A 90-second gap gives 90000 / 60000 = 1 and the
			// resend goes ahead, while 45 seconds gives 0 and the toast shows; a 60-minute gap
			// also gives 0.
			long diffMinutes = diff / (60 * 1000) % 60;
			Log.d("diffMinutes", Long.toString(diffMinutes));
			if (diffMinutes <= 0) {
				Toast.makeText(this,
						getString(R.string.please_try_after_one_minute),
						Toast.LENGTH_SHORT).show();
			} else {
				// Checking for connection
				if (cd.isConnectingToInternet()) {
					if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
						// Five arguments map to params[0..4] in the resend, key "1"/"2" branch; no
						// OTP reference is sent here.
						new OTPVerification().execute(url
								+ "rePaymentVerification/", mode,
								helperIMPS.getMacID(), BenefAcNo, appKey);
					} else {
						// To call Re-send Transfer Link For OTP Verification
						new OTPVerification().execute(url
								+ "rePaymentVerification/", mode,
								helperIMPS.getMacID(), uTxnID,  txnID, appKey,
								receiverID, OtpRefNo);
					}
				} else {
					Toast.makeText(this,
							getString(R.string.please_check_your_connection_and_try_again),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}

	}

	public class OTPVerification extends AsyncTask<String, Void, String> {

		/**
		 * Each task builds its own dialog on the activity; it cannot be cancelled, so the screen
		 * stays blocked until onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				NEFTOTPVerfcnFndTrnsfrActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			// NOTE: You can call UI Element here.
			Dialog.setMessage(getString(R.string.verifying_otp));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(context);
			// If resendORotp is neither 1 nor 2 no request is made, and this "false" goes to the
			// non-JSON branch of onPostExecute.
			String responseStr = "false";

			if (resendORotp == 1) {
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				listParams.add(new BasicNameValuePair("beneficiaryType", BenefType));
				if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
					listParams.add(new BasicNameValuePair("mode_type",
							params[1]));
					listParams
							.add(new BasicNameValuePair(TAG_macID, params[2]));
					listParams.add(new BasicNameValuePair(TAG_Acno, params[3]));
					listParams
							.add(new BasicNameValuePair(TAG_AppKey, params[4]));
				} else {

					listParams.add(new BasicNameValuePair("mode_type",
							params[1]));
					listParams
							.add(new BasicNameValuePair(TAG_macID, params[2]));
					listParams.add(new BasicNameValuePair(TAG_UtxnID, params[3]));
					listParams.add(new BasicNameValuePair(TAG_TxnID, params[4]));
					listParams
							.add(new BasicNameValuePair(TAG_AppKey, params[5]));
					listParams
							.add(new BasicNameValuePair(TAG_RcvrID, params[6]));
					listParams.add(new BasicNameValuePair(TAG_OTPRefNO,
							params[7]));

				}

				responseStr = apiReq
						.postRequest(params[0], listParams);

			} else if (resendORotp == 2) {
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				listParams.add(new BasicNameValuePair("beneficiaryType",BenefType));
				if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
					listParams.add(new BasicNameValuePair("mode_type",
							params[1]));
					listParams
							.add(new BasicNameValuePair(TAG_macID, params[2]));
					listParams.add(new BasicNameValuePair(TAG_Acno, params[3]));
					listParams.add(new BasicNameValuePair(TAG_OTP, params[4]));
					listParams
							.add(new BasicNameValuePair(TAG_AppKey, params[5]));
					// In this branch the "md" pair carries the transfer type from params[6].
					listParams
							.add(new BasicNameValuePair("md", params[6]));
					listParams.add(new BasicNameValuePair("ReceiverID",
							params[7]));
					listParams.add(new BasicNameValuePair("Amount",
							params[8]));
					listParams.add(new BasicNameValuePair(TAG_OTPRefNO,
							params[9]));
					// The customer name comes from DatabaseHelper here, not from the
					// HelperFunctions name kept in regUser.
					listParams.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));


				} else {

					listParams.add(new BasicNameValuePair("mode_type",
							params[1]));
					listParams
							.add(new BasicNameValuePair(TAG_macID, params[2]));

					listParams.add(new BasicNameValuePair(TAG_UtxnID, params[3]));
					listParams.add(new BasicNameValuePair(TAG_Acno, params[4]));
					listParams.add(new BasicNameValuePair(TAG_TxnID, params[5]));

					listParams.add(new BasicNameValuePair(TAG_OTP, params[6]));
					listParams.add(new BasicNameValuePair(TAG_Fees, params[7]));
					listParams.add(new BasicNameValuePair(TAG_TrnAmount,
							params[8]));

					listParams
							.add(new BasicNameValuePair(TAG_AppKey, params[9]));
					// For keys other than "1"/"2" the transfer type sits at params[10].
					listParams.add(new BasicNameValuePair("md", params[10]));
					listParams
							.add(new BasicNameValuePair(TAG_RcvrID, params[11]));
					listParams.add(new BasicNameValuePair(TAG_OTPRefNO,
							params[12]));
					listParams.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
				}

				responseStr = apiReq
						.postRequest(params[0],listParams);
			}
			return responseStr;

		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			Log.e("res",result);
			// Only bodies starting with "{" or "[" are parsed; anything else, including the
			// "false" default, is turned into a message by respMessage.
			if (result.startsWith("{") || result.startsWith("["))// check for json format data
			{
				// Besides returning the flag, the parse may open Reg_mPinActivity and finish this
				// screen on a 403 or 401 status.
				if (parseJsonResponse(result)) {
					if (resendORotp == 2) {
						// payment verification
						if (errorcode.equals("101")) {
							Toast.makeText(
									NEFTOTPVerfcnFndTrnsfrActivity.this,
									getString(R.string.fund_reversed_successfully),
									Toast.LENGTH_SHORT).show();
						}// Success msg
						else {
							Toast.makeText(
									NEFTOTPVerfcnFndTrnsfrActivity.this,
									getString(R.string.fund_successfully_transferred),
									Toast.LENGTH_SHORT).show();
						}

						finish();
					}// Resend OTP Process
					else if (resendORotp == 1) {
						// After a successful resend the button is hidden, allowing one resend per
						// visit to this screen.
						btnOTPResend.setVisibility(View.GONE);
					}// End resend OTP

				} else {
					// errormsg holds either the server's "message" or the parse exception text.
					Toast.makeText(NEFTOTPVerfcnFndTrnsfrActivity.this, errormsg,
							Toast.LENGTH_SHORT).show();
				}
			} else// html formate data or "false"
			{

				errormsg = helpersfn.respMessage(result);
				Toast.makeText(NEFTOTPVerfcnFndTrnsfrActivity.this,errormsg, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

}
