/*
 * Collects an insurance premium payment, including a date of birth, and posts it to the server's
 * insurance endpoint. onCreate wires the views and endpoint, and loadSpinners fills the insurer
 * spinner from a fixed label-to-code map and the account spinner from the local database. onClick
 * checks the form and starts RechargeAmount, which posts eight form fields and maps the JSON reply
 * to a toast. onClick depends on operatorMap and listAcno, so loadSpinners must run first.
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
import com.norriria.models.RechargeResponse;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceActivity extends BaseActivity implements View.OnClickListener {

	Button btnRecharge, btnCancel;
	EditText txtMobNo, txtAmount, txtDOB;
	Context context;
	Spinner spnrOperator, spnrAcNo;
	/**
	 * Holds the last reply parsed by onPostExecute.
	 */
	JSONObject jsonObject = null;
	HelperFunctions helperFn, helpersfn;
	HelperIMPS helperIMPS;
	DatabaseHelper dbhelper;
	ConnectionDetector cd;
	public String[] operatorName;
	/**
	 * Turns the insurer label shown in the spinner into the code posted as "operator"; a label
	 * without a key yields null.
	 */
	public HashMap<String, String> operatorMap;
	/**
	 * Rows with "shortName" and "accno" keys, used both to build spinner labels and to recover the
	 * account in onClick.
	 */
	private List<HashMap<String, String>> listAcno;
	private String TAG_Status = "status", TAG_ErrorCode = "error_code",
			TAG_Message = "message", regUser;
	/**
	 * Persists across clicks, so a label that matches no row reuses the previous account.
	 */
	String RemitrAcNo;
	String url, appKey;
	/**
	 * Request code checked in onActivityResult before contactPicked runs.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);

		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_Rccancel);
		btnCancel.setOnClickListener(this);
		spnrAcNo = (Spinner) findViewById(R.id.spinRcAccnt);
		spnrOperator = (Spinner) findViewById(R.id.spinRcoprtr);
		txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
		txtAmount = (EditText) findViewById(R.id.txtRcAmount);
		txtDOB = (EditText) findViewById(R.id.txtDOB);
		cd = new ConnectionDetector(this);
		helperFn = new HelperFunctions(this);
		dbhelper = new DatabaseHelper(this);
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		regUser = helperFn.getCustomerName();
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/insurance/";
		loadSpinners();
	}

	/**
	 * While LogOut() returns 1 every touch is swallowed by returning false.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (helperFn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		// Non-OK results are only logged; OK results with another request code do nothing.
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
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				int phoneIndex = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String phoneNo = cursor.getString(phoneIndex);
				// Removes every non-digit, e.g. "+1 (555) 010-2030" becomes "15550102030".
				phoneNo = (phoneNo).replaceAll("[^0-9]", "");

				cursor.close();
				// Set the value to the textviews
				txtMobNo.setText(phoneNo);
			}
		} catch (Exception e) {
			// Exceptions are reported and swallowed, leaving the number field unchanged.
			ErrorReporting.reportError(e, this.getClass().getName(), regUser);
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge:
			String operator = operatorMap.get(spnrOperator.getSelectedItem()
					.toString().trim());
			String dob = txtDOB.getText().toString().trim();
			String rechrgeAmount = txtAmount.getText().toString().trim();
			String number = txtMobNo.getText().toString().trim();
			// This is the spinner label, not yet the bare account number.
			String accno = spnrAcNo.getSelectedItem().toString();
			// Finds the account whose "shortName - accno" label equals the spinner text. With no
			// match the previous value stays.
			for (HashMap<String, String> temp : listAcno) {
				if (accno.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
					RemitrAcNo = temp.get("accno");
					break;
				}
			}

			// The date of birth must be non-empty; its format is not checked here.
			if (validate(operator, dob, rechrgeAmount, number)) {
				// validate only checks for emptiness, so a value that is not a whole number in
				// int range counts as above the maximum.
				int amount;
				try {
					amount = Integer.parseInt(rechrgeAmount);
				} catch (NumberFormatException e) {
					amount = Integer.MAX_VALUE;
				}
				// Only the first failing check is shown; 10 and 9999 themselves are accepted.
				if (amount < 10) {
					Toast.makeText(InsuranceActivity.this,
							R.string.minimum_amount_sthould_be_10,
							Toast.LENGTH_LONG).show();
				} else if (amount > 9999) {
					Toast.makeText(InsuranceActivity.this,
							R.string.maximum_amount_should_be_9999,
							Toast.LENGTH_LONG).show();
				} else if (!(number.length() >= 3)) {
					Toast.makeText(this, R.string.invalid_mobile_number,
							Toast.LENGTH_SHORT).show();
				} else {
					if (cd.isConnectingToInternet()) {
						// Position matters: doInBackground reads 0 url, 1 MAC id, 2 number, 3
						// amount, 4 dob, 5 operator, 6 account, 7 appKey.
						new RechargeAmount().execute(url + "",
								helperIMPS.getMacID(), number + "",
								rechrgeAmount + "", dob, operator, RemitrAcNo,
								appKey);
					} else {
						Toast.makeText(
								this,
								R.string.please_check_your_connection_and_try_again,
								Toast.LENGTH_SHORT).show();
						// Without a connection the screen closes.
						finish();
					}
				}
			} else {
				Toast.makeText(
						this,
						R.string.please_fill_all_field_or_missing_dob_or_operator,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_Rccancel:
			finish();
			break;
		}
	}

	/**
	 * False as soon as any argument is empty, though the loop still visits all of them; no
	 * arguments gives true.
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
		// Spinner order follows this array; each entry needs a matching operatorMap key.
		operatorName = new String[] { "ICICI Prudential Life Insurance",
				"Tata AIA Life Insurance" };
		operatorMap.put("ICICI Prudential Life Insurance", "48");
		operatorMap.put("Tata AIA Life Insurance", "49");
		ArrayAdapter<String> operatorAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, operatorName);
		operatorAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrOperator.setAdapter(operatorAdapter);

		// Spinner Account No:
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> mDisplayAccountList = new ArrayList<String>();
		// Builds the same "shortName - accno" labels that onClick compares against.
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
		 * Non-cancelable, so it blocks the screen until onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				InsuranceActivity.this, R.style.CustomDialog);
		RechargeResponse objRchrgResponse;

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
			APIRequests APIRequests = new APIRequests(context);
			// Eight pairs are added, including custName from the database helper.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
			nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));// 1
			nameValuePairs.add(new BasicNameValuePair("receiver_id", params[2]));// 2
			nameValuePairs.add(new BasicNameValuePair("txn_amt", params[3]));// 3
			nameValuePairs.add(new BasicNameValuePair("dob", params[4]));// 4
			nameValuePairs.add(new BasicNameValuePair("operator", params[5]));// 5
			nameValuePairs.add(new BasicNameValuePair("sender_acno", params[6]));// 6
			nameValuePairs.add(new BasicNameValuePair("appKey", params[7]));// 7
			nameValuePairs.add(new BasicNameValuePair("custName", dbhelper
					.getCustomerName()));
			// The raw reply, JSON or not, goes to onPostExecute.
			replyAccountNumberRegister = APIRequests.postRequest(params[0],
					nameValuePairs);
			return replyAccountNumberRegister;

		}

		@Override
		protected void onPostExecute(String result) {
			String status = "", errCode = "", Msg = "", errormsg;
			Dialog.dismiss();
			// A reply starting with "[" is attempted too but fails as a JSON object and goes to
			// the catch.
			if (result.startsWith("{") || result.startsWith("[")) {

				try {
					jsonObject = new JSONObject(result);
					status = jsonObject.getString(TAG_Status);
					errCode = jsonObject.getString(TAG_ErrorCode);
					Msg = jsonObject.getString(TAG_Message);
				} catch (JSONException e1) {
					ErrorReporting.reportError(e1, this.getClass().getName(),
							regUser);
					Toast.makeText(InsuranceActivity.this,
							R.string.oops_please_contact_adminisrator,
							Toast.LENGTH_SHORT).show();
					e1.printStackTrace();
				}
				if (status.equalsIgnoreCase("true")) {

					// Code 101 wins over the message check; each of these branches closes the
					// screen after its toast.
					if (errCode.equalsIgnoreCase("101")) {
						Toast.makeText(InsuranceActivity.this,
								R.string.recharge_failed, Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if (Msg.toLowerCase().contains("invalid amount")) {
						Toast.makeText(
								InsuranceActivity.this,
								R.string.invalid_tariff_please_try_again_with_a_valid_tariff,
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (errCode.equalsIgnoreCase("103")) {
						Toast.makeText(InsuranceActivity.this,
								R.string.recharge_on_pending,
								Toast.LENGTH_SHORT).show();
						finish();
					} else {

						Toast.makeText(InsuranceActivity.this,
								R.string.successfull, Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				} else {

					// On a non-"true" status the error code becomes display text and the screen
					// stays open.
					errormsg = helpersfn.respMessage(errCode);
					Toast.makeText(InsuranceActivity.this, errormsg,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Non-JSON replies are passed to respMessage as if they were codes.
				errormsg = helpersfn.respMessage(result);
				Toast.makeText(InsuranceActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
