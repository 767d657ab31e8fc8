/*
 * Runs the LPG refill screen: the user picks a debit account and the single gas operator, enters a
 * customer number and amount, and submits the refill to the server. onCreate wires the views and
 * builds the endpoint URL, then loadSpinners fills both spinners. onClick checks the inputs and
 * starts RechargeAmount, which posts the form off the UI thread and turns the JSON reply into a
 * toast. Most outcomes of a submitted request close the screen. A contact pick returned through
 * onActivityResult fills the number field with digits only.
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
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LpgActivity extends BaseActivity implements View.OnClickListener{
	Button btnRecharge;
	Button btnCancel;

	HelperIMPS helperIMPS;
	EditText txtMobNo;
	EditText txtAmount;
	Spinner spnrOperator;
	/**
	 * Keys are the trimmed operator labels and values are the operator codes that onClick sends as
	 * "operator"; operatorName holds the untrimmed labels the spinner shows.
	 */
	public HashMap<String,String> operatorMap;
	public String operatorName[];
	JSONObject jsonObject = null;
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";
	Spinner spnrAcNo;
	private List<HashMap<String,String>> listAcno;
	/**
	 * Set by onClick from the selected account label and kept between clicks, so it is not reset
	 * when no label matches.
	 */
	String RemitrAcNo;
	Context context;
	private static final int RESULT_PICK_CONTACT = 85500;
	ConnectionDetector cd;
	HelperFunctions helperFn;
	String appKey;
	String url;
	DatabaseHelper dbhelper;
	HelperFunctions helpersfn;
	/**
	 * Customer name attached to every error report sent from this screen.
	 */
	private String regUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lpg);

		btnRecharge=(Button)findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);
		btnCancel=(Button)findViewById(R.id.btn_Rccancel);
		btnCancel.setOnClickListener(this);
		spnrAcNo=(Spinner)findViewById(R.id.spinRcAccnt);
		spnrOperator =(Spinner)findViewById(R.id.spinRcoprtr);
		txtMobNo=(EditText)findViewById(R.id.txtRcMobile);
		txtAmount=(EditText)findViewById(R.id.txtRcAmount);
		cd=new ConnectionDetector(this);
		helperFn = new HelperFunctions(this);
		dbhelper=new DatabaseHelper(this);
		helperIMPS=new HelperIMPS(this);
		helpersfn=new HelperFunctions(this);
		regUser=helperFn.getCustomerName();

		String ip = this.getString(R.string.ip);
		appKey = this.getString(R.string.appKey);
		// Refill endpoint; it becomes params[0] of RechargeAmount and is the URL the form is
		// posted to.
		url = ip+"/imps/lpgRefill/";
		loadSpinners();
	}

	/**
	 * While helperFn.LogOut() returns 1, every touch is swallowed by returning false, so no view
	 * on the screen receives input.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (helperFn.LogOut() == 1) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		// Only a successful result for RESULT_PICK_CONTACT is handled; any cancelled or failed
		// result is just logged.
		if (resultCode == RESULT_OK) {
			// Check which request we're responding to
			if (reqCode == RESULT_PICK_CONTACT) {
				// Read the phone number from the selected contact
				contactPicked(data);
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}


	private void contactPicked(Intent data) {
		try {
			txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null,
													   null);
			if (cursor != null && cursor.moveToFirst()) {
				int phoneIndex = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone
											.NUMBER);
				// Every non-digit is removed, so a stored number like "+91 98-76" becomes
				// "919876".
				String phoneNo = cursor.getString(phoneIndex)
						.replaceAll("[^0-9]", "");


				cursor.close();
				txtMobNo.setText(phoneNo);

			}
		} catch (Exception e) {
			ErrorReporting.reportError(e,this.getClass().getName(),regUser);
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_Rccancel:
				finish();
				break;

			case R.id.btn_recharge:
				// The trim makes the spinner label "Mahanagar Gas " match the map key "Mahanagar
				// Gas", which yields code "47".
				String operatorCode = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
				String rechrgeAmount = txtAmount.getText().toString().trim();
				String mobileNo = txtMobNo.getText().toString().trim();
				String  customDisplayAccountNumber = spnrAcNo.getSelectedItem().toString();
				// The account is matched by comparing the whole "shortName - accno" label. The
				// first entry whose label equals the selection wins. If none match, RemitrAcNo
				// keeps its previous value.
				for(HashMap<String,String> temp:listAcno){
					if (customDisplayAccountNumber.equals(temp.get("shortName")+" - "+temp.get("accno"))){
						RemitrAcNo = temp.get("accno");
						break;
					}
				}

				// Checks run in a fixed order: empty fields, amount range, number length, then
				// connectivity, and each failure stops with its own toast.
				boolean vaildate=validate(operatorCode, rechrgeAmount, mobileNo);
				if (vaildate) {
					int amount;
					try {
						// Non-numeric input such as "12a" becomes Integer.MAX_VALUE, so it is
						// reported by the 9999 check rather than crashing.
						amount = Integer.parseInt(rechrgeAmount);
					} catch (NumberFormatException e) {
						amount = Integer.MAX_VALUE;
					}
					// Accepted amounts are 10 to 9999 inclusive: 9 and 10000 are rejected, while
					// 10 and 9999 pass.
					if(amount<10){
						Toast.makeText(this,R.string.minimum_amount_sthould_be_10,Toast.LENGTH_LONG).show();
						return;
					}
					if(amount>9999){
						Toast.makeText(this, R.string.maximum_amount_should_be_9999,Toast.LENGTH_LONG).show();
						return;
					}
					// Only a lower bound applies, so numbers longer than 10 digits pass.
					if(mobileNo.length()<10){
						Toast.makeText(this,R.string.invalid_mobile_number,Toast.LENGTH_SHORT).show();
						return;
					}
					if (cd.isConnectingToInternet()) {
						// The argument order must match the indexes read in doInBackground: url,
						// MAC id, number, amount, operator code, account, app key.
						new RechargeAmount().execute(url,helperIMPS.getMacID(),mobileNo,rechrgeAmount,operatorCode,RemitrAcNo,appKey);
					}else{
						Toast.makeText(this,R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
						// Without a connection the toast is shown and the screen closes, so the
						// entered values are lost.
						finish();
					}
				}else{
					Toast.makeText(this,R.string.please_fill_all_field_or_missing_circleid_or_operator, Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}

	/**
	 * Returns false as soon as any argument is an empty string, and returns true when called with
	 * no arguments.
	 */
	public boolean validate(String... params) {
		boolean flag = true;
		for (String param : params) {
			if (param.isEmpty()) {
				flag = false;
			}
		}
		return flag;
	}

	public void loadSpinners() {
		operatorMap = new HashMap<String, String>();
		operatorName = new String[] { "Mahanagar Gas "};
		operatorMap.put("Mahanagar Gas", "47");

		ArrayAdapter<String> operatorAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,operatorName);
		operatorAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrOperator.setAdapter(operatorAdapter);
		// Each map needs "shortName" and "accno"; the label built below is the exact string
		// onClick compares against to find the account.
		listAcno = dbhelper.getAllAccnoWithShortName();
		List<String> mDisplayAccountList=new ArrayList<>();
		for(HashMap<String,String> temp:listAcno){
			String displayname=temp.get("shortName")+" - "+temp.get("accno");
			mDisplayAccountList.add(displayname);
		}
		ArrayAdapter<String> acnoAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,  mDisplayAccountList);
		acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(acnoAdapter);
	}
	public class RechargeAmount extends AsyncTask<String, Void, String> {
		/**
		 * The dialog is not cancellable, so the screen stays blocked from onPreExecute until
		 * onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(LpgActivity.this,R.style.CustomDialog);


		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait.");
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq=new APIRequests(context);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(6);
			listParams.add(new BasicNameValuePair("mac_id", params[1]));
			listParams.add(new BasicNameValuePair("receiver_id", params[2]));
			listParams.add(new BasicNameValuePair("txn_amt", params[3]));
			listParams.add(new BasicNameValuePair("operator", params[4]));
			listParams.add(new BasicNameValuePair("sender_acno", params[5]));
			listParams.add(new BasicNameValuePair("appKey", params[6]));
			// Six fields come from the execute arguments and the customer name is read from the
			// database here on the background thread.
			listParams.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
			String responseData = apiReq.postRequest(params[0], listParams);

			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			String status = "";
			String errCode = "";
			String msg = "";
			Toast tst_msg;
			String errormsg;
			Dialog.dismiss();
			// Only replies that look like JSON are parsed; any other text, such as a transport
			// error string, goes straight to respMessage.
			if (result.startsWith("{") || result.startsWith("[")) {
				try {
					jsonObject = new JSONObject(result);
					status = jsonObject.getString(TAG_Status);
					errCode = jsonObject.getString(TAG_ErrorCode);
					msg = jsonObject.getString(TAG_Message);
				} catch (JSONException e) {
					ErrorReporting.reportError(e,this.getClass().getName(),regUser);
					Toast.makeText(LpgActivity.this,R.string.oops_please_contact_adminisrator,Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				// Within a true status, error code 101 is checked first, then a message containing
				// "invalid amount", then code 103; anything else counts as success, and all four
				// branches close the screen.
				if (status.equalsIgnoreCase("true")) {
					if (errCode.equalsIgnoreCase("101")) {
						tst_msg = Toast.makeText(LpgActivity.this,R.string.recharge_failed,Toast.LENGTH_SHORT);
						tst_msg.show();
						finish();
					}  else if (msg.toLowerCase().contains("invalid amount")) {
						tst_msg = Toast.makeText(LpgActivity.this,R.string.invalid_tariff_please_try_again_with_a_valid_tariff,
												 Toast.LENGTH_SHORT);
						tst_msg.show();
						finish();
					}  else if (errCode.equalsIgnoreCase("103")) {
						tst_msg = Toast.makeText(LpgActivity.this, R.string.recharge_on_pending, Toast.LENGTH_SHORT);
						tst_msg.show();
						finish();
					} else {
						tst_msg = Toast.makeText(LpgActivity.this, R.string.successfull,Toast.LENGTH_SHORT);
						tst_msg.show();
						finish();
					}
				} else {
					// A status other than "true" keeps the screen open so the user can correct and
					// resubmit.
					errormsg = helpersfn.respMessage(errCode);
					tst_msg = Toast.makeText(LpgActivity.this,errormsg,Toast.LENGTH_LONG);
					tst_msg.show();
				}
			}else{
				errormsg= helpersfn.respMessage(result);
				tst_msg = Toast.makeText(LpgActivity.this,errormsg,Toast.LENGTH_SHORT);
				tst_msg.show();
			}

		}

	}
}
