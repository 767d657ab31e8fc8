/*
 * Recharges a data card from one of the customer's stored accounts. onCreate binds the views and
 * helpers, builds the server URL from resources and calls loadSpinners, which fills the operator,
 * circle and account spinners and the maps from labels to server ids. A recharge click checks the
 * inputs and amount range, then RechargeAmount posts the request in the background and reports the
 * reply. A browse-plans click runs RechargePlans, whose successful reply opens a full-screen
 * RechargePlanFragment. That fragment hands a chosen amount back through
 * mRecyclerViewSubmitListener. The contact button fills the mobile field from a picked phone
 * contact.
 */
package com.norriria.recharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.ContactsContract;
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

public class DatacardActivity extends BaseActivity implements View.OnClickListener{
	Spinner spnrAcNo,spnrOperator,spnrCircle;
	EditText txtAmount,txtMobNo;
	Button btnRecharge,btnCancel;
	String RemitrAcNo;
	ImageButton btnContact;
	private List<HashMap<String, String>> listAcno;
	String url;
	public HashMap<String, String> operatorMap;
	public HashMap<String, String> circlerMap;
	/**
	 * Request code passed to the contact picker and matched again in onActivityResult to route its
	 * result to contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT = 85500;
	DatabaseHelper dbhelper;
	Context context;
	ConnectionDetector cd;
	HelperFunctions helperFn;
	JSONObject jsonObject = null;
	/**
	 * JSON keys read from the recharge reply in RechargeAmount.onPostExecute.
	 */
	private String TAG_Status = "status", TAG_ErrorCode = "error_code",
			TAG_Message = "message";
	public String[] operatorName;
	public String[] circleName;
	String ip ="",appKey, msg;
	HelperIMPS helperIMPS;
	HelperFunctions helpersfn;
	private String regUser;
	private TextView txtbrowseplans;
	/**
	 * Set on each browse-plans click and passed to the plan fragment; its onSubmit writes the
	 * chosen amount into the amount field.
	 */
	private RecyclerViewSubmitListener mRecyclerViewSubmitListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datacard);
		context = this;
		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_Rccancel);
		btnCancel.setOnClickListener(this);
		btnContact = (ImageButton) findViewById(R.id.btn_contact);
		btnContact.setOnClickListener(this);

		spnrAcNo = (Spinner) findViewById(R.id.spinRcAccnt);
		spnrOperator = (Spinner) findViewById(R.id.spinRcoprtr);
		spnrCircle = (Spinner) findViewById(R.id.spinRccircle);

		txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
		txtAmount = (EditText) findViewById(R.id.txtRcAmount);
		txtbrowseplans = (TextView)findViewById(R.id.txtbrowseplans);
		txtbrowseplans.setOnClickListener(this);

		cd = new ConnectionDetector(this);
		helperFn = new HelperFunctions(this);
		dbhelper = new DatabaseHelper(this);
		regUser = helperFn.getCustomerName();

		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);

		ip=getString(R.string.ip);
		appKey = getString(R.string.appKey);
		// The recharge endpoint; the plans endpoint is built separately from the same ip in
		// onClick.
		url = ip+"/imps/datacardRecharge/";

		// Must run before any click is handled, since onClick looks up operatorMap, circlerMap and
		// listAcno.
		loadSpinners();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the helper's LogOut returns 1, every touch is swallowed by returning false, so the
		// screen ignores input.
		if (helperFn.LogOut() == 1) {
			return false;
		} else
			return super.dispatchTouchEvent(ev);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("in here", "msg");
		// Only an OK result carrying RESULT_PICK_CONTACT is handled; a cancelled pick is just
		// logged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case RESULT_PICK_CONTACT:
					contactPicked(data);
					break;
			}

		}else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	private void contactPicked(Intent data) {

		String phoneNo = null ;
		try {
			Cursor cursor = null;
			txtMobNo= (EditText) findViewById(R.id.txtRcMobile);
			Uri uri = data.getData();

			// The URI points at the picked phone row; a null projection returns all of its
			// columns, including NUMBER.
			cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				phoneNo = cursor.getString(phoneIndex);
				// Remove all the characters from string expect numbers
				phoneNo = phoneNo.replaceAll("[^0-9]", "");
				cursor.close();
			}

			// Keep only the last 10 digits
			if (phoneNo != null && phoneNo.length() > 10) {
				// Example: "+91 12345-67890" is stripped to "911234567890" (12 digits), and this
				// keeps "1234567890"; shorter numbers pass unchanged.
				phoneNo = phoneNo.substring(phoneNo.length() - 10, phoneNo.length());
			}


			txtMobNo.setText(phoneNo);




		} catch (Exception e) {
			// Any failure is reported with the class name and customer name, and the mobile field
			// is left as it was.
			ErrorReporting.reportError(e,getClass().getName(),regUser);
			e.printStackTrace();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_Rccancel:
				this.finish();
				break;
			case R.id.btn_contact:
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
				break;
			case R.id.btn_recharge:
				// Spinner labels are trimmed and looked up in the maps, so the ids sent to the
				// server come from loadSpinners.
				String oprtVal = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
				String circleId = circlerMap.get(spnrCircle.getSelectedItem().toString().trim());
				String rechageAmt = txtAmount.getText().toString().trim();
				String mobileNo = txtMobNo.getText().toString().trim();
				String rechargAccDisplay = spnrAcNo.getSelectedItem().toString();
				// Each account row is shown as "shortName - accno", so the chosen account is found
				// by matching that whole label.
				for(HashMap<String, String> temp : listAcno)
				{
					if(rechargAccDisplay.equals(temp.get("shortName") + " - " + temp.get("accno")))
					{
						// If no label matches, RemitrAcNo keeps its earlier value, which is null
						// before the first match.
						RemitrAcNo = temp.get("accno");
						break;
					}

				}

				// validate passes only when none of the four values is empty.
				if (validate(oprtVal, circleId, rechageAmt, mobileNo)) {
					int amount;
					try {
						amount = Integer.parseInt(rechageAmt);
					} catch (NumberFormatException e) {
						// Non-numeric text or a value beyond int range, such as "99999999999",
						// becomes MAX_VALUE and so hits the maximum-amount message.
						amount = Integer.MAX_VALUE;
					}

					// Accepted amounts run from 10 to 9999 inclusive: 10 and 9999 pass, 9 and
					// 10000 are rejected. The mobile number also needs at least 10 characters.
					if (amount < 10) {
						Toast.makeText(this,
								R.string.minimum_amount_should_be_10,
								Toast.LENGTH_LONG).show();
					} else if (amount > 9999) {
						Toast.makeText(this,
								R.string.maximum_amount_should_be_9999,
								Toast.LENGTH_LONG).show();
					} else if (mobileNo.length() < 10) {
						Toast.makeText(this,
								R.string.please_enter_valid_mobile_number,
								Toast.LENGTH_SHORT).show();
					} else {
						if (cd.isConnectingToInternet()) {
							// Argument order matters: doInBackground reads url, MAC id, mobile,
							// amount, circle, operator, source account and appKey by index 0 to 7.
							new RechargeAmount()
									.execute(url, helperIMPS.getMacID(),
											mobileNo, rechageAmt, circleId,
											oprtVal, RemitrAcNo, appKey);
						} else {
							Toast.makeText(
									this,
									R.string.please_check_your_connection_and_try_again,
									Toast.LENGTH_SHORT).show();
							// With no connection the toast is shown and the screen closes.
							this.finish();
						}
					}
				} else {

					Toast.makeText(
							this,
							R.string.please_fill_all_field_or_missing_circleid_or_operator,
							Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.txtbrowseplans:
				String rechargeUrl = ip + "/imps/getRechargePlans/";
				String type = "1";
				String operatorVal = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
				String circleVal = circlerMap.get(spnrCircle.getSelectedItem().toString().trim());

				// Plans are requested only when both looked-up ids are non-empty.
				if (operatorVal.length() > 0 && operatorVal != null && circleVal.length() > 0 && circleVal.length() > 0 && circleVal != null) {
					new RechargePlans().execute(rechargeUrl, circleVal, operatorVal,type);
				} else {
					Toast.makeText(context, "Please select circle and operator", Toast.LENGTH_SHORT).show();
				}

				// The listener is assigned after RechargePlans starts. This still works because
				// onPostExecute, and with it showDialogFullscreen, runs on the main thread only
				// after this onClick returns. Its Parcelable methods write nothing.
				mRecyclerViewSubmitListener = new RecyclerViewSubmitListener() {
					@Override
					public int describeContents() {
						return 0;
					}

					@Override
					public void writeToParcel(Parcel dest, int flags) {

					}


					@Override
					public void onSubmit(int mspObj_post, String amount) {
						Log.e("position", amount);
						txtAmount.setText(amount);
						// Undoes the addToBackStack in showDialogFullscreen and removes the plan
						// fragment once an amount is chosen.
						getSupportFragmentManager().popBackStack();
					}
				};
				break;
			default:
				break;
		}

	}

	/**
	 * Places the plan fragment over android.R.id.content with the raw plans reply. The back-stack
	 * entry lets the back key or the listener's popBackStack remove it.
	 */
	private void showDialogFullscreen(String plansArray) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		RechargePlanFragment newFragment = new RechargePlanFragment(DatacardActivity.this, plansArray,mRecyclerViewSubmitListener);
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// For a little polish, specify a transition animation
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// To make it fullscreen, use the 'content' root view as the container
		// for the fragment, which is always the root view for the activity
		transaction
				.add(android.R.id.content, newFragment)
				.addToBackStack(null).commit();

	}

	/**
	 * Checks every argument and returns false if any is empty. A null argument throws
	 * NullPointerException from isEmpty.
	 */
	public boolean validate(String... str) {
		boolean result = true;
		for (String s : str) {
			if (s.isEmpty())
				result = false;
		}
		return result;
	}

	/**
	 * Posts circle, operator and type to the plans endpoint; a "success" status opens the plan
	 * list, and any other status toasts the server's message.
	 */
	public class RechargePlans extends AsyncTask<String, Void, String> {
		/**
		 * Non-cancelable while the request runs; onPostExecute dismisses it before handling the
		 * reply.
		 */
		private ProgressDialog Dialog = new ProgressDialog(DatacardActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Dialog.dismiss();
			// Only replies starting with a brace or bracket are parsed; any other text is dropped
			// without a message. A reply starting with a bracket fails the JSONObject parse and is
			// only printed.
			if(result.startsWith("{") || result.startsWith("[")){

				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString(TAG_Status);
					if(status.equals("success")){
						// Passes the whole reply text, not just a plans array, to the fragment.
						showDialogFullscreen(result);
					}
					else {
						String msg = jsonObject.getString("message");
						Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(context);

			// Adding Parameters
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(1);
			listParams.add(new BasicNameValuePair("circle",params[1]));
			listParams.add(new BasicNameValuePair("operator",params[2]));
			listParams.add(new BasicNameValuePair("type",params[3]));
			String jsonResp = apiReq.postRequest(params[0], listParams);

			return jsonResp;
		}
	}


	/**
	 * Posts the recharge request, then turns the reply into a toast and usually closes the screen.
	 */
	public class RechargeAmount extends AsyncTask<String, Void, String>{
		private ProgressDialog Dialog = new ProgressDialog(DatacardActivity.this, R.style.CustomDialog);
		RechargeResponse objRchrgResponse;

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

			// Adding Parameters
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(7);
			listParams.add(new BasicNameValuePair("mac_id", params[1]));
			listParams.add(new BasicNameValuePair("receiver_id", params[2]));
			listParams.add(new BasicNameValuePair("txn_amt", params[3]));
			listParams.add(new BasicNameValuePair("circle", params[4]));
			listParams.add(new BasicNameValuePair("operator", params[5]));
			listParams.add(new BasicNameValuePair("sender_acno", params[6]));
			listParams.add(new BasicNameValuePair("appKey",params[7]));
			// Reads the customer name from the database on the background thread.
			listParams.add(new BasicNameValuePair("custName",dbhelper.getCustomerName()));
			String jsonResp = apiReq.postRequest(params[0], listParams);

			return jsonResp;
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss the progress dialog
			String status = "", errCode = "", msg = "";
			Dialog.dismiss();
			if (result.startsWith("{") || result.startsWith("[")) {
				try {
					jsonObject = new JSONObject(result);
					status = jsonObject.getString(TAG_Status);
					errCode = jsonObject.getString(TAG_ErrorCode);
					msg = jsonObject.getString(TAG_Message);
					// A 401 or 403 status shows a token failure message and opens
					// Reg_mPinActivity. The return skips the remaining handling and leaves this
					// screen open.
					if (status.matches("403") || status.matches("401")) {
						Toast.makeText(DatacardActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT)
								.show();
						Intent intentTomnpin = new Intent(
								DatacardActivity.this,
								Reg_mPinActivity.class);
						startActivity(intentTomnpin);
						return;
					}

				} catch (JSONException e) {
					ErrorReporting.reportError(e,getClass().getName(),regUser);
					// A parse failure leaves any fields already read; status is tested again so an
					// auth failure still goes to Reg_mPinActivity.
					if (status.matches("403") || status.matches("401")) {
						Toast.makeText(DatacardActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT)
								.show();
						Intent intentTomnpin = new Intent(
								DatacardActivity.this,
								Reg_mPinActivity.class);
						startActivity(intentTomnpin);

					} else {
						Toast.makeText(DatacardActivity.this,
								R.string.please_contact_administrator,
								Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
				// A "true" status is checked in a set order: error code 101 means failed, a
				// message containing "invalid amount" means a bad tariff, and 103 means pending.
				// Anything else counts as success, and every branch closes the screen.
				if (status.equalsIgnoreCase("true")) {

					if(errCode.equalsIgnoreCase("101")){
						Toast.makeText(DatacardActivity.this,R.string.recharge_failed,Toast.LENGTH_SHORT).show();
						finish();
					}else if(msg.toLowerCase().contains("invalid amount")){
						Toast.makeText(DatacardActivity.this,R.string.invalid_tariff_please_try_again_with_a_valid_tariff,Toast.LENGTH_SHORT).show();
						finish();
					}else if (errCode.equalsIgnoreCase("103")) {
						Toast.makeText(DatacardActivity.this, R.string.recharge_on_pending, Toast.LENGTH_SHORT).show();
						finish();
					}
					else {
						Toast.makeText(DatacardActivity.this, R.string.successfull,
								Toast.LENGTH_SHORT).show();
						finish();

					}

				} else {
					// For any other status, the error code is mapped to a message by respMessage
					// and the screen stays open.
					String errorMsg = helpersfn.respMessage(errCode);
					Toast.makeText(DatacardActivity.this,errorMsg,
							Toast.LENGTH_LONG).show();
				}


			}else {
				// A reply that is not JSON is itself handed to respMessage for the text shown.
				String errorMsg = helpersfn.respMessage(result);
				Toast.makeText(DatacardActivity.this,errorMsg,
						Toast.LENGTH_SHORT).show();
			}

		}

	}
	public void loadSpinners() {
		operatorMap = new HashMap<String, String>();
		// Array order sets the spinner order, and each label must also be a key in operatorMap.
		operatorName = new String[] {"Reliance NetConnect 1X",
				"Reliance NetConnect 3G","Reliance NetConnect+",
				"Tata Photon Whiz","Tata Photon+","MTS Mblaze",
				"MTS Mbrowse" };
		// Kerala comes first and is selected by default, so a fresh screen sends circle id 11.
		circleName = new String[] {"Kerala", "Andhra Pradesh", "Assam",
				"Bihar & Jharkhand", "Chennai", "Delhi",
				"Gujarat", "Haryana", "Himachal Pradesh",
				"Jammu & Kashmir", "Karnataka", "Kolkata",
				"Maharashtra & Goa (except Mumbai)", "Madhya Pradesh & Chhattisgarh",
				"Mumbai" ,"North East","Orissa",
				"Punjab","Rajasthan","Tamil Nadu",
				"Uttar Pradesh - East","Uttar Pradesh - West","West Bengal"};

		// Several labels share an id: both Reliance NetConnect 1X and NetConnect+ send 4, and both
		// Tata Photon labels send 9.
		operatorMap.put("Reliance NetConnect 1X", "4");
		operatorMap.put("Reliance NetConnect 3G", "5");

		operatorMap.put("Reliance NetConnect+", "4");
		operatorMap.put("Tata Photon Whiz", "9");
		operatorMap.put("Tata Photon+", "9");
		operatorMap.put("MTS Mblaze", "13");
		operatorMap.put("MTS Mbrowse", "13");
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

		circlerMap.put("Orissa","17");
		circlerMap.put("Punjab","18");
		circlerMap.put("Rajasthan","19");
		circlerMap.put("Tamil Nadu","20");

		circlerMap.put("Uttar Pradesh - East","21");
		circlerMap.put("Uttar Pradesh - West", "22");
		circlerMap.put("West Bengal", "23");


		ArrayAdapter<String> operatorAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, operatorName);
		operatorAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrOperator.setAdapter(operatorAdapter);
		ArrayAdapter<String> circleAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, circleName);
		circleAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrCircle.setAdapter(circleAdapter);


		// Labels are built as "shortName - accno", the exact text onClick matches to find the
		// account number, so both places must use the same format.
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> mDisplayAccountList = new ArrayList<String>();
		for(HashMap<String, String> temp : listAcno){
			String displayname;
			displayname = temp.get("shortName") + " - " + temp.get("accno");
			mDisplayAccountList.add(displayname);
		}
		ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, mDisplayAccountList);
		acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(acnoAdapter);

	}


}
