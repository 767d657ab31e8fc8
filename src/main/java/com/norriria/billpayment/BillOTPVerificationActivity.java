/*
 * Collects a four-digit bill-payment OTP from four single-digit boxes, posts it with the device
 * ID, app key and the tempId extra to a verify endpoint, and on a successful reply opens the
 * receipt screen. Each box's watcher rebuilds the shared enteredOTP buffer from all four boxes,
 * then moves focus forward on a digit or back on clearing, and the verify button reads that
 * buffer. A resend link posts the same identifiers with a resend flag to a second endpoint and
 * shows the server's message. Both requests run as AsyncTasks whose execute arguments must follow
 * the index order each doInBackground reads.
 */
package com.norriria.billpayment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BillOTPVerificationActivity extends BaseActivity {

	Context context;

	/**
	 * Form field keys posted to the endpoints; TAG_Verify and TAG_OTP are sent only by the verify
	 * request.
	 */
	private String TAG_macID = "macID";
	private String TAG_AppKey = "appKey";
	private String TAG_Verify = "VerifyPayment";
	private String TAG_TempId = "tempId";
	private String TAG_OTP = "OTP";

	/**
	 * Keys read from the JSON reply of either endpoint.
	 */
	private String TAG_Status = "status";
	private String TAG_Message = "message";
	String appKey;
	private EditText etOTP1, etOTP2, etOTP3, etOTP4;
	private Button btVerify;
	/**
	 * Holds the OTP digits in box order; rebuildOTP rewrites it on every box change and the verify
	 * button reads it.
	 */
	private StringBuilder enteredOTP;
	private TextView txtresendOTP;

	String message, url, url1, macID, errormsg, tempId, mTransactionAmount;
	HelperFunctions helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_o_t_p_verification);

		helper = new HelperFunctions(this);
		macID = helper.getUUID();
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		// url is the verify endpoint and url1 the resend endpoint, both under the same host string
		// from resources.
		url = ip + "/bbps/verify_payment_otp/";
		url1 = ip + "/bbps/resend_payment_otp/";
		// The tempId extra from the launching intent is sent with both requests and stays null if
		// the extra is absent.
		tempId = getIntent().getStringExtra("tempId");

		etOTP1 = (EditText) findViewById(R.id.etOTP1);
		etOTP2 = (EditText) findViewById(R.id.etOTP2);
		etOTP3 = (EditText) findViewById(R.id.etOTP3);
		etOTP4 = (EditText) findViewById(R.id.etOTP4);
		btVerify = (Button) findViewById(R.id.btVerify);
		txtresendOTP = (TextView) findViewById(R.id.txtresendOTP);

		enteredOTP = new StringBuilder();
		mTransactionAmount = getIntent().getStringExtra("txnAmount");
		etOTP1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				if (!TextUtils.isEmpty(temp)) {
					// Non-empty text that is not all digits leaves both the buffer and the focus
					// unchanged.
					if (TextUtils.isDigitsOnly(temp)) {
						// The OTP is rebuilt from all four boxes in box order, so boxes may be
						// filled or overwritten in any order.
						rebuildOTP();
						etOTP2.requestFocus();
					}
				} else {
					// Clearing a box rebuilds the OTP from the boxes that still hold digits.
					rebuildOTP();
				}
			}
		});

		etOTP2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				if (!TextUtils.isEmpty(temp)) {
					if (TextUtils.isDigitsOnly(temp)) {
						rebuildOTP();
						etOTP3.requestFocus();
					}
				} else {
					// Clearing this box rebuilds the OTP and moves focus back to the previous box.
					rebuildOTP();
					etOTP1.requestFocus();
				}
			}
		});

		etOTP3.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				if (!TextUtils.isEmpty(temp)) {
					if (TextUtils.isDigitsOnly(temp)) {
						rebuildOTP();
						etOTP4.requestFocus();
					}
				} else {
					rebuildOTP();
					etOTP2.requestFocus();
				}
			}
		});

		etOTP4.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				if (!TextUtils.isEmpty(temp)) {
					if (TextUtils.isDigitsOnly(temp)) {
						// The last box records its digit but moves focus nowhere, so the user
						// submits with the button.
						rebuildOTP();
					}
				} else {
					rebuildOTP();
					etOTP3.requestFocus();
				}

			}
		});

		btVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (validate()) {
					String sOTP = enteredOTP.toString();

					// validate passes once any box is filled, so this length check rejects partial
					// entry. With boxes "1", "", "3", "4" the buffer is "134", length 3, and
					// nothing is sent and no message is shown.
					if (!TextUtils.isEmpty(sOTP) && sOTP.length() == 4) {
						// Arguments map to param[0..5] in doInBackground: URL, device ID, app key,
						// verify flag, tempId and OTP.
						new VerifyBillPaymentOTP().execute(url, macID, appKey,
								"true", tempId, sOTP);
					}
				}
			}
		});

		txtresendOTP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Arguments map to param[0..4] in MakePayment: URL, device ID, app key, tempId and
				// the ResendOTP flag.
				new MakePayment().execute(url1, macID, appKey, tempId, "true");
			}
		});
	}

	/**
	 * Clears the buffer and appends the text of each box that is all digits.
	 * TextUtils.isDigitsOnly returns true for an empty string, so an empty box adds nothing and
	 * later digits close up, giving "134" for boxes "1", "", "3", "4".
	 */
	private void rebuildOTP() {
		enteredOTP.setLength(0);
		for (EditText et : new EditText[] { etOTP1, etOTP2, etOTP3, etOTP4 }) {
			String digit = et.getText().toString();
			if (TextUtils.isDigitsOnly(digit)) {
				enteredOTP.append(digit);
			}
		}
	}

	/**
	 * Fails and shows a toast only when all four boxes are empty; any partial entry returns true.
	 */
	private boolean validate() {

		if (etOTP1.getText().toString().length() == 0
				&& etOTP2.getText().toString().length() == 0
				&& etOTP3.getText().toString().length() == 0
				&& etOTP4.getText().toString().length() == 0) {
			Toast.makeText(this,R.string.please_enter_the_otp, Toast.LENGTH_LONG).show();

			return false;
		}
		return true;
	}

	/**
	 * The progress dialog is built with the task, shown in onPreExecute on the UI thread and
	 * dismissed in onPostExecute. It is not cancelable, so the user waits for the reply.
	 */
	private class VerifyBillPaymentOTP extends AsyncTask<String, Void, String> {

		private ProgressDialog Dialog = new ProgressDialog(
				BillOTPVerificationActivity.this, R.style.CustomDialog);

		@Override
		protected String doInBackground(String... param) {
			APIRequests apiReq = new APIRequests(BillOTPVerificationActivity.this);

			List<NameValuePair> stringPairs = new ArrayList<NameValuePair>();

			stringPairs.add(new BasicNameValuePair(TAG_macID, param[1]));
			stringPairs.add(new BasicNameValuePair(TAG_AppKey, param[2]));
			stringPairs.add(new BasicNameValuePair(TAG_Verify, param[3]));
			stringPairs.add(new BasicNameValuePair(TAG_TempId, param[4]));
			stringPairs.add(new BasicNameValuePair(TAG_OTP, param[5]));

			// postRequest runs on the background thread. The raw reply is logged and passed
			// unchanged to onPostExecute.
			String res = apiReq.postRequest(param[0], stringPairs);
			errormsg = "";
			Log.e("response", res);
			return res;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();

		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("Url response", result.trim());
			super.onPostExecute(result);
			Dialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				String status = json.getString(TAG_Status);

				// message is set before ResponseData is read, so the catch below can still show
				// the server's text when a later field is missing.
				message = json.getString(TAG_Message);
				// ResponseData is read before the status check, so a reply without it throws
				// JSONException even when status is false, and the catch shows message.
				JSONObject jsResponseData = json.getJSONObject("ResponseData");
				// The comparison ignores case, so "true" and "TRUE" both count as success.
				if (status.equalsIgnoreCase("true")) {

					// getString throws if any of these four fields is missing, and the receipt
					// screen is then not opened.
					String mTransactionNumber = jsResponseData.getString("BbpsTxnId");
					String mReferenceNumber = jsResponseData.getString("SourceRefNum");
					String mRechargeNumber = jsResponseData.getString("Context");
					String txnAmount = jsResponseData.getString("TransAmount");


					Intent i = new Intent(BillOTPVerificationActivity.this, ReceiptActivity.class);

				    // ReceiptActivity gets the transaction ID and amount under the same keys the
				    // reply used.
				    i.putExtra("BbpsTxnId",mTransactionNumber);
					i.putExtra("TransAmount",txnAmount);


					startActivity(i);

				} else {
					Toast.makeText(BillOTPVerificationActivity.this, message, Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				Toast.makeText(BillOTPVerificationActivity.this, message, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	private class MakePayment extends AsyncTask<String, Void, String> {

		private ProgressDialog Dialog = new ProgressDialog(
				BillOTPVerificationActivity.this, R.style.CustomDialog);

		@Override
		protected String doInBackground(String... param) {
			APIRequests apiReq = new APIRequests(BillOTPVerificationActivity.this);

			List<NameValuePair> stringPairs = new ArrayList<NameValuePair>();

			stringPairs.add(new BasicNameValuePair(TAG_macID, param[1]));
			stringPairs.add(new BasicNameValuePair(TAG_AppKey, param[2]));
			stringPairs.add(new BasicNameValuePair(TAG_TempId, param[3]));
			stringPairs.add(new BasicNameValuePair("ResendOTP", param[4]));

			String res = apiReq.postRequest(param[0], stringPairs);
			errormsg = "";
			Log.e("response", res);
			return res;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();

		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("Url response", result.trim());
			super.onPostExecute(result);
			Dialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				String status = json.getString(TAG_Status);
				message = json.getString(TAG_Message);

				// Both branches show the server message as a short toast, so the reply text alone
				// tells the user whether the resend worked.
				if (status.equalsIgnoreCase("true")) {
					Toast.makeText(BillOTPVerificationActivity.this, message,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BillOTPVerificationActivity.this,
							"" + message, Toast.LENGTH_SHORT).show();

				}

			} catch (JSONException e) {
				// Reached when the reply is not JSON or lacks status or message. message then
				// holds whatever an earlier reply set, or null if none did.
				Toast.makeText(BillOTPVerificationActivity.this, message,
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the helper's LogOut returns 1, returning false stops touch events from reaching any
		// view on this screen.
		if (helper.LogOut() == 1) {
			return false;
		} else
			return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity before the home grid is started.
		super.onBackPressed();
		Intent i = new Intent(this, HomePageGridActivity.class);

		// CLEAR_TOP with SINGLE_TOP reuses an existing home grid instance in the task and removes
		// the activities above it, instead of stacking a new copy.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

}
