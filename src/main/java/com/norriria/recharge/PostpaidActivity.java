/*
 * Collects a postpaid bill payment request and sends it to a server. On create it fills the
 * operator and circle spinners from fixed name-to-code tables, and fills the account spinner from
 * the local database. Typing ten or more characters in the mobile field, or picking a contact,
 * runs GetVendorType, which asks the server for that number's operator and circle and preselects
 * them. The recharge button reads the selected labels back through the same tables, checks the
 * fields and amount, and runs RechargeAmount. The server's reply decides which toast is shown and
 * whether the screen closes.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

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
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostpaidActivity extends BaseActivity implements View.OnClickListener {

	Button btnRecharge, btnCancel;
	ImageButton btnContact;
	EditText txtMobNo, txtAmount, txtacbill;
	String msg;
	Spinner  spnrAcNo, spnrOperator, spnrCircle;
	DatabaseHelper dbhelper;
	/**
	 * Holds the last parsed recharge reply; only RechargeAmount.onPostExecute assigns it.
	 */
	JSONObject jsonObject = null;
	private String TAG_Status = "status";
	private String TAG_RESULT = "result";

	// operator lookup json tags

	private String TAG_PONNUS_STATUS = "status";
	private String TAG_PONNUS_MESSAGE = "message";
	/**
	 * Keys of the nested lookup reply: result holds a JSON string with status and response, and
	 * response is itself a JSON string with operator, operator_id, circle and circle_id.
	 */
	private String TAG_PONNUS_RESPONSE = "response";

	private String TAG_PONNUS_OPERATOR = "operator";
	private String TAG_PONNUS_OPERATOR_ID = "operator_id";

	private String TAG_PONNUS_CIRCLE = "circle";
	private String TAG_PONNUS_CIRCLE_ID = "circle_id";




	/**
	 * Keys read from the recharge reply in RechargeAmount.onPostExecute.
	 */
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";
	ConnectionDetector cd;
	Context context;
	ArrayAdapter<String> operatorAdapter, circleAdapter;
	public String[] circleName, operatorName;
	/**
	 * Both maps go from spinner label to server code. onClick reads codes by the selected label,
	 * and GetVendorType finds labels by code through getKey, so the label arrays and these keys
	 * must match exactly.
	 */
	public HashMap<String,String> operatorMap, circlerMap;
	/**
	 * Device id from getUUID, sent only with the operator lookup; the recharge call uses
	 * helperIMPS.getMacID() instead.
	 */
	String macID;
	/**
	 * RemitrAcNo is the debit account chosen in onClick and keeps its last value between clicks.
	 */
	String RemitrAcNo, appKey;
	String url, vendorTypeUrl;
	HelperIMPS helperIMPS;
	HelperFunctions helperFn;
	HelperFunctions helpersfn;
	private String regUser;

	/**
	 * Request code matched in onActivityResult to route the contact picker's result to
	 * contactPicked.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postpaid);
		context=this;
		btnRecharge=(Button) findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);
		btnCancel=(Button) findViewById(R.id.btn_Rccancel);
		btnCancel.setOnClickListener(this);
		btnContact=(ImageButton)findViewById(R.id.btn_contact);
		btnContact.setOnClickListener(this);

		spnrAcNo=(Spinner)findViewById(R.id.spinRcAccnt);
		spnrOperator=(Spinner)findViewById(R.id.spinRcoprtr);
		spnrCircle=(Spinner)findViewById(R.id.spinRccircle);

		txtMobNo=(EditText)findViewById(R.id.txtRcMobile);
		txtAmount=(EditText)findViewById(R.id.txtRcAmount);
		txtacbill=(EditText)findViewById(R.id.txtacbill);

		cd=new ConnectionDetector(this);
		helperFn = new HelperFunctions(this);
		regUser =helperFn.getCustomerName();
		dbhelper=new DatabaseHelper(this);
		helperIMPS=new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		String ip=getString(R.string.ip);
		appKey=getString(R.string.appKey);
		// Both endpoints build on the same server base taken from string resources.
		url=ip+"/imps/postpaidRecharge/";
		vendorTypeUrl = ip+"/imps/get-mobile-operator/";
		macID=helpersfn.getUUID();
		// Must run before any lookup or click, because both read the maps and adapters it creates.
		loadSpinners();
		txtMobNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchKey = s.toString();

				// Runs on every change that leaves 10 or more characters. Each further edit, and
				// text set by contactPicked, sends another lookup with no connectivity check.
				if (searchKey.length() >= 10) {

					new GetVendorType().execute(vendorTypeUrl,macID,appKey,searchKey);

				}
			}
		});


	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While helperFn.LogOut() returns 1, touch events are not passed on to any view, so the
		// screen ignores input.
		if (helperFn.LogOut() == 1) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("in here","msg");
		// A cancelled picker returns a code other than RESULT_OK, and that case only logs.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case RESULT_PICK_CONTACT:
					contactPicked(data);

					break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	private void contactPicked(Intent data) {
		try {
			txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
			Cursor cursor = null;

			Uri uri = data.getData();
			cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				// Keeps digits only, then the last ten: '+91 12345 67890' becomes '911234567890'
				// and then '1234567890'.
				String phoneNo = cursor.getString(phoneIndex).replaceAll("[^0-9]", "");
				cursor.close();


				if(phoneNo.length()>10){
					phoneNo = phoneNo.substring(phoneNo.length() - 10, phoneNo.length());

				}

				// Setting the text fires the mobile-number watcher, so a picked number of ten or
				// more digits starts the operator lookup.
				txtMobNo.setText(phoneNo);
			}
		} catch (Exception e) {
			// Any exception here is reported with the customer name and leaves the field as it
			// was.
			ErrorReporting.reportError(e, this.getClass().getName(), regUser);
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {

		int id=v.getId();

		switch (id) {
			case R.id.btn_recharge:
				// Both maps contain every spinner label, so these lookups yield a code for any
				// selection.
				String operatorVal = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
				String circleVal= circlerMap.get(spnrCircle.getSelectedItem().toString().trim());
				String rechrgeAmount = txtAmount.getText().toString().trim();
				String mobileNo =txtMobNo.getText().toString().trim();

				String customDisplayAccountNumber =spnrAcNo.getSelectedItem().toString();

				// The account spinner shows "shortName - accno", so the account number is
				// recovered by matching that whole label. If nothing matches, RemitrAcNo keeps its
				// previous value.
				for (HashMap<String, String> temp : listAcno) {
					if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
						RemitrAcNo = temp.get("accno");
						break;
					}
				}

				String account =txtacbill.getText().toString().trim();
				// validate only rejects empty strings; the bill account field is not passed to it
				// and may be empty.
				if(validate(operatorVal,circleVal,rechrgeAmount,mobileNo))
				{
					// Non-numeric or very large input is treated as above the maximum. Accepted
					// range is 10 to 9999 inclusive.
					int amount;
					try {
						amount = Integer.parseInt(rechrgeAmount);
					} catch (NumberFormatException e) {
						amount = Integer.MAX_VALUE;
					}
					// Checks run in order: amount, then mobile length, then connectivity. Only the
					// first failure is shown.
					if(amount<10){
						Toast.makeText(PostpaidActivity.this, R.string.minimum_amount_should_be_10, Toast.LENGTH_LONG).show();
					}
					else if(amount>9999){
						Toast.makeText(PostpaidActivity.this, R.string.maximum_amount_should_be_9999, Toast.LENGTH_LONG).show();
					}
					else if(mobileNo.length()<10)
					{
						Toast.makeText(this,R.string.please_enter_valid_mobile_number,Toast.LENGTH_SHORT).show();

					} else if (cd.isConnectingToInternet())
					{
						// Argument order is fixed by RechargeAmount.doInBackground, which reads
						// the arguments by index 0 to 8.
						new RechargeAmount().execute(url,helperIMPS.getMacID(),mobileNo,rechrgeAmount,circleVal,operatorVal,account,RemitrAcNo,appKey);

					} else {
						Toast.makeText(this,R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
						// Without a connection the screen closes after the toast.
						finish();
					}
				}
				else
				{
					Toast.makeText(PostpaidActivity.this, R.string.please_fill_all_field_or_missing_circleid_or_operator, Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.btn_Rccancel: finish();

				break;

			case R.id.btn_contact:
				// Picks from phone numbers rather than whole contacts, so the returned row carries
				// the number column that contactPicked reads.
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
				break;

			default:
				break;
		}
	}
	/**
	 * Returns false if any argument is an empty string and true otherwise. It keeps looping after
	 * the first empty one, and zero arguments give true.
	 */
	public boolean validate(String... params)
	{
		boolean flag =true;
		for(String param:params)
		{
			if(param.isEmpty())
			{
				flag=false;
			}
		}
		return flag;
	}
	public void loadSpinners()
	{
		operatorMap =new HashMap<String, String>();

		// Spinner order here is independent of the codes. Reliance GSM and Reliance Jio share code
		// 34.
		operatorName = new String[] { "Airtel", "Vodafone", "BSNL Mobile", "Reliance CDMA", "Reliance GSM", "Idea", "Tata Indicom", "LOOP Mobile", "Tata Docomo GSM","Reliance Jio" };
		circleName = new String[] { "Kerala", "Andhra Pradesh", "Assam", "Bihar & Jharkhand", "Chennai", "Delhi", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu & Kashmir", "Karnataka", "Kolkata", "Maharashtra & Goa (except Mumbai)", "Madhya Pradesh & Chhattisgarh", "Mumbai", "North East","Orissa", "Punjab", "Rajasthan", "Tamil Nadu",  "Uttar Pradesh - East", "Uttar Pradesh - West", "West Bengal" };
		operatorMap.put("Airtel", "31");
		operatorMap.put("Vodafone","33");
		operatorMap.put("BSNL Mobile","36");

		operatorMap.put("Reliance CDMA","35");
		operatorMap.put("Reliance GSM","34");
		operatorMap.put("Idea","32");
		operatorMap.put("Tata Indicom","39");

		operatorMap.put("LOOP Mobile","40");
		operatorMap.put("Tata Docomo GSM","38");
		operatorMap.put("Reliance Jio","34");

		circlerMap=new HashMap<String, String>();
		circlerMap.put("Andhra Pradesh","1"); 				circlerMap.put("Assam","2"); 							circlerMap.put("Bihar & Jharkhand","3"); 			circlerMap.put("Chennai","4");
		circlerMap.put("Delhi","5"); 						circlerMap.put("Gujarat","6"); 							circlerMap.put("Haryana","7"); 						circlerMap.put("Himachal Pradesh","8"); 	
		circlerMap.put("Jammu & Kashmir","9");				circlerMap.put("Karnataka","10"); 						circlerMap.put("Kerala","11");						circlerMap.put("Kolkata","12");
		circlerMap.put("Maharashtra & Goa (except Mumbai)","13");				circlerMap.put("Madhya Pradesh & Chhattisgarh","14");		circlerMap.put("Mumbai","15"); 		circlerMap.put("North East","16");
		circlerMap.put("Orissa","17");						circlerMap.put("Punjab","18"); 							circlerMap.put("Rajasthan","19");					circlerMap.put("Tamil Nadu","20");
		circlerMap.put("Uttar Pradesh - East","21");			circlerMap.put("Uttar Pradesh - West","22");				circlerMap.put("West Bengal","23");

		operatorAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,operatorName);
		operatorAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrOperator.setAdapter(operatorAdapter);

		circleAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,circleName);
		circleAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrCircle.setAdapter(circleAdapter);

		// Each entry carries shortName and accno; the label built below is what onClick matches to
		// recover accno.
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> mDisplayAccountList = new ArrayList<>();
		for (HashMap<String, String> temp : listAcno) {
			String displayname = temp.get("shortName") + " - " + temp.get("accno");
			mDisplayAccountList.add(displayname);
		}
		ArrayAdapter<String> acnoAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
		acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(acnoAdapter);
	}
	/* Returns the first key mapped to the given value, or null */

	public <K, V> K getKey(Map<K, V> map, V value) {
		// Iteration follows HashMap order, so for the shared operator code 34 it is not defined
		// which of its two names comes back.
		for (Map.Entry<K, V> entry : map.entrySet())
			if (value.equals(entry.getValue())) return entry.getKey();
		return null;
	}
	/**
	 * Set by loadSpinners and scanned by onClick, so it must be filled before the recharge button
	 * is pressed.
	 */
	private List<HashMap<String, String>> listAcno;

	public class RechargeAmount extends AsyncTask<String, Void, String> {
		/**
		 * The dialog cannot be cancelled, so it blocks the screen until onPostExecute dismisses
		 * it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(PostpaidActivity.this,R.style.CustomDialog);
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
			Log.d("params","msg"+params.length);
			APIRequests apiReq = new APIRequests(context);

			List<NameValuePair> listParams = new ArrayList<NameValuePair>(8);

			// Values come from onClick's execute call by position. Index 0 is the URL, then 1
			// device id, 2 mobile, 3 amount, 4 circle code, 5 operator code, 6 bill account, 7
			// debit account and 8 app key.
			listParams.add(new BasicNameValuePair("mac_id", params[1]));
			listParams.add(new BasicNameValuePair("receiver_id", params[2]));
			listParams.add(new BasicNameValuePair("txn_amt", params[3]));
			listParams.add(new BasicNameValuePair("circle", params[4]));
			listParams.add(new BasicNameValuePair("operator", params[5]));
			listParams.add(new BasicNameValuePair("account", params[6]));
			listParams.add(new BasicNameValuePair("sender_acno", params[7]));
			listParams.add(new BasicNameValuePair("appKey", params[8]));
			// The customer name is read from the database on the background thread.
			listParams.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));

			String responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {
			String status = "";
			String errCode = "";
			String msg = "";
			String errormsg;
			Dialog.dismiss();

			// Only a reply starting with a brace or bracket is parsed; anything else is passed
			// whole to respMessage for the toast.
			if(response.startsWith("{") || response.startsWith("[")){
				try {

					jsonObject = new JSONObject(response);
					status = jsonObject.getString(TAG_Status);
					errCode = jsonObject.getString(TAG_ErrorCode);
					msg = jsonObject.getString(TAG_Message);
					// matches compares the whole string, so it acts as equality here. A status of
					// 401 or 403 opens the mPIN screen and skips the rest.
					if(status.matches("403") || status.matches("401")) {
						Toast.makeText(PostpaidActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
						Intent intentTomnpin = new Intent(PostpaidActivity.this,Reg_mPinActivity.class);
						startActivity(intentTomnpin);
						return;
					}


				} catch (JSONException e) {
					// A parse failure still falls through to the status checks below, using
					// whatever fields were read before it. If status is still empty, that lands in
					// the final else.
					ErrorReporting.reportError(e, this.getClass().getName(), regUser);
					if(status.matches("403") || status.matches("401")) {
						Toast.makeText(PostpaidActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
						Intent intentTomnpin = new Intent(PostpaidActivity.this,Reg_mPinActivity.class);
						startActivity(intentTomnpin);
					}else {
						Toast.makeText(PostpaidActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
				// With status 'true', error code 101 means failure, a message containing 'invalid
				// amount' means a bad tariff, 103 means pending, and any other reply counts as
				// success. Each of these closes the screen.
				if (status.equalsIgnoreCase("true")) {
					if (errCode.equalsIgnoreCase("101")) {

						Toast.makeText(PostpaidActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
						finish();
					}else if (msg.toLowerCase().contains("invalid amount")) {

						Toast.makeText(PostpaidActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
						finish();

					}  else if (errCode.equalsIgnoreCase("103")) {

						Toast.makeText(PostpaidActivity.this, R.string.recharge_on_pending, Toast.LENGTH_SHORT).show();
						finish();

					} else {
						Toast.makeText(PostpaidActivity.this, R.string.successfull, Toast.LENGTH_SHORT).show();
						finish();

					}

				} else {
					Log.d("in else","post paid"+errCode);
					// Any other status keeps the screen open and shows the text that respMessage
					// maps the error code to.
					errormsg = helpersfn.respMessage(errCode);
					Toast.makeText(PostpaidActivity.this, errormsg,  Toast.LENGTH_LONG).show();

				}

			} else {
				errormsg = helpersfn.respMessage(response);	
				Toast.makeText(PostpaidActivity.this, errormsg, Toast.LENGTH_SHORT).show();		
			}
		}
	}

	public class GetVendorType extends AsyncTask<String, Void, String> {
		/**
		 * Same blocking, non-cancellable dialog as RechargeAmount.
		 */
		private ProgressDialog Dialog = new ProgressDialog(PostpaidActivity.this,R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {
			APIRequests apiReq = new APIRequests(PostpaidActivity.this);

			List<NameValuePair> listParams = new ArrayList<NameValuePair>();

			listParams.add(new BasicNameValuePair("macID", strings[1]));
			listParams.add(new BasicNameValuePair("appKey", strings[2]));
			listParams.add(new BasicNameValuePair("mobile_number", strings[3]));
			// The type is fixed to postpaid for this screen.
			listParams.add(new BasicNameValuePair("type", "postpaid"));
			String responseData = apiReq.postRequest(strings[0], listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {
			Dialog.dismiss();
			Log.e("response", "'" + response);
			// Null or empty replies are ignored and leave the spinners as they were.
			if (!TextUtils.isEmpty(response)) {
				JSONObject responseObject;
				try {
					responseObject = new JSONObject(response);
					String status = responseObject.getString(TAG_Status);

					if (status.equalsIgnoreCase("true")) {
						// result is a JSON string, not an object, so it is parsed again; the same
						// holds for response below.
						String ponnusResponse = responseObject.getString(TAG_RESULT);
						JSONObject ponnusResult= new JSONObject(ponnusResponse);
						String ponnusStatus = ponnusResult.getString(TAG_PONNUS_STATUS);

						if(ponnusStatus.equalsIgnoreCase("true")) {
							String response1 = ponnusResult.getString(TAG_PONNUS_RESPONSE);
							JSONObject responseObj= new JSONObject(response1);
							String operator = responseObj.getString(TAG_PONNUS_OPERATOR);

							String operatorId = responseObj.getString(TAG_PONNUS_OPERATOR_ID);

							String circle = responseObj.getString(TAG_PONNUS_CIRCLE);
							String circleId = responseObj.getString(TAG_PONNUS_CIRCLE_ID);

							String operatorValue = operatorMap.get(operatorId);
							String circleValue = circlerMap.get(circleId);

							// Codes are turned back into spinner labels, then into adapter
							// positions. A code missing from a map gives a null label.
							String selectedCircle=getKey(circlerMap, circleId.trim());
							String selectedOperator=getKey(operatorMap, operatorId.trim());

							int spinnerPosition3 = operatorAdapter.getPosition(selectedOperator);
							int spinnerPosition4 = circleAdapter.getPosition(selectedCircle);

							spnrOperator.setSelection(spinnerPosition3);
							spnrCircle.setSelection(spinnerPosition4);

						}
					}
				} catch (JSONException e) {
					// A malformed reply only logs and leaves the current selections.
					e.printStackTrace();
				}
			}
		}
	}

}
