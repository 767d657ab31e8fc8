/*
 * Activity screen for sending money to one beneficiary or deleting that beneficiary, with the
 * beneficiary and session details taken from the launching intent. It fills the sender account
 * spinner from the local database and the purpose spinner from string resources. Submit validates
 * the input, recovers the account number from the spinner label and starts TransferAmount, which
 * posts to the paymentRequest endpoint; the reply either ends the screen with a success toast or
 * opens the OTP verification screen. Remove starts DeleteReceiver, which posts to deleteReceiver
 * and goes back to MaximusActivity on success. The click handler and both tasks read the same
 * fields (BenefType, TransferType, md, listAcno, pref).
 */
package com.norriria.maximus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that both the submit and remove buttons are handled by the single
 * onClick switch.
 */
public class MaximusFundTransferActivity extends BaseActivity implements View.OnClickListener{
	Context context;
	TextView txtBenefAcNo,txtBenefName, txtTransferType,txthead;
	EditText txtAmt,txtpurpose;
	/**
	 * Empty until a mode is set: "1" NEFT and "2" RTGS from the radio group, "3" when the intent
	 * flags IMPS, and "4" forced in onClick for beneficiary type "2". An empty value stops
	 * submission on the impskey "5" path.
	 */
	String TransferType="";
	Boolean IsIMPS=false;
	SharedPreferences  pref;
	LinearLayout lay_TransferType;
	Button btnSubmit,btnRemoveRec;
	ConnectionDetector cd;
	HelperFunctions helpersfn;
	DatabaseHelper dbhelper;
	String MPIN,msg,senderID,receiverID;
	private String mode;
	/**
	 * Filled by loadAccno in the same order as the spinner; onClick and
	 * TransferAmount.onPostExecute search it to turn a spinner label back into an account number.
	 */
	String BenefID; private List<HashMap<String, String>> listAcno;
	String BenefType,BenefAcNo,BenefName,appKey;
	/**
	 * url is the delete endpoint and fndtrnsfrUrl the payment endpoint. md is the mode label
	 * posted under "md"; it stays null until a radio button is checked or IMPS is set.
	 */
	String url,fndtrnsfrUrl,md;
	Spinner spnrRemitrAcNo,spnrPurpose;
	HelperIMPS helperIMPS; private String regUser;
	RadioGroup radioGroupBenefType;
	
	/**
	 * jsonObject keeps the last object that parseJsonResponse built, and its catch block reads it
	 * again to check the status.
	 */
	JSONObject jsonObject = null;JSONObject jsonObjectData = null;
	/**
	 * These constants are the JSON keys read from replies and the form keys posted in requests.
	 */
	private String TAG_Status = "status";private String TAG_ErrorCode = "error_code";private String TAG_Message = "message";private String TAG_macID = "mac_id";private String TAG_AppKey = "appKey";
	private String TAG_MPIN = "mpin";private String TAG_RcvrID = "receiver_id";private String TAG_RcvrName = "receiver_name";private String TAG_TrnAmt = "txn_amt";private String TAG_SenderAcNo = "sender_acno";
	private String TAG_UtxnID = "user_txnid"; private String TAG_DebitAmt = "amount_tobe_debited"; private String TAG_Mode = "mode"; private String TAG_TrnDate = "time";
	private String TAG_ObjName = "data";private String TAG_Md = "md";private String TAG_BenefID = "benefID";private String TAG_BenefType = "benefType";
	private String TAG_TransferType = "TransferType";private String TAG_Purpose = "Remark";private String TAG_RcvrAcNo = "reciever_acno";private String TAG_OtpRefNo = "otpRefNo";
	private String TAG_TxnID = "transactionid";private String TAG_Fees = "charge";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maximus_fund_transfer);
		// Both endpoints are the ip string resource with a fixed path appended.
		String ip=getString(R.string.ip);
		appKey=getString(R.string.appKey);
		url=ip+"/imps/deleteReceiver/";
		fndtrnsfrUrl=ip+"/imps/paymentRequest/";
		
		spnrRemitrAcNo = (Spinner) findViewById(R.id.spinRemitrAccnt);
		txtBenefAcNo=(TextView)findViewById(R.id.txtbAcNo);
		txtBenefName=(TextView)findViewById(R.id.txtbname);
		txtTransferType=(TextView)findViewById(R.id.lblTransferType);
		txtAmt=(EditText)findViewById(R.id.txtbAmount);
		txtpurpose=(EditText)findViewById(R.id.txtpurpose);
		txthead=(TextView)findViewById(R.id.txthead);
		btnSubmit=(Button)findViewById(R.id.btn_itrnsubmit);
		lay_TransferType=(LinearLayout)findViewById(R.id.layout_transfertype);
		btnRemoveRec=(Button)findViewById(R.id.btn_recdelete);
		radioGroupBenefType=(RadioGroup)findViewById(R.id.radioTransferType);
		spnrPurpose=(Spinner)findViewById(R.id.spinPurpose);
		// BenefType is compared with equals below and in both tasks without a null check, so the
		// caller must supply the "benefType" extra.
		mode=getIntent().getStringExtra("mode");
		IsIMPS=getIntent().getBooleanExtra("isIMPS",false);
		
		MPIN=getIntent().getStringExtra("mpin");
		BenefType=getIntent().getStringExtra("benefType");
		BenefID=getIntent().getStringExtra("benefID");
		BenefAcNo=getIntent().getStringExtra("acNo");
		BenefName=getIntent().getStringExtra("name");
		receiverID=getIntent().getStringExtra("receiverID");
		
		context=this;
		helperIMPS=new HelperIMPS(this);
		dbhelper=new DatabaseHelper(this);
		cd = new ConnectionDetector(this);
		helpersfn= new HelperFunctions(this);
		btnSubmit.setOnClickListener(this);
		btnRemoveRec.setOnClickListener(this);
		regUser=helpersfn.getCustomerName();
		// The "impskey" entry in this preferences file chooses the flow: the value "5" sends
		// purpose and beneficiary type in onClick and passes the extra account data to the OTP
		// screen in onPostExecute.
		pref = context.getSharedPreferences("impskey", context.MODE_PRIVATE);
		
		lay_TransferType.setVisibility(View.VISIBLE);
		
		// The free-text purpose field is shown only while the selected label equals "Others",
		// ignoring case and surrounding spaces; for any other label it is hidden and not read.
		spnrPurpose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				if(spnrPurpose.getSelectedItem().toString().trim().equalsIgnoreCase("Others")){
				txtpurpose.setVisibility(View.VISIBLE);
				}
				else{
					txtpurpose.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
		});
		// The NEFT/RTGS choice is offered only to beneficiary type "1"; the other types get their
		// transfer type elsewhere.
		if(BenefType.equals("1")){
			radioGroupBenefType.setVisibility(View.VISIBLE);
		}
		
		txtBenefAcNo.setText(BenefAcNo);txtBenefName.setText(BenefName);
		
		loadAccno();loadPurpose();
		
		// Checking a radio button sets TransferType and md together, so the code value and its
		// label always match.
		radioGroupBenefType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
			@Override  public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				
				case R.id.radioNEFT:TransferType="1";md="NEFT";break;case R.id.radioRTGS:TransferType="2";md="RTGS";break;
				}
			}
		});
		
		// Runs after the listener is set and hides the group, so for IMPS the values stay at
		// "3"/"IMPS" because no radio change can happen.
		if(IsIMPS){radioGroupBenefType.setVisibility(View.GONE);
			
			TransferType="3";md="IMPS";
			txthead.setText("Transfer/Remove Beneficiary IMPS");
		}
	}
		/**
		 * While helpersfn.LogOut() returns 1, every touch is consumed here and never reaches the
		 * views.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			
			if(helpersfn.LogOut()==1) {
				return false;
			}			
			return super.dispatchTouchEvent(ev);	
		}
	/**
	 * status, message and error_code are required, because getString throws when a key is missing.
	 * transactionid is optional. otpRefNo is read as an int unless BenefType is "2". Any
	 * JSONException gives a response with status "false". A status of "403" or "401" shows the
	 * authentication toast, opens Reg_mPinActivity and finishes this screen. For example,
	 * {"status":"401","message":"","error_code":"x"} with a missing otpRefNo fails on that read,
	 * and the catch block still redirects.
	 */
	public TrnResponse parseJsonResponse(String response) {
		TrnResponse trnResponse = new TrnResponse();
		try {
			jsonObject = new JSONObject(response);
			trnResponse.setStatus(jsonObject.getString(TAG_Status));
			trnResponse.setMsg(jsonObject.getString(TAG_Message));
			trnResponse.setErrorcode(jsonObject.getString(TAG_ErrorCode));
			trnResponse.setTxnID(jsonObject.optString(TAG_TxnID));
		if(!BenefType.equals("2")){
			trnResponse.setOtpRefNo(String.valueOf(jsonObject.getInt(TAG_OtpRefNo)));
		}
		if(trnResponse.getStatus().matches("403") || trnResponse.getStatus().matches("401")){Toast.makeText(this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
			// In the catch block, the status is checked again from jsonObject so that a reply
			// whose later key failed to parse still triggers the token redirect.
			Intent intentTomnpin = new Intent(this, Reg_mPinActivity.class);startActivity(intentTomnpin);finish();}		} catch(JSONException e) {ErrorReporting.reportError(e, getClass().getName(), regUser); try {
				if(jsonObject != null && (jsonObject.getString(TAG_Status).matches("403") || jsonObject.getString(TAG_Status).matches("401"))){Toast.makeText(this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
			Intent intentTomnpin = new Intent(this, Reg_mPinActivity.class);startActivity(intentTomnpin);finish();} } catch (JSONException e1) {
					ErrorReporting.reportError(e, this.getClass().getName(), regUser);e1.printStackTrace();}msg= e.getMessage();
			e.printStackTrace();trnResponse.setStatus("false");}
		return trnResponse;
	}
	/**
	 * Each label is shortName and accno joined by " - ", for example "SB - 1234". The matching
	 * loops elsewhere rebuild exactly this text, so the two formats must stay the same.
	 */
	public void loadAccno(){
		listAcno = dbhelper.getAllAccnoWithoutPCA();
		List<String> mDisplayAccountList = new ArrayList<String>(); 
		
		for (HashMap<String, String> temp : listAcno) {
			String displayname = temp.get("shortName")+" - "+temp.get("accno");
			mDisplayAccountList.add(displayname);
		}
		
		ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, mDisplayAccountList);
		acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrRemitrAcNo.setAdapter(acnoAdapter);
	}
	/**
	 * Six fixed entries with "others" last; its text is what the purpose listener and onClick
	 * compare with "Others".
	 */
	public void loadPurpose(){
		List<String> listPurpose = new ArrayList<String>();
		listPurpose.add(getString(R.string.loan_repayment));
		listPurpose.add(getString(R.string.depo_invst));listPurpose.add(getString(R.string.gifts));listPurpose.add(getString(R.string.donation));
		listPurpose.add(getString(R.string.education));
		listPurpose.add(getString(R.string.others));
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, listPurpose);
		spnrPurpose.setAdapter(adapter);
	}
	 /*Transaction data POST*/
		public class TransferAmount extends AsyncTask<String, Void, String> {
		/**
		 * RemitrAcNo is captured from params[5] in the background so that onPostExecute can pass
		 * it to the OTP screen. objResponse holds the parsed reply.
		 */
		String errormsg="";TrnResponse objResponse;String RemitrAcNo;
			/**
			 * The dialog cannot be cancelled. It is shown before the request and dismissed first
			 * thing in onPostExecute, so it covers the whole round trip.
			 */
			private ProgressDialog Dialog = new ProgressDialog(MaximusFundTransferActivity.this,R.style.CustomDialog);
			@Override
			protected void onPreExecute() {
				Dialog.setMessage(getString(R.string.processing));Dialog.setCancelable(false);Dialog.show();	
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				// Positions are fixed: 0 url, 1 mode, 2 mac id, 3 receiver name, 4 amount, 5
				// sender account, 6 app key, 7 md, 8 beneficiary or receiver id, 9 transfer type,
				// 10 purpose, 11 beneficiary type, 12 receiver account; 10 to 12 are sent only when supplied.
				RemitrAcNo=params[5];
				APIRequests apiReq = new APIRequests(context);String responseData = "";List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				listParams.add(new BasicNameValuePair("mode_type", params[1])); listParams.add(new BasicNameValuePair(TAG_macID, params[2]));listParams.add( new BasicNameValuePair(TAG_RcvrName, params[3]));
				listParams.add(new BasicNameValuePair(TAG_TrnAmt,  params[4]));listParams.add(new BasicNameValuePair(TAG_SenderAcNo, params[5]));
				listParams.add(new BasicNameValuePair(TAG_AppKey, params[6]));	listParams.add(new BasicNameValuePair(TAG_Md, params[7]));
				// On the path without "5", the tenth value is the MPIN, so it is posted under the
				// TransferType key.
				listParams.add(new BasicNameValuePair(TAG_BenefID, params[8]));listParams.add(new BasicNameValuePair(TAG_TransferType, params[9]));
				// A length above 12 means all thirteen values were passed; with ten values only
				// the first ten pairs are posted.
				if(params.length > 12){
				listParams.add(new BasicNameValuePair(TAG_Purpose, params[10]));listParams.add(new BasicNameValuePair(TAG_BenefType, params[11]));
				listParams.add(new BasicNameValuePair(TAG_RcvrAcNo, params[12]));
				}
				responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
			}
			@Override
			protected void onPostExecute(final String responseCode) {Dialog.dismiss();if(!(responseCode.startsWith("{") || responseCode.startsWith("["))) {
					errormsg=helpersfn.respMessage(responseCode);Toast.makeText(MaximusFundTransferActivity.this, errormsg, Toast.LENGTH_SHORT).show();}else{objResponse=parseJsonResponse(responseCode);if(objResponse.getStatus().trim().equalsIgnoreCase("true")){
					    Intent intentToPaymntOTP = new Intent(MaximusFundTransferActivity.this,	MaximusOTPVerificationFundTransfer.class);intentToPaymntOTP.putExtra("isIMPS",IsIMPS);  intentToPaymntOTP.putExtra("acno", RemitrAcNo);
					    // With impskey "5", the OTP screen is always opened. The account is looked
					    // up again from the current spinner label and sent as "BenefAcNo", and the
					    // amount is read again from the field. Otherwise an otpRefNo of "0" means
					    // the transfer needed no OTP, so the screen shows success and finishes.
					    // Any other value opens the OTP screen with receiver_id and the response.
					    if(pref.getString("impskey", "").equals("5")){Toast.makeText(MaximusFundTransferActivity.this, R.string.fund_transfer_confirm_with_OTP, Toast.LENGTH_SHORT).show();String customDisplayAccountNumber = spnrRemitrAcNo.getSelectedItem().toString();
					    							String acno = "";for (HashMap<String, String> temp : listAcno) {if (customDisplayAccountNumber.equals(temp.get("shortName")+" - "+temp.get("accno"))) {acno = temp.get("accno");break;}}
												    intentToPaymntOTP.putExtra("BenefAcNo", acno);intentToPaymntOTP.putExtra("ReceicerID", BenefID);intentToPaymntOTP.putExtra("Amount", txtAmt.getText().toString().trim());
												    intentToPaymntOTP.putExtra("mode", mode);intentToPaymntOTP.putExtra("OtpRefNo", objResponse.getOtpRefNo());intentToPaymntOTP.putExtra("benefType", BenefType);
												    intentToPaymntOTP.putExtra("responseObj", objResponse);intentToPaymntOTP.putExtra("isIMPS",IsIMPS);
												    startActivity(intentToPaymntOTP);} 
					    else{if(objResponse.getOtpRefNo().equals("0")){Toast.makeText(MaximusFundTransferActivity.this,R.string.fund_successfully_transferred, Toast.LENGTH_SHORT).show();finish();}
							else{Toast.makeText(MaximusFundTransferActivity.this,R.string.fund_transfer_confirm_with_OTP, Toast.LENGTH_SHORT).show();
							intentToPaymntOTP.putExtra(TAG_RcvrID, receiverID);intentToPaymntOTP.putExtra("responseObj", objResponse);
							startActivity(intentToPaymntOTP);}}
				
						} else {if(!objResponse.getMsg().trim().isEmpty()){Toast.makeText(MaximusFundTransferActivity.this, objResponse.getMsg(), Toast.LENGTH_SHORT).show();}
				else{errormsg=helpersfn.respMessage(objResponse.getErrorcode());Toast.makeText(MaximusFundTransferActivity.this, errormsg, Toast.LENGTH_SHORT).show();}}
				}}}
	@Override
	public void onClick(View v) {
		// Filled later from the spinner selection; it stays empty if no stored row matches the
		// label.
		String AcNo="";
		switch (v.getId()) {
		case R.id.btn_itrnsubmit:
			String Amount=txtAmt.getText().toString().trim();
			// The spinner shows "shortName - accno", so the account number is recovered by
			// matching the whole label built for each stored row, as in loadAccno.
			String customDisplayAccountNumber = spnrRemitrAcNo.getSelectedItem().toString();
			// Stays empty when no row builds the selected label, and validate then sees an empty
			// account.
			String RemitrAcNo = "";
			for (HashMap<String, String> temp : listAcno) {
				if (customDisplayAccountNumber.equals(temp.get("shortName")+" - "+temp.get("accno"))) {
					RemitrAcNo = temp.get("accno");
					break;
				}
			}
			// The check covers only the amount and account; if it fails, the "required all fields"
			// toast is shown and nothing is sent.
			if(helperIMPS.validate(Amount, RemitrAcNo)){
				if(cd.isConnectingToInternet()){
					// Repeats the same lookup into AcNo. Nothing changes the selection between the
					// two loops on the UI thread, so AcNo equals RemitrAcNo.
					String customDisplayAccountNumber1 = spnrRemitrAcNo.getSelectedItem()
							.toString();
					AcNo = "";
					for (HashMap<String, String> temp : listAcno) {
						if (customDisplayAccountNumber1.equals(temp.get("shortName")+" - "+temp.get("accno"))) {
							AcNo = temp.get("accno");
							break;
						}
					}
			
					if(pref.getString("impskey", "").equals("5")){
						String Purpose="";
						if(spnrPurpose.getSelectedItem().toString().trim().equalsIgnoreCase("Others")){
							Purpose=txtpurpose.getText().toString().trim();
							}
						else{
							Purpose=spnrPurpose.getSelectedItem().toString().trim();
						}
						// Type "2" beneficiaries get TransferType "4" before the empty check, so
						// they pass it without a radio choice.
						if(BenefType.equals("2")){TransferType="4";}
						if(TransferType.equals("")){
							Toast.makeText(this, R.string.please_select_transfer_type, Toast.LENGTH_LONG).show();
							return;
						}
						// Purpose can be empty only when "Others" is selected and the text field
						// is blank.
						if(Purpose.length() == 0){
							Toast.makeText(this, R.string.please_enter_purpose, Toast.LENGTH_LONG).show();
							return;
						}
						// Type "2" beneficiaries are identified by receiverID and all others by
						// BenefID; both go in position 8, which is posted as benefID.
						if(BenefType.equals("2")){
						new TransferAmount().execute(fndtrnsfrUrl, mode, helperIMPS.getMacID(), BenefName,Amount, AcNo, appKey,md,  receiverID, TransferType, Purpose, BenefType, BenefAcNo);}
						else{
							new TransferAmount().execute(fndtrnsfrUrl, mode, helperIMPS.getMacID(), BenefName,Amount, AcNo, appKey,md,  BenefID, TransferType, Purpose, BenefType, BenefAcNo);
						}
					}
					else{
						// The non-"5" path passes only ten values, so
						// TransferAmount.doInBackground skips params[10] to params[12];
						// only the "5" path supplies all thirteen.
						new TransferAmount().execute(fndtrnsfrUrl, mode, helperIMPS.getMacID(), BenefName,Amount, AcNo, appKey,md,  receiverID, MPIN);
					}
					}
				else {
					Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();}
				 }
			else{Toast.makeText(this, R.string.required_all_fields, Toast.LENGTH_LONG).show();}
			break;
		case R.id.btn_recdelete:
			
				if(cd.isConnectingToInternet()){
					// doInBackground ignores the fifth value and reads BenefType, BenefID and
					// receiverID from the activity fields.
					new DeleteReceiver().execute(url, mode,helperIMPS.getMacID(), appKey, BenefID);
				}else{
					Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
				}
			break;
		}
		
	}
	/**
	 * Posts the delete request and, on a "true" status, returns to the beneficiary list.
	 */
	public class DeleteReceiver extends AsyncTask<String, Void, String>{
		private ProgressDialog Dialog = new ProgressDialog(MaximusFundTransferActivity.this,R.style.CustomDialog);
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.deleting_receiver));Dialog.setCancelable(false);Dialog.show();	
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(context);
			String responseData = "";
			// The capacity of 3 is only an initial size; the list grows to five pairs.
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(3);
			listParams.add( new BasicNameValuePair("mode_type", params[1]));
			listParams.add( new BasicNameValuePair(TAG_macID, params[2]));
			listParams.add( new BasicNameValuePair(TAG_AppKey, params[3]));
			// Type "1" sends BenefID under benefID, and any other type sends receiverID under the
			// same key, as the transfer path does.
			listParams.add( new BasicNameValuePair("benef_type", BenefType));
			if(BenefType.equals("1")){ listParams.add( new BasicNameValuePair(TAG_BenefID, BenefID));
			}
			else{ listParams.add( new BasicNameValuePair(TAG_BenefID, receiverID));
			}
			responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}
		@Override
		protected void onPostExecute(final String response) {
			Dialog.dismiss();
			// A body that is not JSON is treated as an error code, as in TransferAmount.
			if(!(response.startsWith("{") || response.startsWith("["))) {
				String errormsg=helpersfn.respMessage(response);
				Toast.makeText(MaximusFundTransferActivity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
			else{
					try {
						JSONObject jsonObj = new JSONObject(response);
					    // The status is compared with "true" ignoring case; any other value, such
					    // as "false", shows the retry toast.
					    if(jsonObj.getString("status").equalsIgnoreCase("true")){
					    	Toast.makeText(MaximusFundTransferActivity.this, R.string.successfully_deleted, Toast.LENGTH_SHORT).show();
					    	Intent intentTosndrRegtn =new Intent(MaximusFundTransferActivity.this,MaximusActivity.class);		    	
			    			intentTosndrRegtn.putExtra("mode", mode);
			    			intentTosndrRegtn.putExtra("isIMPS", IsIMPS);
			    			// CLEAR_TOP with NEW_TASK brings back an existing MaximusActivity and
			    			// removes the screens above it; mode and isIMPS are passed on so that
			    			// it reopens in the same flow.
			    			intentTosndrRegtn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    			intentTosndrRegtn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    			startActivity(intentTosndrRegtn);
			    			finish();
					    }
					    else{
					    	Toast.makeText(MaximusFundTransferActivity.this, R.string.sorry_try_again, Toast.LENGTH_SHORT).show();
					    }
					} catch (JSONException e) {
						// A missing status key or a malformed body is reported with the user's
						// name and ends in a generic toast, and the screen stays open.
						ErrorReporting.reportError(e, this.getClass().getName(), regUser);
						Toast.makeText(MaximusFundTransferActivity.this, R.string.oops_contact_administrator, Toast.LENGTH_SHORT).show();
					}
			}
		}
	}    
}
