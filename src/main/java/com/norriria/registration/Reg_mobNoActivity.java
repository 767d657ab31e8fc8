/*
 * Registers the device for a bank passbook account. The screen takes a country code and mobile
 * number and checks them. It then posts them on a background task to the server's register
 * endpoint, together with the device type, a device id, the account part passed in by the previous
 * screen and the app key. On a "true" status it stores one key row per returned account, resets
 * the saved mPin to "0" and shows a dialog that moves on to the mPin screen; on "false" it sends
 * the user back to the account-number screen. The device type, id and URL are set in onCreate, so
 * registerUser relies on onCreate having run first.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reg_mobNoActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Loop index reused by onPostExecute while walking the returned account array.
	 */
	int i;
	EditText mobNo;
	DatabaseHelper db;
	private TextView txtCountryCode;
	private String mUUID;
	String status, countryCode;
	Button btn_submit, btn_cancel;
	AlertDialog.Builder builder;
	ConnectionDetector cd;
	/**
	 * acPart comes from the launching intent; acno and productName hold the account currently
	 * being written to the database.
	 */
	String acno, acPart, productName, mobileno, devType, macID;
	InputMethodManager lIMManager;
	String MobNo;
	String Url, appKey;
	String key_data;
	/**
	 * Filled from a successful response and written, together with each account, into the
	 * database.
	 */
	String enckey = null, mid = null, isportal = null, Name;
	private String regUser;
	JSONObject AcNo;
	HelperFunctions helpersfn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobno);
		db = new DatabaseHelper(this);
		txtCountryCode = (TextView) findViewById(R.id.txtCountryCode);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		mobNo = (EditText) findViewById(R.id.txtmobileNo);
		mobNo.requestFocus();
		// The keyboard's Done action submits just like the submit button; returning false leaves
		// the event unconsumed, so the default Done handling still runs.
		mobNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
					registerUser();
				return false;
			}
		});

		// Forces the soft keyboard open so the focused mobile-number field can be typed into at
		// once.
		lIMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		lIMManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		// The success dialog is configured once here and only created and shown in onPostExecute
		// after a "true" status; it can be left only through OK.
		builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.registration_successfull_you_will_receive_an_mpin_via_sms)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(
										Reg_mobNoActivity.this,
										Reg_mPinActivity.class);
								// Clearing the task removes this and earlier screens, so Back from
								// the mPin screen does not return here.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}
						});
												
		// Expects the launching intent to carry extras with "acPart"; without any extras getExtras
		// returns null and the next line throws.
		Bundle b = getIntent().getExtras();
		acPart = b.getString("acPart");
		cd = new ConnectionDetector(getApplicationContext());

		helpersfn = new HelperFunctions(this);

		regUser = helpersfn.getCustomerName();
		String ip = getString(R.string.ip);
		Url = ip + "/passbook/register/";
		appKey = getResources().getString(R.string.appKey);

		// If building the WebView or reading the id throws, devType and macID stay null and the
		// error is reported and toasted instead.
		try {
			WebView w = new WebView(this);
			String s = w.getSettings().getUserAgentString();

			// A user agent containing "Mobile" marks a phone; any other user agent is treated as a
			// tablet.
			if (s.contains("Mobile")) {
				devType = "Android Phone";
			} else {
				devType = "Android Tablet";
			}

			macID = helpersfn.getUUID();
			// mUUID keeps the same id for use as the first value passed to db.insertkey.
			mUUID = macID;

		} catch (Exception e) {

			ErrorReporting.reportError(e, this.getClass().getName(),
					regUser);
			Toast.makeText(this, R.string.oop_internal_error,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:

			registerUser();

			break;

		case R.id.btn_cancel:

			finish();

			break;
		}
	}

	/**
	 * Does nothing unless validate passes; it then reads the trimmed inputs and hands them to the
	 * background task, or closes the screen if there is no connection.
	 */
	public void registerUser() {
		boolean isValid = validate();

		if (isValid) {
			countryCode = txtCountryCode.getText().toString().trim();
			mobileno = mobNo.getText().toString().trim();
			if (cd.isConnectingToInternet()) {
				try {

					AsyncReaddata readMe = new AsyncReaddata();
					// The argument order fixes the meaning of params[0] to params[6] in
					// doInBackground: URL, mobile number, device type, device id, account part,
					// app key, country code.
					readMe.execute(Url, mobileno, devType, macID, acPart,
							appKey, countryCode);

				} catch (Exception ex) {
					ErrorReporting.reportError(ex, this
							.getClass().getName(), regUser);
					Toast.makeText(this, R.string.please_contact_administrator,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						this,
						R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
						Toast.LENGTH_SHORT).show();
				// With no connection the screen closes after the toast rather than staying open
				// for a retry.
				finish();
			}

		}

	}

	// class to POST the registration details to the url
	class AsyncReaddata extends AsyncTask<String, String, String> {
		/**
		 * Non-cancelable progress dialog shown for the whole request and dismissed first in
		 * onPostExecute.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				Reg_mobNoActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Dialog.setMessage(getResources().getString(R.string.verifying));
			Dialog.setCancelable(false);
			Dialog.show();

		}

		/**
		 * Returns the response body on HTTP 200 and otherwise the status code as text, so
		 * onPostExecute gets a status string instead of JSON.
		 */
		@Override
		protected String doInBackground(String... params) {

			String responseText = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			List<NameValuePair> requestparams = new ArrayList<NameValuePair>();
			requestparams.add(new BasicNameValuePair("mobileno", params[1]));

			requestparams.add(new BasicNameValuePair("devType", params[2]));
			requestparams.add(new BasicNameValuePair("macID", params[3]));
			requestparams.add(new BasicNameValuePair("acPart", params[4]));
			requestparams.add(new BasicNameValuePair("appKey", params[5]));
			requestparams.add(new BasicNameValuePair("countryCode", params[6]));

			// Stays 900 when the request throws before a status line is read, so that value is
			// what the caller receives in that case.
			int statuscode = 900;
			try {
				httppost.setEntity(new UrlEncodedFormEntity(requestparams));
				HttpResponse response = httpclient.execute(httppost);

				StatusLine stausline = response.getStatusLine();
				statuscode = stausline.getStatusCode();

				// Any other status, for example 404, skips the body and falls through to return
				// "404".
				if (statuscode == 200) {
					responseText = EntityUtils.toString(response.getEntity());

					// the response carries the encryption key, so only its size is logged
					Log.i("Responsetext: ", "length " + responseText.length());

					return responseText;
				}
			} catch (Exception ue) {
				ErrorReporting.reportError(ue, this
						.getClass().getName(), regUser);
				ue.printStackTrace();

				// toasts have to be shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Reg_mobNoActivity.this,
								R.string.please_contact_administrator, Toast.LENGTH_LONG).show();
					}
				});
			}
			return Integer.toString(statuscode);

		}

		/**
		 * A status-code string such as "900" is not a JSON object, so new JSONObject throws and
		 * the catch only reports the error; no toast or navigation follows.
		 */
		@Override
		protected void onPostExecute(String result) {
			Log.e("REgister user ", "'" + result.length());

			Dialog.dismiss();
			try {
				JSONObject objJson = new JSONObject(result);
				status = objJson.getString("status");

				// matches with this literal pattern compares the whole string, so only exactly
				// "true" takes this branch; "True" falls to the last branch.
				if (status.matches("true")) {

					enckey = objJson.getString("Key");
					mid = objJson.getString("MID");
					MobNo = objJson.getString("mobno");
					Name = objJson.getString("name");
					isportal = objJson.getString("isportal");
					key_data = objJson.getString("data");
					// "data" holds a JSON array as text, each element carrying "AcNo" and
					// "ProductName", so it is parsed a second time here.
					JSONArray keydata = new JSONArray(key_data);
					for (i = 0; i < keydata.length(); i++) {
						AcNo = keydata.getJSONObject(i);

						acno = AcNo.getString("AcNo");
						productName = AcNo.getString("ProductName");
						// Inserts one row per account; a response with two accounts writes two
						// rows that repeat the same device id, key, MID, mobile number, name and
						// portal flag.
						db.insertkey(mUUID, enckey, mid, MobNo, Name, isportal,
								acno, productName);

					}
					
					SharedPreferences sPreference = getApplicationContext()
							.getSharedPreferences("mPin",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sPreference.edit();
					// Stores the text "0" under "mPin" in the private "mPin" preferences,
					// replacing any earlier value.
					editor.putString("mPin", 0 + "");
					editor.apply();

					
				AlertDialog alertDialog =	builder.create();// Alert Dialog start here
				alertDialog.show();// Alert Dialog show here
				
					

				} else if (status.matches("false")) {

					Toast.makeText(Reg_mobNoActivity.this,
							R.string.sorry_you_are_not_a_registered_customer,
							Toast.LENGTH_LONG).show();
					// The user goes back to the account-number screen with isUpgrade false; this
					// screen is not finished, so it stays on the back stack.
					Intent intentback = new Intent(Reg_mobNoActivity.this,
							Reg_AccntNoActivity.class);
					intentback.putExtra("isUpgrade", false);
					startActivity(intentback);

				}

				else  {
					Toast.makeText(Reg_mobNoActivity.this,
							R.string.please_contact_administrator,
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				ErrorReporting.reportError(e, this
						.getClass().getName(), regUser);
				e.printStackTrace();
			}

		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Reports every key-up as unhandled without calling the superclass.
	 */
	@Override
	public boolean onKeyUp(int it, KeyEvent event) {
		return false;
	}

	/**
	 * Checks in order and stops at the first failure, focusing the failing field and showing a
	 * toast: empty country code, empty mobile number, then, for "+91" only, a trimmed number that
	 * is not exactly 10 characters. For example, "+91" with "98765432101" fails at length 11,
	 * while "+44" with any non-empty number passes.
	 */
	public boolean validate() {
		// The emptiness checks use untrimmed text, so input made only of spaces gets past them.
		if (txtCountryCode.getText().toString().length() == 0) {
			txtCountryCode.requestFocus();
			Toast.makeText(this,
					R.string.enter_country_code, Toast.LENGTH_SHORT).show();
			return false;
		} else if (mobNo.getText().toString().length() == 0) {
			mobNo.requestFocus();
			Toast.makeText(this,
					R.string.enter_mobile_number, Toast.LENGTH_SHORT).show();
			return false;
		} else if (txtCountryCode.getText().toString().trim().equals("+91")) {
			if (mobNo.getText().toString().trim().length() != 10) {
				mobNo.requestFocus();
				Toast.makeText(this,
						R.string.enter_valid_mobile_number, Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
}
