/*
 * Recharges a DTH subscription from one of the customer's stored accounts, and shows a recharge
 * plan list on request. onCreate fills the operator and circle spinners from fixed tables and the
 * account spinner from DatabaseHelper. It also attaches a watcher that picks the operator from the
 * subscriber ID as the user types; a contact picked with RESULT_PICK_CONTACT fills that ID field.
 * The recharge button turns the spinner labels into codes through operatorMap and circlerMap,
 * checks the amount is between 10 and 9999, and posts through RechargeAmount. Browse plans posts
 * through RechargePlans; on success it opens RechargePlanFragment, whose listener writes the
 * chosen amount back into txtAmount.
 */
package com.norriria.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.RechargeResponse;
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

public class DthActivity extends BaseActivity implements View.OnClickListener {
	ImageButton btnContact;
	Button btnRecharge, btnCancel;
	Spinner spnrAcNo, spnrOperator, spnrCircle;

	EditText txtMobNo,txtAmount;
	/**
	 * Account rows with "shortName" and "accno" keys, in the same order as the account spinner
	 * entries built from them in loadSpinners.
	 */
	private List<HashMap<String, String>> listAcno;
	DatabaseHelper dbhelper;

	/**
	 * Maps an operator spinner label to the code sent as "operator"; keys must match operatorName
	 * exactly, since lookups use the selected text.
	 */
	public HashMap<String, String> operatorMap;
	public String[] operatorName;
	public String[] circleName;
	/**
	 * Maps a circle spinner label to the id sent as "circle"; every entry of circleName has a key
	 * here.
	 */
	public HashMap<String, String> circlerMap;
	private static final int RESULT_PICK_CONTACT = 85500;
	/**
	 * RemitrAcNo is set in onClick from the account spinner; url is the recharge endpoint built in
	 * onCreate.
	 */
	String RemitrAcNo, appKey, url, msg,operatorDisplayName,operatorId;
	ConnectionDetector cd;
	HelperFunctions helpersfn;
	Context context;
	private String regUser;
	HelperIMPS helperIMPS;
	HelperFunctions helperFn;
	/**
	 * Assigned on each browse-plans click and read by showDialogFullscreen when the plans response
	 * arrives.
	 */
	private RecyclerViewSubmitListener mRecyclerViewSubmitListener;
	JSONObject jsonObject = null;
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message ="message";
	private TextView txtbrowseplans;
	String ip = "";
	/**
	 * Kept as a field so the subscriber-ID watcher can look up a label's position with
	 * getPosition.
	 */
	ArrayAdapter<String> operatorAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dth);
		this.context = this;

		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btn_Rccancel);
		btnCancel.setOnClickListener(this);

		spnrAcNo = (Spinner) findViewById(R.id.spinRcAccnt);

		spnrOperator = (Spinner) findViewById(R.id.spinRcoprtr);
		spnrCircle = (Spinner) findViewById(R.id.spinRccircle);

		txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
		txtAmount = (EditText) findViewById(R.id.txtRcAmount);

		txtbrowseplans = (TextView) findViewById(R.id.txtbrowseplans);
		txtbrowseplans.setOnClickListener(this);

		cd = new ConnectionDetector(this);
		helperFn = new HelperFunctions(this);
		regUser = helperFn.getCustomerName();
		dbhelper = new DatabaseHelper(this);
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);

		// Both endpoints, recharge here and plans in onClick, are built by appending a path to
		// this base string.
		ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/dthRecharge/";



		// Must run before any text reaches the watcher below, which uses operatorAdapter built
		// here.
		loadSpinners();

		// Pick the operator from the subscriber ID's first digit and length
		txtMobNo.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String searchKey = s.toString();
				try
				{
					// Empty text makes charAt(0) throw StringIndexOutOfBoundsException, which is
					// caught and ignored, so clearing the field leaves the operator selection
					// unchanged.
					char first = searchKey.charAt(0);
					String firstCharacter = Character.toString(first);
					// Each keystroke re-checks the rule for the first digit. For example,
					// "1234567890" starts with 1 and has 10 characters, so "Tata Sky DTH"
					// (position 1 in operatorName) is selected; "123456789" is too short and
					// changes nothing. "Big TV DTH" is never chosen here.
					if (firstCharacter.equalsIgnoreCase("3")) {
						if (searchKey.length() >= 10) {
							operatorDisplayName = "Airtel DTH";
							Log.e("RESPONCE", "Airtel Dth");
							int operatorPos = operatorAdapter.getPosition(operatorDisplayName);
							spnrOperator.setSelection(operatorPos);
						}
					} else if (firstCharacter.equalsIgnoreCase("0")) {

						if (searchKey.length() >= 11) {
							operatorDisplayName = "Dish TV DTH";
							int operatorPos = operatorAdapter.getPosition(operatorDisplayName);
							spnrOperator.setSelection(operatorPos);
						}
					} else if (firstCharacter.equalsIgnoreCase("4")) {
						if (searchKey.length() >= 11) {
							Log.e("RESPONCE", "Sun DirectTV");
							operatorDisplayName = "Sun DTH";
							int operatorPos = operatorAdapter.getPosition(operatorDisplayName);
							spnrOperator.setSelection(operatorPos);
						}
					} else if (firstCharacter.equalsIgnoreCase("1")) {
						if (searchKey.length() >= 10) {
							Log.e("RESPONCE", "S Tata Sky");
							operatorDisplayName = "Tata Sky DTH";
							int operatorPos = operatorAdapter.getPosition(operatorDisplayName);
							spnrOperator.setSelection(operatorPos);
						}

					} else if (firstCharacter.equalsIgnoreCase("2") ) {
						// A leading 2 needs at least 14 characters, more than any other prefix.
						if (searchKey.length() >=14 ) {
							Log.e("RESPONCE", "Videocon D2H:");
							operatorDisplayName = "Videocon DTH";
							int operatorPos = operatorAdapter.getPosition(operatorDisplayName);
							spnrOperator.setSelection(operatorPos);
						}
					}

				}
				catch (StringIndexOutOfBoundsException e)
				{

				}
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {

			}
		});
	}

	// handle user activity for auto logout


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When LogOut returns 1, every touch is swallowed and the screen no longer reacts; any
		// other value dispatches touches normally.
		if (helperFn.LogOut() == 1) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		Log.d("in here", "msg");
		// A result that is not RESULT_OK, such as a cancelled pick, is only logged and leaves the
		// field untouched.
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
	 * Reads the phone number column from the first row of the returned contact URI. Any exception,
	 * including a missing column, is reported through ErrorReporting rather than thrown.
	 */
	private void contactPicked(Intent data) {
		try {
			txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
			Cursor cursor = null;

			String phoneNo = null;
			Uri uri = data.getData();
			cursor = getContentResolver().query(uri, null, null, null, null);
			if ((cursor == null) || (!cursor.moveToFirst())) {
				return;
			}
			int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			phoneNo = cursor.getString(phoneIndex);
			// Keeps digits only, e.g. "+91 98765-43210" becomes "919876543210".
			phoneNo = phoneNo.replaceAll("[^0-9]", "");

			cursor.close();
			// Setting the text fires the watcher, so a picked number can also switch the operator
			// spinner.
			txtMobNo.setText(phoneNo);
		} catch (Exception ex) {
			ErrorReporting.reportError(ex, this.getClass().getName(), regUser);
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_Rccancel:
				finish();
				break;
			case R.id.btn_recharge:
				String operatorCode = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
				String circleID = circlerMap.get(spnrCircle.getSelectedItem().toString().trim());
				String rechrgeAmount = txtAmount.getText().toString().trim();
				String mobileNo = txtMobNo.getText().toString().trim();
				// Each account's display text, "shortName - accno", is rebuilt below and compared
				// with this selection.
				String customDisplayAccountNumber = spnrAcNo.getSelectedItem().toString();
				// The display text is "shortName - accno", so an account matches when the same
				// text built from its row equals the selection. The first match wins, and
				// RemitrAcNo keeps its previous value if nothing matches.
				for (HashMap<String, String> temp : listAcno) {
					if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
						RemitrAcNo = temp.get("accno");
						break;
					}
				}
				// validate only rejects empty strings; the range check follows on the parsed
				// number.
				if (validate(operatorCode,circleID,rechrgeAmount,mobileNo)) {
					int amount;
					try {
						// Text that is not an integer, e.g. "12.5", becomes Integer.MAX_VALUE and
						// so gets the maximum-amount message; "5" gets the minimum message and
						// "500" proceeds.
						amount = Integer.parseInt(rechrgeAmount);
					} catch (NumberFormatException e) {
						amount = Integer.MAX_VALUE;
					}
					if (amount < 10) {
						Toast.makeText(this, R.string.minimum_amount_should_be_10, Toast.LENGTH_LONG).show();
					} else if (amount > 9999) {
						Toast.makeText(this, R.string.maximum_amount_should_be_9999, Toast.LENGTH_LONG).show();
					} else {
						if (cd.isConnectingToInternet()) {
							// Argument order is fixed: doInBackground reads arg[0] as the URL
							// through arg[7] as the circle id.
							new RechargeAmount().execute(url, helperIMPS.getMacID(), mobileNo, rechrgeAmount,
									operatorCode, RemitrAcNo, appKey,circleID);
						} else {
							Toast.makeText(this, R.string.please_check_your_connection_and_try_again,
									Toast.LENGTH_SHORT).show();
							// With no connection the screen is closed after the message, so
							// entered values are lost.
							finish();
						}
					}
				} else {
					Toast.makeText(this, R.string.please_fill_all_field_or_missing_circleid_or_operator,
							Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.txtbrowseplans:
				String recharge_url=ip+"/imps/getRechargePlans/";

				// Sent as the "type" parameter of the plans request.
				String type="2";
				String operatorcode=operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
				String circle=circlerMap.get(spnrCircle.getSelectedItem().toString().trim());
 			// Only a non-empty operator code and circle id start the plans request; otherwise a
 			// message asks for both.
 			if(operatorcode!=null && operatorcode.length()>0 && circle!=null && circle.length()>0 )
			{
				Log.e("operatorCode", " = " + operatorcode);
				new RechargePlans().execute(recharge_url,circle,operatorcode,type);
			}
			else
			{
				Toast.makeText(context, "Please select circle and operator", Toast.LENGTH_SHORT).show();
			}



				// This runs after the task is started, but onPostExecute runs on the main thread
				// only after this click handler returns, so the listener is set before
				// showDialogFullscreen reads it. Each click replaces the previous listener.
				mRecyclerViewSubmitListener=new RecyclerViewSubmitListener() {
					@Override
					public int describeContents() {
						return 0;
					}

					// The parcel methods are empty, so nothing about the listener is written to a
					// Parcel.
					@Override
					public void writeToParcel(Parcel parcel, int i) {

					}

					@Override
					public void onSubmit(int position, String amount) {
						Log.e("position",amount);
						txtAmount.setText(amount);


						getSupportFragmentManager().popBackStack();

					}

				};
				break;

		}
	}
	/**
	 * Adds the plan fragment on top of android.R.id.content with a back stack entry, so Back or
	 * popBackStack removes it. It passes the raw plans JSON and the current submit listener.
	 */
	private void showDialogFullscreen(String result) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		RechargePlanFragment newFragment = new RechargePlanFragment(DthActivity.this,result,mRecyclerViewSubmitListener);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.add(android.R.id.content, newFragment).addToBackStack(null).commit();
	}

	/**
	 * Returns false if any argument is empty and true otherwise, including when called with no
	 * arguments. It does no trimming itself, so callers trim first.
	 */
	public boolean validate(String... strings) {
		boolean flag = true;
		for (String temp : strings) {
			if (temp.isEmpty()){
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * The array order sets the spinner display order, independent of the codes. For example,
	 * "Kerala" is shown first but maps to circle id 11, so a fresh screen defaults to Dish TV DTH
	 * and Kerala.
	 */
	public void loadSpinners() {
		operatorMap = new HashMap<String, String>();
		operatorName = new String[] { "Dish TV DTH", "Tata Sky DTH", "Big TV DTH", "Videocon DTH", "Sun DTH", "Airtel DTH" };
		circleName = new String[] { "Kerala", "Andhra Pradesh", "Assam", "Bihar & Jharkhand",
				"Chennai", "Delhi", "Gujarat", "Haryana", "Himachal Pradesh",
				"Jammu & Kashmir", "Karnataka", "Kolkata",
				"Maharashtra & Goa (except Mumbai)",
				"Madhya Pradesh & Chhattisgarh", "Mumbai", "North East",
				"Orissa", "Punjab", "Rajasthan", "Tamil Nadu",
				"Uttar Pradesh - East", "Uttar Pradesh - West",
				"West Bengal" };

		operatorMap.put("Dish TV DTH", "18");
		operatorMap.put("Tata Sky DTH", "19");
		operatorMap.put("Big TV DTH", "20");
		operatorMap.put("Videocon DTH", "21");
		operatorMap.put("Sun DTH", "22");
		operatorMap.put("Airtel DTH", "23");

		circlerMap = new HashMap<String, String>();
		circlerMap.put("Andhra Pradesh", "1");
		circlerMap.put("Assam", "2");
		circlerMap.put("Bihar & Jharkhand", "3");
		circlerMap.put("Chennai", "4");
		circlerMap.put("Delhi", "5");
		circlerMap.put("Gujarat", "6");
		circlerMap.put("Haryana", "7");
		circlerMap.put("Himachal Pradesh", "8");
		circlerMap.put("Jammu & Kashmir", "9");
		circlerMap.put("Karnataka", "10");
		circlerMap.put("Kerala", "11");
		circlerMap.put("Kolkata", "12");
		circlerMap.put("Maharashtra & Goa (except Mumbai)", "13");
		circlerMap.put("Madhya Pradesh & Chhattisgarh", "14");
		circlerMap.put("Mumbai", "15");
		circlerMap.put("North East", "16");
		circlerMap.put("Orissa", "17");
		circlerMap.put("Punjab", "18");
		circlerMap.put("Rajasthan", "19");
		circlerMap.put("Tamil Nadu", "20");
		circlerMap.put("Uttar Pradesh - East", "21");
		circlerMap.put("Uttar Pradesh - West", "22");
		circlerMap.put("West Bengal", "23");



		operatorAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, operatorName);
		operatorAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);

		spnrOperator.setAdapter(operatorAdapter);

		ArrayAdapter<String> circleAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, circleName);

		circleAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);

		spnrCircle.setAdapter(circleAdapter);

		// The display text built here must stay in the same format as the text rebuilt in onClick,
		// or no account will match and RemitrAcNo is not set.
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> mDisplayAccountList = new ArrayList<>();
		for (HashMap<String, String> temp : listAcno) {
			String displayname = temp.get("shortName") + " - "+temp.get("accno");
			mDisplayAccountList.add(displayname);
		}
		ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mDisplayAccountList);
		acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(acnoAdapter);

	}


	/**
	 * Posts the recharge request off the main thread and turns the JSON reply into a message, a
	 * redirect to the mPIN screen, or closing the activity.
	 */
	public class RechargeAmount extends AsyncTask<String, Void, String> {

		/**
		 * A non-cancelable dialog blocks input from onPreExecute until onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(DthActivity.this,R.style.CustomDialog);
		RechargeResponse objRchrgResponse;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		// url,helperIMPS.getMacID(),mobileNo,txamt,operatorCode, RemitrAcNo,
		// appKey, circleID

		@Override
		protected String doInBackground(String... arg) {
			APIRequests apiReq = new APIRequests(context);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair("mac_id", arg[1]));
			listParams.add(new BasicNameValuePair("receiver_id", arg[2]));
			listParams.add(new BasicNameValuePair("txn_amt", arg[3]));
			listParams.add(new BasicNameValuePair("operator", arg[4]));
			listParams.add(new BasicNameValuePair("sender_acno", arg[5]));
			listParams.add(new BasicNameValuePair("appKey", arg[6]));
			listParams.add(new BasicNameValuePair("circle", arg[7]));
			// The customer name is read from the database on the background thread rather than
			// passed in the arguments.
			listParams.add(new BasicNameValuePair("custName", dbhelper
					.getCustomerName()));

			String responseData = apiReq.postRequest(arg[0], listParams);
			return responseData;
		}

		protected void onPostExecute(String result) {
			Dialog.dismiss();
			String status = "";
			String errCode = "";
			String msg = "";
			String errormsg = "";


			// A reply that does not start with "{" or "[" is treated as a code and translated by
			// respMessage.
			if (result.startsWith("{") || result.startsWith("[")) {

				try {
					jsonObject = new JSONObject(result);

					status = jsonObject.getString(TAG_Status);
					errCode = jsonObject.getString(TAG_ErrorCode);
					msg = jsonObject.getString(TAG_Message);
					// Status 401 or 403 opens Reg_mPinActivity and returns before any other result
					// handling.
					if (status.matches("403") || status.matches("401")) {
						Toast.makeText(DthActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
						Intent intentTomnpin = new Intent(
								DthActivity.this,
								Reg_mPinActivity.class);
						startActivity(intentTomnpin);
						return;
					}


				} catch (JSONException e) {
					// Fields read before the failure keep their values, so status may already be
					// set when the auth check below runs.
					ErrorReporting.reportError(e, this.getClass().getName(), regUser);

					if (status.matches("403") || status.matches("401")) {

						Toast.makeText(DthActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();

						Intent intentTomnpin = new Intent(
								DthActivity.this,
								Reg_mPinActivity.class);
						startActivity(intentTomnpin);
					} else {
						Toast.makeText(DthActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();

					}


					e.printStackTrace();
				}
				// With status "true", error code 101 is checked before the message text, so a 101
				// reply that also says "invalid amount" shows the failure message. Each of these
				// branches closes the screen; a status other than "true" shows the translated
				// error code and leaves the screen open for another try.
				if (status.equalsIgnoreCase("true")) {
					if (errCode.equalsIgnoreCase("101")) {
						Toast.makeText(DthActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
						finish();
					}
					else if (msg.toLowerCase().contains("invalid amount")) {
						Toast.makeText(DthActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
						finish();
					}
					else if (errCode.equalsIgnoreCase("103")) {
						Toast.makeText(DthActivity.this, R.string.recharge_on_pending, Toast.LENGTH_SHORT).show();
						finish();
					}
					else {

						Toast.makeText(DthActivity.this, R.string.successfull, Toast.LENGTH_SHORT).show();
						finish();


					}
				} else {
					errormsg = helpersfn.respMessage(errCode);
					Toast.makeText(DthActivity.this, errormsg, Toast.LENGTH_LONG).show();
				}
			} else {
				errormsg = helpersfn.respMessage(result);
				Toast.makeText(DthActivity.this,
						errormsg, Toast.LENGTH_SHORT).show();

			}

		}

	}
	/**
	 * Posts circle, operator and type to the plans endpoint. A "success" status passes the whole
	 * raw reply to the plan fragment; any other status shows the server's message.
	 */
	public class RechargePlans extends AsyncTask<String, Void, String> {

		private ProgressDialog Dialog = new ProgressDialog(DthActivity.this,R.style.CustomDialog);
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		// url, circle, operator, type

		@Override
		protected String doInBackground(String... arg) {
			APIRequests apiReq = new APIRequests(context);
			// The capacity of 1 is only an initial size; the list grows to hold three parameters.
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(1);

			listParams.add(new BasicNameValuePair("circle", arg[1]));
			listParams.add(new BasicNameValuePair("operator", arg[2]));
			listParams.add(new BasicNameValuePair("type", arg[3]));

			String responseData = apiReq.postRequest(arg[0], listParams);
			return responseData;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Dialog.dismiss();

			// A reply that is not JSON shows nothing; only the dialog is dismissed.
			if (result.startsWith("{") || result.startsWith("[")) {
				try {

					JSONObject object = new JSONObject(result);
					if (object.getString(TAG_Status).equals("success")){
						showDialogFullscreen( result );
					}else {
						String message=object.getString("message");
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed or incomplete reply is only printed, so the user sees no
					// message.
					e.printStackTrace();
				}
			}
		}
	}


}
