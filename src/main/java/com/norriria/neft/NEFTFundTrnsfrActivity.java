/*
 * Shows a transfer form for one beneficiary taken from the launching intent, and posts either a
 * payment request or a delete-beneficiary request to the server. onCreate reads intent extras and
 * the stored "neftkey" preference into NEFTKey, which then picks the branch everywhere: "1" or "2"
 * uses benefID, transfer type and purpose fields, while any other value uses receiverID and mpin.
 * Submit validates the input, then starts TransferAmount directly or first runs BankHoliday, whose
 * reply starts TransferAmount or asks the user whether to continue. TransferAmount's reply goes
 * through parseJsonResponse and leads to an OTP screen, a finish or a toast, while DeleteReceiver
 * opens NEFTActivity or an OTP screen. The tasks read activity fields such as Amount, AcNo, md and
 * TransferType, so onClick must set these before any task starts.
 */
package com.norriria.neft;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fund Transfer Form by entering details like name, account number
 * 
 */
public class NEFTFundTrnsfrActivity extends BaseActivity implements
		View.OnClickListener {

	EditText txtAmt;
 	EditText txtpurpose;
	TextView txtBenefAcNo, txtBenefName,txtTransferType;
	Spinner spnrRemitrAcNo, spnrPurpose;
	/**
	 * BenefID and BenefType come from the intent only in the beneficiary branch. TransferType
	 * starts empty and becomes "1" or "2" from the radio group, "3" for IMPS, or "4" at submit
	 * when BenefType is "2"; an empty value at submit is rejected with a toast.
	 */
	String BenefID, BenefType,TransferType="";
	/**
	 * Read from the "isIMPS" extra; when true, onCreate forces NEFTKey to "1" and hides the radio
	 * group.
	 */
	Boolean IsIMPS = false;
	RadioGroup radioGroupBenefType;
	/**
	 * url is the delete endpoint and fndtrnsfrUrl the payment endpoint, both built in onCreate by
	 * appending a path to R.string.ip.
	 */
	String url, fndtrnsfrUrl, appKey;
	HelperIMPS helperIMPS;
	ConnectionDetector cd;
	/**
	 * RemitrAcNo is set in onClick from the sender spinner; it is compared with BenefAcNo so a
	 * transfer to the same account is refused.
	 */
	String RemitrAcNo = "", BenefAcNo, BenefName;
	LinearLayout lay_TransferType;
	TextView txthead;
	/**
	 * Amount, AcNo, Purpose and holidaytransferType keep the values of the latest submit, because
	 * BankHoliday's callbacks start TransferAmount later from these fields rather than from their
	 * own arguments.
	 */
	String receiverID, AcNo = "", Amount, MPIN, Purpose,holidaytransferType,holidayUrl;
	Button btnSubmit, btnRemoveRec;
	DatabaseHelper dbhelper;
	private String regUser;
	/**
	 * md is sent as the "md" field: "IMPS" or "NEFT" after onCreate, then "NEFT" or "RTGS" when a
	 * radio button is checked.
	 */
	String msg, md;
	HelperFunctions helpersfn;
	/**
	 * Rows with "shortName" and "accno" keys, in the same order as the sender spinner entries
	 * built from them.
	 */
	private List<HashMap<String, String>> listAcno;
	Context context;
	/*
	 * Json Response Key
	 */
	JSONObject jsonObject = null;
	/**
	 * jsonObject is a field so the catch block in parseJsonResponse can still read the status when
	 * a later key was missing.
	 */
	JSONObject jsonObjectData = null;
	/**
	 * Form and reply key names; TAG_Holiday_TransferType ("transferType") differs from
	 * TAG_TransferType ("TransferType") only by case, and payment requests in the beneficiary
	 * branch send both.
	 */
	private String TAG_Status = "status";
	private String TAG_ErrorCode = "error_code";
	private String TAG_Message = "message";
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	private String TAG_MPIN = "mpin";
	private String TAG_RcvrID = "receiver_id";
	private String TAG_RcvrName = "receiver_name";
	private String TAG_TrnAmt = "txn_amt";
	private String TAG_SenderAcNo = "sender_acno";
	private String TAG_UtxnID = "user_txnid";
	private String TAG_DebitAmt = "amount_tobe_debited";
	private String TAG_Mode = "mode";
	private String TAG_TrnDate = "time";
	private String TAG_ObjName = "data";
	private String TAG_Md = "md";
	private String TAG_BenefID = "benefID";
	private String TAG_BenefType = "benefType";
	private String TAG_TransferType = "TransferType";
	private String TAG_Holiday_TransferType = "transferType";
	private String TAG_Purpose = "Remark";
	private String TAG_RcvrAcNo = "reciever_acno";
	private String TAG_OtpRefNo = "otpRefNo";
	private String TAG_TxnID = "transactionid";
	private String TAG_Fees = "charge";
	/**
	 * From the "mode" intent extra; sent as "mode_type" in every request and passed on to the next
	 * screens.
	 */
	private String mode;
	/**
	 * Replaced in onCreate by the "neftkey" preference (default "0"); "1" or "2" selects the
	 * beneficiary flow, any other value the receiver and MPIN flow.
	 */
	private String NEFTKey="1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nefttrnsfr_details);
		Log.e("here1", "else");
		mode = getIntent().getStringExtra("mode");
		context = this;
		helperIMPS = new HelperIMPS(this);
		dbhelper = new DatabaseHelper(this);
		cd = new ConnectionDetector(this);
		helpersfn = new HelperFunctions(this);
		// regUser is attached to every error report sent through ErrorReporting.
		regUser = helpersfn.getCustomerName();
		IsIMPS = getIntent().getBooleanExtra("isIMPS", false);
		
		// Preference file "impskey" opened with mode 0, which is Context.MODE_PRIVATE.
		SharedPreferences mybankkeypref = context.getSharedPreferences(
				"impskey", 0);
		String NEFT = mybankkeypref.getString("neftkey", "0");

		Log.e("Isimps value", "" + IsIMPS);
		
		NEFTKey = NEFT;
	
	
		// This override comes after the preference is read, so IMPS always takes the beneficiary
		// branch whatever "neftkey" holds.
		if(IsIMPS) {
			NEFTKey = "1";
			md = "IMPS";
		} else {
			md = "NEFT";
		}
	
		lay_TransferType = (LinearLayout) findViewById(R.id.layout_transfertype);
		if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
			lay_TransferType.setVisibility(View.VISIBLE);
		}
		
		spnrRemitrAcNo = (Spinner) findViewById(R.id.spinRemitrAccnt);
		txtBenefAcNo = (TextView) findViewById(R.id.txtbAcNo);
		txtBenefName = (TextView) findViewById(R.id.txtbname);
		txtTransferType = (TextView) findViewById(R.id.lblTransferType);
 		txtAmt = (EditText) findViewById(R.id.txtbAmount);
		txtpurpose = (EditText) findViewById(R.id.txtpurpose);
		txthead = (TextView) findViewById(R.id.txthead);
		btnSubmit = (Button) findViewById(R.id.btn_itrnsubmit);
		btnSubmit.setOnClickListener(this);
		btnRemoveRec = (Button) findViewById(R.id.btn_recdelete);
		btnRemoveRec.setOnClickListener(this);
		radioGroupBenefType = (RadioGroup) findViewById(R.id.radioTransferType);
		spnrPurpose =(Spinner) findViewById(R.id.spinPurpose);
		// The free-text purpose box is shown only while the selected entry, trimmed and compared
		// without case, is "Others"; onClick uses the same test to choose where Purpose comes
		// from.
		spnrPurpose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected (AdapterView<?> parentView,View selectedItemView, int position, long id) {
				if (spnrPurpose.getSelectedItem().toString().trim().equalsIgnoreCase("others")){
					txtpurpose.setVisibility(View.VISIBLE);
				} else {
					txtpurpose.setVisibility(View.GONE);
				}
			}
			public void onNothingSelected(AdapterView<?> parentView){
				
			}
		});
				
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		url = ip + "/imps/deleteReceiver/";
		fndtrnsfrUrl = ip + "/imps/paymentRequest/";
		holidayUrl = ip + "/imps/holiday-validation/";
	
		Log.e("NEFTKey", "NEFTKey :" + NEFTKey);

		// The beneficiary branch needs "benefType" and "benefID" extras; a missing benefID fails
		// on trim, so the caller must always supply both.
		if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
			
			BenefType = getIntent().getExtras().getString("benefType");
			Log.e("benef here",BenefType);
			BenefID = getIntent().getExtras().getString("benefID").trim();
			Log.e("benefID in fund transfer",BenefID);
			// Only BenefType "1" offers the NEFT/RTGS choice; BenefType "2" gets TransferType "4"
			// at submit instead.
			if (BenefType.equals("1")) {
				radioGroupBenefType.setVisibility(View.VISIBLE);
			}

		} else {
			receiverID = getIntent().getExtras().getString("receiverID");
			MPIN = getIntent().getExtras().getString("mpin");
		}
		
		BenefAcNo = getIntent().getExtras().getString("acNo");
		BenefName = getIntent().getExtras().getString("name");

		Log.e("benef acno",BenefAcNo+BenefName);
		txtBenefAcNo.setText(BenefAcNo);
		txtBenefName.setText(BenefName);

		// Both spinners are filled here; onClick relies on listAcno being set by loadAccno.
		loadAccno();
		loadPurpose();
		// Checking a button updates both TransferType and md, so the code and the label sent to
		// the server always change together.
		radioGroupBenefType
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.radioNEFT:
								TransferType = "1";
								md = "NEFT";
								break;
							case R.id.radioRTGS:
								TransferType = "2";
								md = "RTGS";
								break;

							}
						}
					});
			
		// IMPS fixes TransferType at "3" and hides the radio group, so its listener can no longer
		// overwrite that value.
		if(IsIMPS) {
			radioGroupBenefType.setVisibility(View.GONE);
			TransferType = "3";
			txthead.setText(R.string.transfer_remove_beneficiary_IMPS);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While helpersfn.LogOut() returns 1, every touch is dropped and the form does not react.
		if (helpersfn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Reads status, message and error_code from the top level; any missing one throws. With
	 * NEFTKey "0" the "data" object is also read, and its transactionid, amount, charge and
	 * otpRefNo are kept only when status is "true". Other keys take otpRefNo from the top level,
	 * null if absent. Status "401" or "403" shows the token message, opens Reg_mPinActivity and
	 * finishes. On a JSONException the error is reported, the 401/403 check runs again, the
	 * exception text goes to msg and status is forced to "false".
	 */
	public TrnResponse parseJsonResponse(String response) {
		Log.e("here4", "else" + response);
		TrnResponse trnResponse = new TrnResponse();
		try {
			jsonObject = new JSONObject(response);
			Log.e("stsadsfsd", jsonObject.getString(TAG_Status));
			trnResponse.setStatus(jsonObject.getString(TAG_Status));
			Log.e("status", trnResponse.getStatus());
			trnResponse.setMsg(jsonObject.getString(TAG_Message));
			trnResponse.setErrorcode(jsonObject.getString(TAG_ErrorCode));

			if (NEFTKey.equals("0")) {
				// "data" is required here even when status is not "true", so a failure reply
				// without it ends in the catch block with status "false".
				jsonObjectData = jsonObject.getJSONObject(TAG_ObjName);
				if(trnResponse.getStatus().trim().equalsIgnoreCase("true")){
					trnResponse.setTxnID(jsonObjectData.getString(TAG_TxnID));
					trnResponse.setTrnAmount(jsonObjectData.getString("amount"));
					trnResponse.setFees(jsonObjectData.getString(TAG_Fees));
					trnResponse.setOtpRefNo(jsonObjectData.getString(TAG_OtpRefNo));
				}
			} else {
				trnResponse.setOtpRefNo(jsonObject.optString(TAG_OtpRefNo, null));
			}
			// matches() needs the whole string to match, so for these digit patterns it behaves
			// like equals.
			if (trnResponse.getStatus().matches("403")
					|| trnResponse.getStatus().matches("401")) {
				Toast.makeText(this,
						R.string.token_authentication_failed,
						Toast.LENGTH_SHORT).show();
				Intent intentTomnpin = new Intent(this,
						Reg_mPinActivity.class);
				startActivity(intentTomnpin);
				finish();
			}
		} catch (JSONException e1) {
			ErrorReporting.reportError(e1, getClass().getName(), regUser);
			try {
				// Repeats the token check so a 401/403 reply still redirects when a later key was
				// missing.
				if (jsonObject != null && (jsonObject.getString(TAG_Status).matches("403")
						|| jsonObject.getString(TAG_Status).matches("401"))) {
					Toast.makeText(this,
							R.string.token_authentication_failed,
							Toast.LENGTH_SHORT).show();
					Intent intentTomnpin = new Intent(this,
							Reg_mPinActivity.class);
					startActivity(intentTomnpin);
					finish();
				}

			} catch (JSONException e11) {
				ErrorReporting.reportError(e1, getClass().getName(), regUser);
				e11.printStackTrace();
			}
			msg = e1.getMessage();
			e1.printStackTrace();
			trnResponse.setStatus("false");
		}
		return trnResponse;
	}

	/**
	 * Each label is "shortName - accno", for example shortName "SB" and accno "1234" give "SB -
	 * 1234". onClick and TransferAmount find the account by rebuilding labels in this exact
	 * format, so the formats must stay identical; if two rows share a label, the first one wins.
	 */
	public void loadAccno() {

		listAcno = dbhelper.getAllAccnoWithoutPCA();
		List<String> mDisplayAccountList = new ArrayList<String>();
		for (HashMap<String, String> temp : listAcno) {
			String displayname = temp.get("shortName") + " - " + temp.get("accno");
			mDisplayAccountList.add(displayname);
		}
		ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mDisplayAccountList);
		acnoAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrRemitrAcNo.setAdapter(acnoAdapter);
	}
	/**
	 * Fixed purpose list; its "Others" entry is what reveals the free-text box.
	 */
	public void loadPurpose() {
		List<String> listPurpose = new ArrayList<String>();
		listPurpose.add("Loan Repayment");
		listPurpose.add("Depo/Invst");
		listPurpose.add("Gifts");
		listPurpose.add("Donation");
		listPurpose.add("Education");
		listPurpose.add("Others");
		ArrayAdapter<String> adapter =new ArrayAdapter<String>(this,R.layout.simple_spinner_dropdown,listPurpose);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrPurpose.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		Log.d("here5", "else");
		switch (v.getId()) {
		case R.id.btn_itrnsubmit:
			Amount = txtAmt.getText().toString().trim();
			String customDisplayAccountNumber = spnrRemitrAcNo
					.getSelectedItem().toString();
			// If no label matches, RemitrAcNo keeps the value from the previous submit or its
			// initial "".
			for (HashMap<String, String> temp : listAcno) {
				// The sender number is found by matching the spinner's whole display text
				// ("shortName - accno") against the label of each stored account.
				if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
					RemitrAcNo = temp.get("accno");
					break;
				}
			}
			Log.d("here", "else");
			// helperIMPS.validate decides what counts as a complete amount and sender account;
			// false only shows the required-fields toast.
			if (helperIMPS.validate(Amount, RemitrAcNo)) {
				if (cd.isConnectingToInternet()) {
					// AcNo is reset before the search so a failed match cannot reuse an older
					// account; it is matched from the same selection, so it equals RemitrAcNo.
					AcNo = "";
					String customDisplayAccountNumber2 = spnrRemitrAcNo
							.getSelectedItem().toString();
					for (HashMap<String, String> temp : listAcno) {
						if (customDisplayAccountNumber2.equals(temp.get("shortName") + " - " + temp
								.get("accno"))) {
							AcNo = temp.get("accno");
							break;
						}
					}
					Log.d("here", "else"+md);
					if (NEFTKey.matches("1")||NEFTKey.equals("2")){
						// With "Others" selected Purpose is the typed text, so an empty box gives
						// length 0 and the purpose toast below.
						Purpose=spnrPurpose.getSelectedItem().toString().trim();
						if (spnrPurpose.getSelectedItem().toString().trim().equalsIgnoreCase("others")){
							Purpose= txtpurpose.getText().toString().trim();
						} 
					
						// This runs before the empty check, so BenefType "2" never needs a radio
						// choice and overrides any earlier one.
						if (BenefType.equals("2")) {		
							TransferType = "4";
						}								
						if (TransferType.equals("")) {
							Toast.makeText(this,
									R.string.please_select_transfer_type,
									Toast.LENGTH_LONG).show();
						} else if (Purpose.length() == 0) {
							Toast.makeText(this,
									R.string.please_enter_purpose,
									Toast.LENGTH_LONG).show();
						} else if(IsIMPS||BenefType.equals("2")) {
							if (BenefAcNo.equals(RemitrAcNo)) {
								Toast.makeText(
										this,
										R.string.sender_and_receiver_account_number_cannot_be_same,
										Toast.LENGTH_LONG).show();
							} else {
								// Fourteen arguments whose positions must match the indexes 0 to
								// 13 read in TransferAmount.doInBackground.
								new TransferAmount()
								.execute(fndtrnsfrUrl, mode, helperIMPS.getMacID(),
										BenefName, Amount, AcNo, appKey, md,
										BenefID, TransferType,Purpose, BenefType, BenefAcNo, holidaytransferType);
							}
						} else {
							// Maps the radio code to the holiday service's code: NEFT "1" sends
							// "2", RTGS "2" sends "3".
							if (TransferType.equals("1")){
								holidaytransferType= "2";
							} else if (TransferType.equals("2")){
								holidaytransferType= "3";
							}
							new BankHoliday().execute(holidayUrl,appKey, holidaytransferType);
						}
					} else {
						// Receiver branch: ten arguments, with receiverID and MPIN at indexes 8
						// and 9.
						if (BenefAcNo.equals(RemitrAcNo)) {
							Toast.makeText(
									this,
									R.string.please_select_correct_account_number,
									Toast.LENGTH_LONG).show();
						} else {
							new TransferAmount()
							 .execute(fndtrnsfrUrl, mode, helperIMPS.getMacID(),
									 BenefName, Amount, AcNo, appKey, md,
									 receiverID, MPIN);
						}
					}

				} else {
					Toast.makeText(this,R.string.please_check_your_connection_and_try_again,Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this,R.string.required_all_fields,Toast.LENGTH_LONG).show();
			}
	
			break;
	
		case R.id.btn_recdelete:
			if (cd.isConnectingToInternet()) {
				// The fifth argument is BenefID or receiverID, matching the key DeleteReceiver
				// sends for the same NEFTKey.
				if (NEFTKey.equals("1")||NEFTKey.equals("2")){
					new DeleteReceiver().execute(url, mode, helperIMPS.getMacID(),
							appKey, BenefID);
				} else {
					new DeleteReceiver().execute(url, mode, helperIMPS.getMacID(),
							appKey, receiverID);
				}
			} else {
				Toast.makeText(this,
						R.string.please_check_your_connection_and_try_again,
						Toast.LENGTH_SHORT).show();

			}
			break;

		}
	}
	private class BankHoliday extends AsyncTask<String, Void, String> {

		/**
		 * Non-cancelable progress dialog shown before the request and dismissed first thing in
		 * onPostExecute.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				NEFTFundTrnsfrActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.processing));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// params[0] is the URL, params[1] the app key and params[2] the holiday transfer type.
			APIRequests apiReq = new APIRequests(context);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[1]));
			listParams.add(new BasicNameValuePair(TAG_Holiday_TransferType, params[2]));
			String responseData = apiReq.postRequest(params[0], listParams);
			Log.e("params", "responseData-holiday" + listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Dialog.dismiss();
			// Status "true" with result "1" asks the user whether to continue; any other status or
			// result starts the transfer at once. A reply that is not JSON only prints the stack
			// trace, so no transfer starts and no message is shown.
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("status").equals("true")) {
					if(jsonObject.getString("result").equals("1")){

						android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NEFTFundTrnsfrActivity.this,AlertDialog.THEME_HOLO_LIGHT);
						// The content root is passed only so the inflated layout gets its layout
						// params; attach is false, so the dialog stays the view's only parent.
						ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
						View dialogView = LayoutInflater.from(NEFTFundTrnsfrActivity.this).inflate(R.layout.fundtransfer_dialog, viewGroup, false);
						Button btContinue = dialogView.findViewById(R.id.btContinue);
						Button btExit=dialogView.findViewById(R.id.btExit);
						btExit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Exit goes to the home grid, clearing the activities above it and
								// reusing an existing instance.
								Intent intent =new Intent(NEFTFundTrnsfrActivity.this,HomePageGridActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}
						});

						builder.setView(dialogView);
						builder.setCancelable(false);
						final android.app.AlertDialog alertDialog = builder.create();

						btContinue.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
								// Arguments are read from the activity fields when Continue is
								// pressed, so they still hold the values from the submit that
								// started this check.
								new TransferAmount()

										.execute(fndtrnsfrUrl, mode, helperIMPS.getMacID(),
												BenefName, Amount, AcNo, appKey, md,
												BenefID, TransferType,Purpose, BenefType, BenefAcNo, holidaytransferType);
							}
						});

						alertDialog.show();

					} else {
						new TransferAmount()

								.execute(fndtrnsfrUrl, mode, helperIMPS.getMacID(),
										BenefName, Amount, AcNo, appKey, md,
										BenefID, TransferType,Purpose, BenefType, BenefAcNo, holidaytransferType);
					}

				} else {
					new TransferAmount()

							.execute(fndtrnsfrUrl, mode, helperIMPS.getMacID(),
									BenefName, Amount, AcNo, appKey, md,
									BenefID, TransferType,Purpose, BenefType, BenefAcNo, holidaytransferType);
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	public class TransferAmount extends AsyncTask<String, Void, String> {
		/**
		 * This RemitrAcNo shadows the activity field; it is taken from params[5] so onPostExecute
		 * can pass the sender account on as "acno".
		 */
		String RemitrAcNo, errormsg = "";
		TrnResponse objResponse;
		private ProgressDialog Dialog = new ProgressDialog(
				NEFTFundTrnsfrActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {

			Dialog.setMessage(getString(R.string.processing));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			Log.d("here2", "else");
			RemitrAcNo = params[5];
			APIRequests apiReq = new APIRequests(context);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();

 			listParams.add(new BasicNameValuePair("mode_type", params[1]));
			listParams.add(new BasicNameValuePair(TAG_macID, params[2]));
			listParams.add(new BasicNameValuePair(TAG_RcvrName, params[3]));
			listParams.add(new BasicNameValuePair(TAG_TrnAmt, params[4]));
			listParams.add(new BasicNameValuePair(TAG_SenderAcNo, params[5]));
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[6]));
			listParams.add(new BasicNameValuePair(TAG_Md, params[7]));
			// Must test NEFTKey the same way the caller did, because the argument count and
			// meaning at index 8 and above differ between the two branches.
			if (NEFTKey.matches("1") || NEFTKey.equals("2")) {
				listParams.add(new BasicNameValuePair(TAG_BenefID, params[8]));
				listParams.add(new BasicNameValuePair(TAG_TransferType, params[9]));
				listParams.add(new BasicNameValuePair(TAG_Purpose, params[10]));
				listParams.add(new BasicNameValuePair(TAG_BenefType, params[11]));
				listParams.add(new BasicNameValuePair(TAG_RcvrAcNo, params[12]));
				listParams.add(new BasicNameValuePair(TAG_Holiday_TransferType, params[13]));

			} else {
				listParams.add(new BasicNameValuePair(TAG_RcvrID, params[8]));
				listParams.add(new BasicNameValuePair(TAG_MPIN, params[9]));

            }

			String responseData = apiReq.postRequest(params[0], listParams);
			Log.e("params", "responseData");
			return responseData;

		}

		@Override
		protected void onPostExecute(String responseCode) {
			Log.e("here3", "else" + responseCode);
			Dialog.dismiss();

			// A reply that does not start with "{" or "[" is treated as a code and turned into
			// text by helpersfn.respMessage.
			if (!responseCode.startsWith("{")
					&& !responseCode.startsWith("[")) {
				errormsg = helpersfn.respMessage(responseCode);
				Toast.makeText(NEFTFundTrnsfrActivity.this,
						errormsg, Toast.LENGTH_SHORT).show();
			} else {

				objResponse = parseJsonResponse(responseCode);
				Log.e("objresponse", objResponse.getStatus() + "dfdg");
				// On success the OTP screen always gets isIMPS, the sender account and BenefType;
				// the branch below adds the rest.
				if (objResponse.getStatus().trim().equalsIgnoreCase("true")) {

					Intent intentToPaymntOTP = new Intent(
							NEFTFundTrnsfrActivity.this,
							NEFTOTPVerfcnFndTrnsfrActivity.class);
					intentToPaymntOTP.putExtra("isIMPS", IsIMPS);
					intentToPaymntOTP.putExtra("acno", RemitrAcNo);
					intentToPaymntOTP.putExtra("BenefType", BenefType);

					if (NEFTKey.equals("1") || NEFTKey.equals("2")) {
						
						Toast.makeText(
								NEFTFundTrnsfrActivity.this,R.string.fund_transfer_confirm_with_OTP,
								Toast.LENGTH_SHORT).show();
						// The "BenefAcNo" extra carries the account selected in the sender
						// spinner, found again from the spinner label, and the amount is read
						// again from the text box.
						String customDisplayAccountNumber = spnrRemitrAcNo
								.getSelectedItem().toString();
						String acno = "";
						for (HashMap<String, String> temp : listAcno) {
							if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp
									.get("accno"))) {
								acno = temp.get("accno");
								break;
							}
						}
						
						intentToPaymntOTP.putExtra("BenefAcNo", acno);
						intentToPaymntOTP.putExtra("ReceicerID", BenefID);
						intentToPaymntOTP.putExtra("Amount",
								txtAmt.getText().toString().trim());
						intentToPaymntOTP.putExtra("mode", md);
						intentToPaymntOTP.putExtra("isIMPS", IsIMPS);
						intentToPaymntOTP.putExtra("otpRefNo", objResponse.getOtpRefNo());
						startActivity(intentToPaymntOTP);
					} else {
						// In the receiver flow otpRefNo "0" means no OTP is needed: a success
						// toast and finish. Any other value opens the OTP screen with the whole
						// TrnResponse, which putExtra accepts only because the type is
						// Serializable or Parcelable.
						if (objResponse.getOtpRefNo().equals("0")) {
							Toast.makeText(NEFTFundTrnsfrActivity.this,
									"Fund transfer successful.",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(
									NEFTFundTrnsfrActivity.this,"Fund Transfer confirm with OTP",
									Toast.LENGTH_SHORT).show();
							intentToPaymntOTP.putExtra(TAG_RcvrID, receiverID);
							intentToPaymntOTP.putExtra("responseObj",objResponse);
							intentToPaymntOTP.putExtra("mode", mode);
							intentToPaymntOTP.putExtra("isIMPS", IsIMPS);
 							startActivity(intentToPaymntOTP);



						}
					}

				} else {
					// A non-blank server message is shown as is; otherwise the error code is
					// turned into text by respMessage.
					if (!objResponse.getMsg().trim().isEmpty()) {
						Toast.makeText(NEFTFundTrnsfrActivity.this,objResponse.getMsg(),
								Toast.LENGTH_SHORT).show();
					} else {
						errormsg = helpersfn.respMessage(objResponse.getErrorcode());
						Toast.makeText(NEFTFundTrnsfrActivity.this,
								 errormsg, Toast.LENGTH_SHORT).show();

					}
				}
			}
		}

	}



	/*
	 * Asyntask to delete receiver
	 */
	public class DeleteReceiver extends AsyncTask<String, Void, String> {
		/**
		 * Non-cancelable progress dialog shown for the delete request and dismissed when the reply
		 * arrives.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				NEFTFundTrnsfrActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {

			Dialog.setMessage(getString(R.string.deleting_receiver));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(context);
			// The initial capacity of 3 is only a sizing hint; the list grows to four entries.
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(3);
			listParams.add(new BasicNameValuePair("mode_type",params[1]));
			listParams.add(new BasicNameValuePair(TAG_macID, params[2]));
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[3]));
			// Sends benefID in the beneficiary flow and receiver_id otherwise, matching the
			// argument chosen in onClick.
			if (NEFTKey.equals("1")||NEFTKey.equals("2")) {
				listParams.add(new BasicNameValuePair(TAG_BenefID, params[4]));
			} else {
				listParams.add(new BasicNameValuePair(TAG_RcvrID, params[4]));
			}
			Log.e("list params", listParams.toString());
			String responseData = apiReq.postRequest(params[0], listParams);

			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {
			Dialog.dismiss();
			// A reply not starting with "{" or "[" is a code shown through respMessage.
			if (!response.startsWith("{") && !response.startsWith("[")) {
				String errormsg = helpersfn.respMessage(response);
				Toast.makeText(NEFTFundTrnsfrActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObj = new JSONObject(response);
					Log.e("response", response);
					Log.e("neft key in fund",NEFTKey);
					// For NEFTKey "0", otpRefNo "0" means deleted at once and reopens
					// NEFTActivity; another value opens the delete OTP screen with that reference.
					// Other keys always treat status "true" as deleted. Any other status shows the
					// retry toast.
					if (jsonObj.getString("status").equalsIgnoreCase("true")) {
						if (NEFTKey.equals("0")) {
							if (jsonObj.getString("otpRefNo").equalsIgnoreCase(
									"0")) {
								Toast.makeText(NEFTFundTrnsfrActivity.this,
										R.string.successfully_deleted,
										Toast.LENGTH_SHORT).show();
								Intent intentTosndrRegtn = new Intent(
										NEFTFundTrnsfrActivity.this,
										NEFTActivity.class);
								
								intentTosndrRegtn.putExtra("isIMPS", IsIMPS);
								intentTosndrRegtn.putExtra("mode",mode);
								intentTosndrRegtn.setFlags(268435456);
								intentTosndrRegtn.setFlags(67108864);
								startActivity(intentTosndrRegtn);

								finish();
							} else {
								/*
								 * otpRefNo validation/OTP screen
								 */
								Intent intentTosndrRegtn = new Intent(
										NEFTFundTrnsfrActivity.this,
										NEFTOTPVerfcnDeleteBenefActivity.class);
								intentTosndrRegtn.putExtra("otpRefNo",
										jsonObj.getString("otpRefNo"));
								intentTosndrRegtn.putExtra(TAG_RcvrID,
										receiverID);
								intentTosndrRegtn.putExtra("mode", mode);
								intentTosndrRegtn.putExtra("isIMPS", IsIMPS);
								startActivity(intentTosndrRegtn);
								finish();
							}

						} else {
							Toast.makeText(NEFTFundTrnsfrActivity.this,
									R.string.successfully_deleted,
									Toast.LENGTH_SHORT).show();
							Intent intentTosndrRegtn = new Intent(
									NEFTFundTrnsfrActivity.this,
									NEFTActivity.class);
							intentTosndrRegtn.putExtra("mode", mode);
							intentTosndrRegtn.putExtra("isIMPS", IsIMPS);
							intentTosndrRegtn.addFlags(67108864);
							intentTosndrRegtn.addFlags(268435456);
							startActivity(intentTosndrRegtn);
							finish();
						}

					} else {
						Toast.makeText(NEFTFundTrnsfrActivity.this,
								R.string.sorry_try_again, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// Unparseable JSON or a missing key is reported and shown as a
					// contact-administrator toast.
					ErrorReporting.reportError(e, getClass().getName(),
							regUser);
					Toast.makeText(NEFTFundTrnsfrActivity.this,
							R.string.oops_contact_administrator,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}


}
