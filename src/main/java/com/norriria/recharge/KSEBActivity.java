/*
 * Collects a consumer's electricity bill details and a debit account, checks that the fields are
 * filled, and posts them as form parameters to the server's electricBill endpoint on a background
 * task. Consumer numbers from earlier payments feed an autocomplete list, and picking one fills
 * the name, mobile and section from the local database. loadAcNoSpinner builds the account spinner
 * and listAcno together, and the click handler matches the spinner label back against listAcno, so
 * the two must stay in step. The reply is read as JSON with status, error_code and message keys. A
 * status of 401 or 403 sends the user to the mPIN screen, and a status of "true" stores the
 * consumer details and closes the screen.
 */
package com.norriria.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.AutocompleteKSEBSectionsAdapter;
import com.norriria.helpers.BaseActivity;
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

/**
 * Handles both of its buttons itself through onClick, which dispatches on the view id.
 */
public class KSEBActivity extends BaseActivity implements View.OnClickListener{

	Button btnSubmit,btnCancel;
	EditText txtConName,txtMobNo,txtBillNo,txtAmount;
	public AutoCompleteTextView txtConNo,autoCompleteSecNo;
	Spinner spnrAcNo;
	/**
	 * Account rows, each with shortName and accno keys, in the same order as the spinner's labels;
	 * filled by loadAcNoSpinner.
	 */
	private List<HashMap<String, String>> listAcno;
	/**
	 * Detail row for the consumer number last picked from the autocomplete list, read with the
	 * ConsumerName, ContactMobile and SectionNo keys.
	 */
	HashMap<String, String> prevPayments;
	
	HelperFunctions helpersfn;
	DatabaseHelper dbHelper;
	/**
	 * Holds the last parsed server reply; set in onPostExecute.
	 */
	JSONObject jsonObject = null;
	HelperIMPS helperIMPS;
	/**
	 * url is built in onCreate and passed as the first task parameter.
	 */
	String appKey,url;
	
	/**
	 * Key names read from the JSON reply in onPostExecute.
	 */
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";
	/**
	 * Customer name attached to error reports.
	 */
	private String regUser;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kseb);

		context = this;
		helperIMPS = new HelperIMPS(this);

		helpersfn = new HelperFunctions(this);		
		regUser = helpersfn.getCustomerName();

		appKey = getString(R.string.appKey);
		String ip = getString(R.string.ip);
		// The endpoint is the ip string resource followed by the path, so an ip value X gives
		// X/imps/electricBill/.
		url = ip+"/imps/electricBill/";


		dbHelper = new DatabaseHelper(this);
		btnSubmit = (Button) findViewById(R.id.btn_paybill);
		btnSubmit.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btn_Rccancel);
		btnCancel.setOnClickListener(this);

		txtConName = (EditText) findViewById(R.id.txtConName);
		txtMobNo = (EditText) findViewById(R.id.txtMobNo);
		txtConNo = (AutoCompleteTextView) findViewById(R.id.txtConNo);
		txtBillNo = (EditText) findViewById(R.id.txtBillNo);

		txtAmount = (EditText) findViewById(R.id.txtBillAmt);
		// Allow at most 10 integer digits and 2 decimal places
		txtAmount.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// Deletions have an empty source and pass through unchecked; only insertions are
				// tested.
				if (end > start) {

					String destTxt = dest.toString();
					// The text after the edit is rebuilt by splicing the new characters over the
					// replaced range, so the regex sees the whole value. For example, typing 5
					// after 12.3 tests 12.35 and is accepted, while typing 5 after 12.35 tests
					// 12.355 and is rejected.
					String resultingTxt = destTxt.substring(0, dstart)
							+ source.subSequence(start, end)
							+ destTxt.substring(dend);
					// Because every digit count may be zero, the pattern also accepts an empty
					// string, a lone dot and an optional leading minus.
					if (!resultingTxt.matches("^\\-?(\\d{0,10}|\\d{0,10}\\.\\d{0,2})$")) {
						// Returning an empty string drops the inserted characters and leaves the
						// field as it was.
						return "";
					}
				}
				// Null tells the framework to keep the input unchanged.
				return null;
			}
		} });

		autoCompleteSecNo = (AutoCompleteTextView) findViewById(R.id.Pref_Sec_no);
		final AutocompleteKSEBSectionsAdapter adapter = new AutocompleteKSEBSectionsAdapter(
				this, R.layout.auto_complete_layout);
		autoCompleteSecNo.setAdapter(adapter);

		// The chosen suggestion is written back, and the cursor is moved to its end.
		autoCompleteSecNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String branchName = adapter.getItem(position);

				autoCompleteSecNo.setText(branchName);
				autoCompleteSecNo.setSelection(branchName.length());
			}
		});


		// Consumer numbers of earlier payments; when this is null, the consumer number field gets
		// no suggestions.
		String[] conNo = dbHelper.getPrevPayments();

		if(conNo != null) {

			final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,R.layout.auto_complete_layout, conNo);
			txtConNo.setAdapter(adapter2);
			// Suggestions appear after the first typed character.
			txtConNo.setThreshold(1);

			txtConNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The suggestion is trimmed before it is shown and before it is used as the
					// lookup key.
					String conNo = ((String)adapter2.getItem(position)).trim() ;

					txtConNo.setText(conNo);
					txtConNo.setSelection(conNo.length());
					// Fills the other consumer fields from the stored row, then moves focus to the
					// bill number, which is not prefilled.
					prevPayments = dbHelper.readBeneficiaryDetail(conNo);
					txtConName.setText(prevPayments.get("ConsumerName"));
					txtMobNo.setText(prevPayments.get("ContactMobile"));
					autoCompleteSecNo.setText(prevPayments.get("SectionNo"));
					txtBillNo.requestFocus();
				}
			});
		}

		spnrAcNo = (Spinner) findViewById(R.id.spinRcAccnt);
		// This must run before any pay click, since onClick reads listAcno.
		loadAcNoSpinner();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_paybill:

			// Nothing is sent unless Validate passes every required field.
			if (Validate()) {

				String sender_acno = "";
				String consumer_name = txtConName.getText().toString();
				String consumermobile = txtMobNo.getText().toString();
				String consumerno = txtConNo.getText().toString(); 
				String billno = txtBillNo.getText().toString();
				String txn_amt = txtAmount.getText().toString();
				String section = autoCompleteSecNo.getText().toString();
				String customDisplayAccountNumber = spnrAcNo.getSelectedItem().toString();
				for (HashMap<String, String> temp : listAcno) {
					// The spinner shows "shortName - accno", so the account number is found by
					// rebuilding that label and comparing it whole. If none matches, sender_acno
					// stays empty.
					if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
						sender_acno = temp.get("accno");
						break;
					}
				}

				Log.d("before calling url","");

				// The parameter order is fixed: index 0 is the url, and indexes 1 to 9 map to the
				// form fields in doInBackground, so both places must change together.
				new KSEBPayment().execute(url,consumer_name,consumermobile,consumerno,billno,txn_amt,section,sender_acno,helperIMPS.getMacID(),appKey);
			}

			break;
		case R.id.btn_Rccancel:
			finish();
			break;
		}
	}
	
	/**
	 * Builds each label as shortName - accno, such as "Savings - 1234", in listAcno's order.
	 * onClick rebuilds the same label to find the account, so the format must match in both
	 * places.
	 */
	public void loadAcNoSpinner() {
		listAcno = dbHelper.getAllAccnoWithShortName();
		List<String> mDisplayAccountList = new ArrayList<String>();
		for (HashMap<String, String> temp : listAcno) {
			String displayname = temp.get("shortName") + " - " + temp.get("accno");
			mDisplayAccountList.add(displayname);
		}
		ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mDisplayAccountList);
		acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(acnoAdapter);
	}

	/**
	 * Runs the payment post off the main thread and shows a progress dialog, which cannot be
	 * cancelled, until the reply arrives.
	 */
	public class KSEBPayment extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(KSEBActivity.this,R.style.CustomDialog);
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

			// The form values come from params 1 to 9 in the order onClick builds them, but
			// custName is read from the database rather than from params.
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();

			listParams.add(new BasicNameValuePair("consumer_name",params[1]));
			listParams.add(new BasicNameValuePair("consumermobile",params[2]));
			listParams.add(new BasicNameValuePair("consumerno",params[3]));
			listParams.add(new BasicNameValuePair("billno",params[4]));
			listParams.add(new BasicNameValuePair("txn_amt",params[5]));
			listParams.add(new BasicNameValuePair("section",params[6]));
			listParams.add(new BasicNameValuePair("sender_acno",params[7]));
			listParams.add(new BasicNameValuePair("mac_id",params[8]));		
			listParams.add(new BasicNameValuePair("appKey",params[9]));
			listParams.add(new BasicNameValuePair("custName",dbHelper.getCustomerName()));	

			// The raw reply text is handed unchanged to onPostExecute.
			String responseData = apiReq.postRequest(params[0], listParams);

			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			String status = "";
			String msg = "";
			String errCode = "";
			String errormsg;
			Dialog.dismiss();

			// A reply that does not start with { or [ is treated as a non-JSON code and turned
			// into a message by respMessage.
			if (!result.startsWith("{") && !result.startsWith("[")) {

				errormsg = helpersfn.respMessage(result);

				if (errCode.equalsIgnoreCase("0")) {
					Toast.makeText(KSEBActivity.this,msg,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(KSEBActivity.this,errormsg,Toast.LENGTH_SHORT).show();
				}

			} else{
				try {
					// getString throws when a key is missing, so a reply without error_code or
					// message jumps to the catch, and status may already be set by then.
					jsonObject = new JSONObject(result);
					status = jsonObject.getString(TAG_Status);
					errCode = jsonObject.getString(TAG_ErrorCode);
					msg = jsonObject.getString(TAG_Message);
					// A status of 401 or 403 means the token was rejected. The user is sent to
					// mPIN entry, and this screen closes with no further handling.
					if(status.matches("403") || status.matches("401")) {
						Toast.makeText(KSEBActivity.this,R.string.token_authentication_failed,Toast.LENGTH_SHORT).show();
						Intent intentTomnpin = new Intent(KSEBActivity.this,Reg_mPinActivity.class);
						startActivity(intentTomnpin);
						finish();
						return;
					}
				} catch (
						JSONException e) {
					// The catch repeats the 401/403 check because status may have been read before
					// a later key failed.
					ErrorReporting.reportError(e,this.getClass().getName(),regUser);
					if(status.matches("403") || status.matches("401")) {
						Toast.makeText(KSEBActivity.this,R.string.token_authentication_failed,Toast.LENGTH_SHORT).show();
						Intent intentTomnpin = new Intent(KSEBActivity.this,Reg_mPinActivity.class);
						startActivity(intentTomnpin);
						finish();
					}
					else
						Toast.makeText(KSEBActivity.this, R.string.please_contact_administrator,Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				// After the try, status is compared with "true"; any other status that was not an
				// auth code lands in the else branch.
				if(status.equalsIgnoreCase("true")){

					// Consumer details are saved whenever status is true, whatever the error code,
					// so they appear as suggestions next time.
					dbHelper.insertBeneficiaryDetails(txtConNo.getText().toString(),txtConName.getText().toString(),
							txtMobNo.getText().toString(),autoCompleteSecNo.getText().toString());

					// Within a true status, code 101 means failed, 103 means pending and any other
					// code means success. Each case closes the screen.
					if(errCode.equalsIgnoreCase("101")) {
						Toast.makeText(KSEBActivity.this, R.string.payment_failed, Toast.LENGTH_SHORT).show();
						finish();
					}else if(errCode.equalsIgnoreCase("103")) {
						Toast.makeText(KSEBActivity.this, R.string.payment_pending, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(KSEBActivity.this, R.string.payment_successfull, Toast.LENGTH_SHORT).show();
						finish();
					}
				}else{
					// For a status other than true, the error code is mapped to a message; code 0
					// shows the server's own message instead.
					errormsg = helpersfn.respMessage(errCode);
					if (errCode.equalsIgnoreCase("0")) {
						Toast.makeText(KSEBActivity.this,msg,Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(KSEBActivity.this,errormsg,Toast.LENGTH_SHORT).show();
					}
				}

			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While LogOut returns 1, touch events are not passed on, which blocks input to the
		// screen.
		if (helpersfn.LogOut() == 1) {

			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Checks the fields in screen order and stops at the first failure with a single toast. The
	 * mobile number needs at least 10 characters, and no field's content is checked beyond its
	 * length.
	 */
	public boolean Validate() {

		if (txtConName.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.please_enter_consumer_name,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (txtMobNo.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.enter_mobile_number,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (txtMobNo.getText().toString().length() < 10) {
			Toast.makeText(this, R.string.enter_valid_mobile_number,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (txtConNo.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.enter_consumer_number,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (autoCompleteSecNo.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.enter_section_name_no,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (txtBillNo.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.enter_bill_number,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (txtAmount.getText().toString().length() == 0) {
			Toast.makeText(this, R.string.enter_amount,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;

	}


}
