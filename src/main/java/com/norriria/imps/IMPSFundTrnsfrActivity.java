/*
 * Lets the user send money to a beneficiary whose ID, account number and name arrive in the
 * launching intent, along with the MPIN and mode from the previous screen. The remitter account is
 * picked from a spinner filled from the local database. On submit, the chosen label is mapped back
 * to an account number and validated with the amount, and TransferAmount posts the payment
 * request. parseJsonResponse turns the reply into a TrnResponse: an otpRefNo of "0" ends the flow,
 * and any other value opens OTP verification. The delete button runs DeleteReceiver, which
 * likewise either returns to the IMPS screen or asks for an OTP.
 */
package com.norriria.imps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class IMPSFundTrnsfrActivity extends BaseActivity implements
		View.OnClickListener {

	Button btnSubmit, btnRemoveRec;
	EditText txtAmt;
	HelperIMPS helperIMPS;
	private List<HashMap<String, String>> listAcno;
	TextView txtBenefAcNo,txtBenefName;
	DatabaseHelper dbhelper;
	String senderID;
	HelperFunctions helpersfn;
	private String regUser;
	
	/**
	 * url is the delete-receiver endpoint and fndtrnsfrUrl the payment endpoint. MPIN and the
	 * beneficiary fields are copied from the intent in onCreate and reused for every request.
	 */
	String receiverID,BenefAcNo,BenefName,MPIN,msg,fndtrnsfrUrl, url,appKey;

	JSONObject jsonObject = null, jsonObjectData = null;
   
 	private String mode;
	Context context;
	/**
	 * These keys serve both as request parameter names and as reply field names. The remitter's
	 * account number is sent under "sender_acno", and "receiver_id" also names the extra passed to
	 * the OTP screens.
	 */
	private String TAG_Status = "status", TAG_ErrorCode = "error_code",
			TAG_Message = "message", TAG_macID = "mac_id", TAG_AppKey =  "appKey",
			
			TAG_MPIN = "mpin", TAG_RcvrID = "receiver_id",TAG_RcvrName = "receiver_name",TAG_TrnAmt = "txn_amt",TAG_RcvrAcNo = "sender_acno",
			
			TAG_TrnDate ="time",TAG_ObjName = "data",
			TAG_TxnID = "transactionid", TAG_Fees = "charge", TAG_OtpRefNo = "otpRefNo";
	private String TAG_Mode = "mode";
	ConnectionDetector cd;
	/**
	 * Set from the amount box on each submit and later forwarded to the OTP screen as
	 * "transferAmount", so it holds the value that was actually sent.
	 */
	private String Amount;
   
	Spinner spnrRemitrAcNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("imps", "in imps");
		setContentView(R.layout.activity_impstrnsfr_details);
		 
 		 context = this;
		 mode = getIntent().getStringExtra("mode");
		helperIMPS = new HelperIMPS(this);
		dbhelper = new DatabaseHelper(this);
		cd = new ConnectionDetector(this);
		 helpersfn = new HelperFunctions(this);
		 regUser = helpersfn.getCustomerName();
		 spnrRemitrAcNo = (Spinner) findViewById(R.id.spinRemitrAccnt);
		txtBenefAcNo = (TextView) findViewById(R.id.txtbAcNo);
		txtBenefName = (TextView) findViewById(R.id.txtbname);
		txtAmt = (EditText) findViewById(R.id.txtbAmount);
		btnSubmit = (Button) findViewById(R.id.btn_itrnsubmit);
		
		btnSubmit.setOnClickListener(this);
		
		btnRemoveRec = (Button) findViewById(R.id.btn_recdelete);
		btnRemoveRec.setOnClickListener(this);
		
		final String ip = getString(R.string.ip);
		appKey  = getString(R.string.appKey);
		url = ip+"/imps/deleteReceiver/";
		fndtrnsfrUrl = ip+"/imps/paymentRequest/";
 		receiverID =  getIntent().getExtras().getString("receiverID");
		BenefAcNo = getIntent().getExtras().getString("acNo");
		BenefName = getIntent().getExtras().getString("name");
		// The MPIN is kept as received and sent with each payment request. getExtras() is
		// dereferenced directly, so the intent must carry extras.
		MPIN = getIntent().getExtras().getString("mpin");
		txtBenefAcNo.setText(BenefAcNo);
		txtBenefName.setText(BenefName);
		
		// The spinner must be filled before any submit, since onClick reads its selected item and
		// maps it back through listAcno.
		loadAccno();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
			// Touches are dropped whenever LogOut() returns 1; any other value dispatches them
			// normally.
			if (helpersfn.LogOut() == 1)
			return false;
			return super.dispatchTouchEvent(ev);
		}	
	/**
	 * The reply must contain status, message and a data object, and data is required even when
	 * status is not "true", so a failure reply without it ends in the catch branch. Only a "true"
	 * status reads transactionid, amount, charge and otpRefNo from data. A missing one of those
	 * also lands in the catch.
	 */
	public TrnResponse parseJsonResponse(String response) {
		TrnResponse trnResponse = new TrnResponse();
		// Cleared so the catch branch, which checks jsonObject for null, never reads an earlier
		// call's reply when this one fails to parse.
		jsonObject = null;
		 
		try {
			jsonObject = new JSONObject(response);
			trnResponse.setStatus(jsonObject.getString(TAG_Status));
			trnResponse.setMsg(jsonObject.getString(TAG_Message));
 			jsonObjectData = jsonObject.getJSONObject(TAG_ObjName);
			if (trnResponse.getStatus().trim().equalsIgnoreCase("true")) {
				trnResponse.setTxnID(jsonObjectData.getString(TAG_TxnID));
				trnResponse.setTrnAmount(jsonObjectData.getString("amount"));
				trnResponse.setFees(jsonObjectData.getString(TAG_Fees));
				trnResponse.setOtpRefNo(jsonObjectData.getString(TAG_OtpRefNo));
			} else if (trnResponse.getStatus().matches("403") || trnResponse.getStatus().matches("401")) {
				Toast.makeText(IMPSFundTrnsfrActivity.this, R.string.token_authentication_failed,
						Toast.LENGTH_SHORT).show();

				Intent intentTomnpin = new Intent(IMPSFundTrnsfrActivity.this, Reg_mPinActivity.class);
				startActivity(intentTomnpin);
				finish();
			}

		}catch (JSONException e) {
			ErrorReporting.reportError(e, getClass().getName(),regUser);

			try {
				// Reached when the object parsed but a later key was missing, for example a 401
				// reply with no data object. The status is still checked, so token failures
				// redirect either way.
				if (jsonObject != null && (jsonObject.getString(TAG_Status).matches("403")||jsonObject.getString(TAG_Status).matches("401"))) {
					Toast.makeText(IMPSFundTrnsfrActivity.this, R.string.token_authentication_failed,
							Toast.LENGTH_SHORT).show();

					Intent intentTomnpin = new Intent(IMPSFundTrnsfrActivity.this, Reg_mPinActivity.class);
					startActivity(intentTomnpin);
					finish();
				}
			} catch (JSONException e1) {
				ErrorReporting.reportError(e, getClass().getName(),regUser);
				e1.printStackTrace();
			}
                       // msg keeps the exception text. Forcing status to "false" makes
                       // onPostExecute take its failure branch instead of reading fields that were
                       // never set.
                       msg = e.getMessage();
                       e.printStackTrace();
                        trnResponse.setStatus("false");
		}
		return trnResponse;

	}
	
	public void loadAccno() {
		// Accounts are listed without PCA ones; each spinner row is "shortName - accno", and
		// onClick maps a row back to an account by matching that whole label.
		listAcno = dbhelper.getAllAccnoWithoutPCA();
	   
 		ArrayAdapter<String> acnoAdapter;
 		List<String> mDisplayAccountList = new ArrayList<>();

		for (HashMap<String, String> temp : listAcno) {

			String displayname = temp.get("shortName") + " - " + temp.get("accno");

			mDisplayAccountList.add(displayname);

		}
		acnoAdapter = new ArrayAdapter<>(
				this, // Context
				android.R.layout.simple_spinner_item, // Layout
				mDisplayAccountList);

		// Set the View to be shown when the list appears
		acnoAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		// Set the ArrayAdapter data on the Spinner which binds data
		// to spinner
		spnrRemitrAcNo.setAdapter(acnoAdapter);
 	}

	@Override
	public void onClick(View v) {
		// RemitrAcNo stays empty when no spinner label matches, so validate then receives "" as
		// the account.
		String RemitrAcNo = "";
		switch (v.getId()) {
 		case R.id.btn_itrnsubmit: {
			Amount = txtAmt.getText().toString().trim();

			String customDisplayAccountNumber = spnrRemitrAcNo.getSelectedItem()
					.toString();

			for (HashMap<String, String> temp : listAcno) {
				// Labels are rebuilt exactly as in loadAccno: shortName "SB" and accno "1234" give
				// "SB - 1234". The first match wins, so two entries with the same label resolve to
				// the earlier one.
				if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
					RemitrAcNo = temp.get("accno");
					break;
				}
			}
			
			// validate's result alone decides whether the request is attempted; false shows the
			// required-fields toast.
			if (helperIMPS.validate(Amount, RemitrAcNo)) {
				if (cd.isConnectingToInternet()) {
					String AcNo = "";
					String customDisplayAccountNumber2 = spnrRemitrAcNo
							.getSelectedItem().toString();

					// The lookup is repeated against the current selection, and this AcNo, not
					// RemitrAcNo, is what goes into the request.
					for (HashMap<String, String> temp : listAcno) {
						if (customDisplayAccountNumber2.equals(temp.get("shortName") + " - " + temp
								.get("accno"))) {
							AcNo = temp.get("accno");
							break;
						}
					}
					
                      // The order is fixed by doInBackground: 0 URL, 1 MAC ID, 2 receiver ID, 3
                      // beneficiary name, 4 amount, 5 remitter account, 6 app key, 7 MPIN, 8 mode.
                      new TransferAmount().execute(new String[] {
 							fndtrnsfrUrl,
							 helperIMPS.getMacID(),
							 receiverID,
							 BenefName,
							 Amount,
							 AcNo,
							 appKey,
							 MPIN,
							 mode
  							
 					});

			     } else {
					Toast.makeText(
							IMPSFundTrnsfrActivity.this,
							R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
 				}

			} else {
				Toast.makeText(IMPSFundTrnsfrActivity.this, R.string.required_all_fields,
						Toast.LENGTH_LONG).show();
                        
			}
			break;
		}
 		
		case R.id.btn_recdelete: {

			   if (cd.isConnectingToInternet()) {
					// DeleteReceiver reads these in order: 0 URL, 1 MAC ID, 2 receiver ID, 3 app
					// key, 4 mode.
					new DeleteReceiver().execute(new String[] {
							url,
							helperIMPS.getMacID(),
							receiverID,
							appKey,
							mode
					 });

				   } else {
						Toast.makeText(
								IMPSFundTrnsfrActivity.this,
								"Please check your connection and try again ",
								Toast.LENGTH_SHORT).show();

				   }

			break;
		}
		}

	}
	
	public class TransferAmount extends AsyncTask<String, Void, String> 
	{
		TrnResponse objResponse;
		/**
		 * Filled in doInBackground from params[5] and read in onPostExecute, where it goes to the
		 * OTP screen as "acno". AsyncTask makes the background write visible on the main thread.
		 */
		String RemitrAcNo;
		private ProgressDialog Dialog = new ProgressDialog(
				IMPSFundTrnsfrActivity.this, R.style.CustomDialog);
		String  errormsg = "";
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.processing));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		
		}

		@Override
		protected String doInBackground(String... params) {
		 	RemitrAcNo = params[5];
			
			APIRequests apiReq = new APIRequests(context); 
			List<NameValuePair> listParams = new ArrayList<>();
			listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
			listParams.add(new BasicNameValuePair(TAG_RcvrID, params[2]));
			listParams.add(new BasicNameValuePair(TAG_RcvrName, params[3]));
			listParams.add(new BasicNameValuePair(TAG_TrnAmt, params[4]));
			listParams.add(new BasicNameValuePair(TAG_RcvrAcNo, params[5]));
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[6]));
			listParams.add(new BasicNameValuePair(TAG_MPIN, params[7]));
			listParams.add(new BasicNameValuePair("mode_type", params[8]));
			// The customer name comes from the local database and is read here on the background
			// thread, not in onClick.
			listParams.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
			String responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String responseCode) {
			Dialog.dismiss();
            Log.e("Fnd Tr response data",responseCode);
			// Non-JSON replies go to respMessage for a display text; JSON ones go through
			// parseJsonResponse.
			if (responseCode.startsWith("{") || responseCode.startsWith("["))
			{ 
				objResponse = parseJsonResponse(responseCode);
				if (objResponse.getStatus().trim().equalsIgnoreCase("true")) {
  					// An otpRefNo of "0" means the transfer needs no OTP, so the screen closes.
  					// Any other value is the reference the OTP screen works with.
  					if (objResponse.getOtpRefNo().equals("0")) {
						Toast.makeText(IMPSFundTrnsfrActivity.this, R.string.fund_successfully_transfered,
								Toast.LENGTH_SHORT).show();
  						finish();
 					} else {
						Toast.makeText(IMPSFundTrnsfrActivity.this, R.string.fund_transfer_confirm_with_OTP,
								Toast.LENGTH_SHORT).show();
						Intent intentToPaymntOTP = new Intent(
								IMPSFundTrnsfrActivity.this,
								IMPSOTPVerfcnFndTrnsfrActivity.class);
						intentToPaymntOTP.putExtra(TAG_RcvrID, receiverID);
						intentToPaymntOTP.putExtra("acno", RemitrAcNo);
						// The whole TrnResponse, including transaction ID, fees and otpRefNo, is
						// handed over as one extra. This branch does not call finish(), so Back
						// from the OTP screen returns here.
						intentToPaymntOTP.putExtra("responseObj", objResponse);
						intentToPaymntOTP.putExtra("mode", mode);
						intentToPaymntOTP.putExtra("transferAmount",Amount);

						startActivity(intentToPaymntOTP);

					}
 					
				} else {
					// A non-empty server message is preferred; only when it is blank is the error
					// code mapped through respMessage.
					if (!objResponse.getMsg().trim().isEmpty()) {
						Toast.makeText(IMPSFundTrnsfrActivity.this, objResponse.getMsg(),
								Toast.LENGTH_SHORT).show();
					} else {

						errormsg = helpersfn.respMessage(objResponse.getErrorcode());
		 				Toast.makeText(IMPSFundTrnsfrActivity.this,errormsg, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				errormsg = helpersfn.respMessage(responseCode); 
 				Toast.makeText(IMPSFundTrnsfrActivity.this,errormsg,Toast.LENGTH_SHORT).show();
 			}
		}
	}

	 
	public class DeleteReceiver extends AsyncTask <String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(IMPSFundTrnsfrActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(
					getString(R.string.deleting_receiver));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			APIRequests apiReq = new APIRequests(context); 
			List<NameValuePair> listParams = new ArrayList<>(3);
			listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
			listParams.add(new BasicNameValuePair(TAG_RcvrID, params[2]));
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[3]));
			listParams.add(new BasicNameValuePair("mode_type",params[4])); 
			String responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {
			Dialog.dismiss();
			// The delete reply needs status and, when status is "true", also otpRefNo. A missing
			// key throws and shows the contact-administrator toast.
			if (response.startsWith("{") || response.startsWith("["))
			{
				
					try {
						Log.e("response",response);
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj.getString("status")
								.equalsIgnoreCase("true")) { 
						
							// "0" means the receiver was deleted without an OTP, so the user
							// returns to IMPSActivity with the same mode. Otherwise, the OTP
							// delete screen receives the reference and receiver ID. Both paths
							// finish this screen.
							if (jsonObj.getString("otpRefNo").equalsIgnoreCase(
								"0")) {

							Toast.makeText(IMPSFundTrnsfrActivity.this, R.string.successfully_deleted,
									Toast.LENGTH_SHORT).show();

							Intent intentTosndrRegtn = new Intent(IMPSFundTrnsfrActivity.this,
									IMPSActivity.class);
								intentTosndrRegtn.putExtra("mode", mode);
								startActivity(intentTosndrRegtn);
								finish();

							} else {
								Intent intentTosndrRegtn = new Intent(IMPSFundTrnsfrActivity.this,
										IMPSOTPVerfcnDeleteBenefActivity.class);
								intentTosndrRegtn.putExtra("otpRefNo",
										jsonObj.getString("otpRefNo"));
								
								intentTosndrRegtn.putExtra(TAG_RcvrID, receiverID);
								intentTosndrRegtn.putExtra("mode", mode);
								
								startActivity(intentTosndrRegtn);
								finish();
							}
	
						} else {
							// Any status other than "true", including 401/403, only shows a retry
							// toast here; this path does not redirect to MPIN registration.
							Toast.makeText(IMPSFundTrnsfrActivity.this, R.string.sorry_try_again,
									Toast.LENGTH_SHORT).show();
						}
	
					} catch (JSONException e) {
						ErrorReporting.reportError(e, getClass().getName(),regUser);
						Toast.makeText(IMPSFundTrnsfrActivity.this, R.string.oops_contact_administrator,
								Toast.LENGTH_SHORT).show();
					}
					
				}
                 else
				{
					// Non-JSON delete replies are turned into a message by respMessage, as for
					// transfers.
					String errormsg = helpersfn.respMessage(response); 
						Toast.makeText(IMPSFundTrnsfrActivity.this,errormsg,Toast.LENGTH_SHORT).show();
				}	

			}

		}

}
