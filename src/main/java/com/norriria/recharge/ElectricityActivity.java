/*
 * Collects an electricity bill payment and posts it to the server's electricBill endpoint, then
 * reports the outcome to the user. onCreate wires the views, builds url and appKey and calls
 * loadSpinners, which fills the operator spinner from a fixed label-to-code map and the account
 * spinner from the local database. onClick reads the form, resolves the chosen account, checks the
 * amount and length limits and starts RechargeAmount. RechargeAmount shows a blocking dialog,
 * posts the fields as form pairs in the order of its params array, and reads the JSON reply in
 * onPostExecute. operatorMap and listAcno must be filled by loadSpinners before any click, since
 * onClick looks up both.
 */
package com.norriria.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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

public class ElectricityActivity extends BaseActivity implements View.OnClickListener {

	Button btnRecharge, btnCancel;
	EditText txtMobNo, txtAmount;
	Context context;
	String msg;
	Spinner spnrOperator, spnrAcNo;
	/**
	 * Holds the most recently parsed reply; onPostExecute reassigns it on each response.
	 */
	JSONObject jsonObject = null;
	HelperFunctions helperFn, helpersfn;
	HelperIMPS helperIMPS;
	DatabaseHelper dbhelper;
	ConnectionDetector cd;
	public String[] operatorName;
	/**
	 * Maps each spinner label to the code sent as the "operator" field; keys must equal the
	 * operatorName entries exactly, or the lookup in onClick yields null.
	 */
	public HashMap<String, String> operatorMap;
	/**
	 * Account rows read from the database in loadSpinners, each with "shortName" and "accno" keys;
	 * onClick searches them again to turn the spinner label back into an account number.
	 */
	private List<HashMap<String, String>> listAcno;
	/**
	 * JSON keys read from the server reply in onPostExecute.
	 */
	private String TAG_Status = "status", TAG_ErrorCode = "error_code",
			TAG_Message = "message", regUser;
	/**
	 * Account sent as sender_acno; it is a field, so it keeps the value from the previous click
	 * when no label matches.
	 */
	String RemitrAcNo;
	String url, appKey;
	/**
	 * Request code that onActivityResult compares against to route a result to contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electricity);

		context = this;
		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_Rccancel);
		btnCancel.setOnClickListener(this);
		spnrAcNo = (Spinner) findViewById(R.id.spinRcAccnt);
		spnrOperator = (Spinner) findViewById(R.id.spinRcoprtr);
		txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
		txtAmount = (EditText) findViewById(R.id.txtRcAmount);
		cd = new ConnectionDetector(this);
		helperFn = new HelperFunctions(this);
		regUser = helperFn.getCustomerName();
		dbhelper = new DatabaseHelper(this);
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/electricBill/";
		loadSpinners();
	}

	/**
	 * Returning false when LogOut() reports 1 drops the touch before any view receives it, so the
	 * screen stops responding.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (helperFn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		// Only a successful result with the matching request code reaches contactPicked; other
		// request codes are ignored, and any non-OK result is just logged.
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			case (RESULT_PICK_CONTACT):
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	/**
	 * Query the Uri and read contact details. Handle the picked contact data.
	 */
	private void contactPicked(Intent data) {
		try {

			txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
			// perform query on the Uri representing the contact.
			Uri uri = data.getData();
			// A null projection returns all columns; only the first row is read.
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int phoneIndex = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String phoneNo = cursor.getString(phoneIndex);
				// Keeps digits only, e.g. "+1 (555) 010-2030" becomes "15550102030".
				phoneNo = (phoneNo).replaceAll("[^0-9]", "");

				cursor.close();
				// Set the value to the textviews
				txtMobNo.setText(phoneNo);

			}
		} catch (Exception e) {
			// Any failure here, such as a null Uri, is reported and swallowed, and the number
			// field keeps its old text.
			ErrorReporting.reportError(e, this.getClass().getName(), regUser);
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge:
			// The trimmed label must match an operatorMap key to yield the operator code.
			String operator = operatorMap.get(spnrOperator.getSelectedItem()
					.toString().trim());
			String rechrgeAmount = txtAmount.getText().toString().trim();
			String number = txtMobNo.getText().toString().trim();
			String customDisplayAccountNumber = spnrAcNo.getSelectedItem()
					.toString();
			// The spinner text is "shortName - accno", so the account is found by matching that text.
			// The first account whose display text equals the selection wins. If none match,
			// RemitrAcNo keeps its earlier value.
			for (HashMap<String, String> temp : listAcno) {
				if (customDisplayAccountNumber.equals(temp.get("shortName") + " - "
						+ temp.get("accno"))) {
					RemitrAcNo = temp.get("accno");
					break;
				}
			}

			if (validate(operator, rechrgeAmount, number)) {
				// validate() only rejects empty fields; a value beyond int range counts as above
				// the maximum.
				int amount;
				try {
					amount = Integer.parseInt(rechrgeAmount);
				} catch (NumberFormatException e) {
					amount = Integer.MAX_VALUE;
				}

				// Checks run in order and only the first failing one is shown; amounts of exactly
				// 10 and 9999 pass.
				if (amount < 10) {
					Toast.makeText(ElectricityActivity.this,
							"Minimum Amount Should be 10", Toast.LENGTH_LONG)
							.show();
				}

				else if (amount > 9999) {
					Toast.makeText(ElectricityActivity.this,
							"Maximum Amount Should be 9999", Toast.LENGTH_LONG)
							.show();
				}

				else if (!(number.length() >= 4)) {
					Toast.makeText(this, "Invalid  Number", Toast.LENGTH_SHORT)
							.show();
				}

				else {
					if (cd.isConnectingToInternet()) {
						// Argument order must match the params indices read in doInBackground: 0
						// url, 1 MAC id, 2 number, 3 amount, 4 operator, 5 account, 6 appKey.
						new RechargeAmount().execute(url,
								helperIMPS.getMacID(), number, rechrgeAmount,
								operator, RemitrAcNo, appKey);
					} else {
						Toast.makeText(
								this,
								"Please check your connection and try again ",
								Toast.LENGTH_SHORT).show();
						// With no connection the screen closes instead of waiting for a retry.
						finish();
					}
				}

			} else {
				Toast.makeText(
						this,
						"Please fill all field or missing circle" + "id or operator",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_Rccancel:
			finish();
			break;
		}
	}

	/**
	 * Returns false if any argument is empty; the loop checks every value, and a call with no
	 * arguments returns true.
	 */
	public boolean validate(String... params) {
		boolean flag = true;
		for (String result : params) {
			if (result.isEmpty()) {
				flag = false;
			}
		}
		return flag;
	}

	public void loadSpinners() {
		// Spinner operator
		operatorMap = new HashMap<String, String>();
		// Array order sets the order the operators appear in the spinner.
		operatorName = new String[] { "BSES Rajdhani Power Limited - Delhi",
				"BSES Yamuna Power Limited - Delhi",
				"Tata Power Delhi Limited - Delhi", "Reliance Energy Limited",
				"North Bihar Electricity", "South Bihar Electricity",
				"Best Electricity - Mumbai" };
		operatorMap.put("BSES Rajdhani Power Limited - Delhi", "43");
		operatorMap.put("BSES Yamuna Power Limited - Delhi", "44");
		operatorMap.put("Tata Power Delhi Limited - Delhi", "45");
		operatorMap.put("Reliance Energy Limited", "46");
		operatorMap.put("North Bihar Electricity", "52");
		operatorMap.put("South Bihar Electricity", "53");
		operatorMap.put("Best Electricity - Mumbai", "54");

		ArrayAdapter<String> operatorAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, operatorName);
		operatorAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrOperator.setAdapter(operatorAdapter);

		// Spinner Account No:
		listAcno = dbhelper.getAllAccnoWithShortName();
		// Labels use the same "shortName - accno" format that onClick matches against, so both
		// must change together.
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
		spnrAcNo.setAdapter(acnoAdapter);
	}

	public class RechargeAmount extends AsyncTask<String, Void, String> {

		/**
		 * Created along with the task and shown as non-cancelable, so the user cannot leave it
		 * until onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				ElectricityActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait.");
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String replyAccountNumberRegister = "";
			// Runs off the UI thread; the reply string from postRequest is passed unchanged to
			// onPostExecute.
			APIRequests APIRequests = new APIRequests(context);
			List<NameValuePair> nameValuePairs = new ArrayList<>(6);
			nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));// 1
			nameValuePairs.add(new BasicNameValuePair("receiver_id", params[2]));// 2
			nameValuePairs.add(new BasicNameValuePair("txn_amt", params[3]));// 3
			nameValuePairs.add(new BasicNameValuePair("operator", params[4]));// 4
			nameValuePairs.add(new BasicNameValuePair("sender_acno", params[5]));// 5
			nameValuePairs.add(new BasicNameValuePair("appKey", params[6]));// 6
			// The customer name comes from the database helper, not from regUser.
			nameValuePairs.add(new BasicNameValuePair("custName", dbhelper
					.getCustomerName()));
			replyAccountNumberRegister = APIRequests.postRequest(params[0],
					nameValuePairs);
			return replyAccountNumberRegister;

		}

		@Override
		protected void onPostExecute(String result) {
			String status = "", errCode = "", Msg = "", errormsg;
			Dialog.dismiss();
			// Only a reply starting with a brace or bracket is parsed; one starting with "[" is
			// not a JSON object, so parsing throws and the catch block runs.
			if (result.startsWith("{") || result.startsWith("[")) {

				try {
					jsonObject = new JSONObject(result);
					status = jsonObject.getString(TAG_Status);
					errCode = jsonObject.getString(TAG_ErrorCode);
					Msg = jsonObject.getString(TAG_Message);
					// matches() tests the whole string, so only exactly "403" or "401" sends the
					// user to Reg_mPinActivity, and return skips the result handling below.
					if (status.matches("403") || status.matches("401")) {
						Toast.makeText(ElectricityActivity.this,
								R.string.token_authentication_failed,
								Toast.LENGTH_SHORT).show();
						Intent intentTomnpin = new Intent(context,
								Reg_mPinActivity.class);
						startActivity(intentTomnpin);
						finish();
						return;
					}
				} catch (JSONException e) {
					ErrorReporting.reportError(e, this.getClass().getName(),
							regUser);
					// This runs only on a parse error, when status is usually still empty, so the
					// mPin redirect here only fires if status was parsed before a later key failed
					// (a complete 401/403 reply is handled in the try block).
					if (status.matches("403") || status.matches("401")) {
						Toast.makeText(ElectricityActivity.this,
								R.string.token_authentication_failed,
								Toast.LENGTH_SHORT).show();
						Intent intentTomnpin = new Intent(context,
								Reg_mPinActivity.class);
						startActivity(intentTomnpin);
						finish();
					}
					Toast.makeText(ElectricityActivity.this,
							R.string.oops_contact_administrator,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				// After a parse failure status may still be empty, which lands in the else branch
				// and shows respMessage for whatever errCode holds.
				if (status.equalsIgnoreCase("true")) {

					// Error code 101 is checked before the message text, so a 101 reply whose
					// message says "invalid amount" still shows recharge_failed; every branch here
					// closes the screen.
					if (errCode.equalsIgnoreCase("101")) {
						Toast.makeText(ElectricityActivity.this,
								R.string.recharge_failed, Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if (Msg.toLowerCase().contains("invalid amount")) {
						Toast.makeText(
								ElectricityActivity.this,
								R.string.invalid_tariff_please_try_again_with_a_valid_tariff,
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (errCode.equalsIgnoreCase("103")) {
						Toast.makeText(ElectricityActivity.this,
								R.string.recharge_on_pending,
								Toast.LENGTH_SHORT).show();
						finish();
					} else {

						Toast.makeText(ElectricityActivity.this,
								R.string.successfull, Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				} else {

					// When status is not "true", the error code is turned into text and the screen
					// stays open so the user can try again.
					errormsg = helpersfn.respMessage(errCode);
					Toast.makeText(ElectricityActivity.this, errormsg,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// A reply that is not JSON is handed to respMessage as if it were an error code.
				errormsg = helpersfn.respMessage(result);
				Toast.makeText(ElectricityActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
