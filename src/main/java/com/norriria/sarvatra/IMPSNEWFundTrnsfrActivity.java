/*
 * Shows one IMPS beneficiary's account number and name, lets the user pick one of their own
 * accounts from a spinner and enter an amount, then either starts a payment request or deletes
 * that beneficiary. onCreate reads the beneficiary details from the launching intent and fills the
 * spinner from the database through loadAccno. onClick checks the input and starts one of two
 * AsyncTasks, each posting form parameters to a URL built on the ip string resource. A successful
 * payment response is parsed into a TrnResponse and passed, with the sender account and amount, to
 * the OTP screen; a successful delete returns to IMPSNEWActivity.
 */
package com.norriria.sarvatra;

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
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPSNEWFundTrnsfrActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Amount is set again on each submit click and read back in TransferAmount.onPostExecute, so
	 * the OTP screen receives the amount from the latest submit.
	 */
	String senderID, receiverID, RecMobileNo,BenefAcNo,Amount="",BenefName,msg,BenefIFSC;
	String appKey;
	EditText txtAmt;
	ConnectionDetector cd;
	TextView txtBenefAcNo, txtBenefName;
	/**
	 * Both objects are replaced on every parseJsonResponse call; jsonObjectData holds the nested
	 * "data" object of the last parsed payment response.
	 */
	JSONObject jsonObject = null, jsonObjectData = null;
	Button btnSubmit, btnRemoveRec;
	HelperFunctions helpersfn;
	Context context;
	Spinner spnrRemitrAcNo;
	DatabaseHelper dbhelper;
	HelperIMPS helperIMPS;
	/**
	 * Filled once by loadAccno in onCreate; the three lookups that turn a spinner label back into
	 * an account number all search this list.
	 */
	private List<HashMap<String, String>> listAcno;
	String url;
	String fndtrnsfrUrl;
	private String regUser;

	/**
	 * Names shared by the POST parameters and the response parsing, so the tasks and
	 * parseJsonResponse use these constants for the common fields instead of literal strings.
	 */
	private String TAG_Status = "status", TAG_ErrorCode = "error_code",
			TAG_Message = "message", TAG_macID = "mac_id", TAG_AppKey = "appKey",
			TAG_RcvrID = "receiver_id", TAG_RcvrName = "receiver_name", TAG_TrnAmt = "txn_amt", TAG_RcvrAcNo = "sender_acno",
			TAG_TxnID = "txnid",TAG_UtxnID = "user_txnid", TAG_Fees = "total_charges", TAG_DebitAmt = "amount_tobe_debited", TAG_Mode = "mode",
			TAG_TrnDate = "time";
	/**
	 * Key of the nested response object that carries RequestID on success.
	 */
	private String TAG_ObjName = "data";
	

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("imps","in imps");
		setContentView(R.layout.activity_impstrnsfr_details);
		context = this;
		helperIMPS = new HelperIMPS(this);
		dbhelper = new DatabaseHelper(this);
		cd = new ConnectionDetector(this);
		helpersfn =  new HelperFunctions(this);
		regUser=helpersfn.getCustomerName();
		spnrRemitrAcNo=(Spinner)findViewById(R.id.spinRemitrAccnt);
		txtBenefAcNo = (TextView) findViewById(R.id.txtbAcNo);
		txtBenefName = (TextView) findViewById(R.id.txtbname);
		txtAmt = (EditText) findViewById(R.id.txtbAmount);
		btnSubmit = (Button) findViewById(R.id.btn_itrnsubmit);
		btnSubmit.setOnClickListener(this);
		btnRemoveRec = (Button) findViewById(R.id.btn_recdelete);
		btnRemoveRec.setOnClickListener(this);

		String ip = getString(R.string.ip);
		appKey=getString(R.string.appKey);

		// Both endpoints share the same ip prefix from resources, so changing that one string
		// moves delete and payment together.
		url =ip+"/imps/newDeleteReceiver/";
		fndtrnsfrUrl =ip+ "/imps/newpaymentRequest/";

		// The launching intent must carry extras; getExtras() returns null when it has none, and
		// this chain would then throw before the screen is filled.
		receiverID = getIntent().getExtras().getString("receiverID");
		RecMobileNo = getIntent().getExtras().getString("recmobile");
		BenefAcNo = getIntent().getExtras().getString("acNo");
		BenefName = getIntent().getExtras().getString("name");
		BenefIFSC = getIntent().getExtras().getString("BenefIFSC");
		txtBenefAcNo.setText(BenefAcNo);
		txtBenefName.setText(BenefName);

		// Runs after spnrRemitrAcNo is bound, because it sets the adapter on that spinner.
		loadAccno();

	}

	/******* Touch Event used to track user activity *********/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch first calls helpersfn.LogOut(); when it returns 1 the event is not
		// dispatched to any view and false is returned, so the screen stops reacting to touches.
		if (helpersfn.LogOut() != 1)
			return super.dispatchTouchEvent(ev);
		else
			return false;
	}

	/******** Function parse Response for transaction *****************/

	public TrnResponse parseJsonResponse(String response) {
		Log.d("json parser1","try");
		// Starts empty so a parse failure still returns an object whose status the catch block
		// sets to "false".
		TrnResponse objResponse = new TrnResponse();
		try {
			Log.d("json parser2","try");
			jsonObject = new JSONObject(response);
			objResponse.setStatus(jsonObject.getString(TAG_Status));

			objResponse.setErrorcode(jsonObject.getString(TAG_ErrorCode));
			objResponse.setMsg(jsonObject.getString(TAG_Message));
			// "data" is read before status is checked, so a failure reply without a "data" object
			// lands in the catch; e.g. {"status":"false","error_code":"E1","message":"m"} keeps
			// errorcode "E1" and ends with status "false".
			jsonObjectData = jsonObject.getJSONObject(TAG_ObjName);
			if (objResponse.getStatus().trim().equalsIgnoreCase("true")) {
				Log.d("json parser","try");
				objResponse.setRequestID(jsonObjectData.getString("RequestID"));

				Log.d("json parser end","try");
			} else if ("403".equals(objResponse.getStatus()) || "401".equals(objResponse.getStatus())) {
				objResponse.setErrorcode("401");
			}
		} catch (JSONException e) {
			ErrorReporting.reportError(e, getClass().getName(), regUser);
			Log.d("json parser","catch");
			if("403".equals(objResponse.getStatus()) || "401".equals(objResponse.getStatus()))
				objResponse.setErrorcode("401");
				msg=e.getMessage();
			e.printStackTrace();
			// Any parse failure ends with status "false", so the caller takes the error branch
			// using whatever error code was read before the exception.
			objResponse.setStatus("false");
		}
		return objResponse;
	}

	/******** loading account numbers from DB *****************/

	public void loadAccno() {

		// Each label is built as "shortName - accno"; the lookups in onClick and TransferAmount
		// rebuild labels in this exact format, so changing it here means changing them too.
		listAcno = dbhelper.getAllAccnoWithoutPCA();
		List<String> mDisplayAccountList = new ArrayList<>();
		for (HashMap<String, String> temp : listAcno) {
			String displayname = temp.get("shortName") + " - " + temp.get("accno");
			mDisplayAccountList.add(displayname);
		}
		ArrayAdapter<String> acnoAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, mDisplayAccountList);
		acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrRemitrAcNo.setAdapter(acnoAdapter);

	}

	/************ On Click Function *************/

	@Override
	public void onClick(View v) {
		    String RemitrAcNo="";
		    switch (v.getId()) {
			case R.id.btn_itrnsubmit:
				/***********************  Transaction *******************/
			{
				/********** Checking for valid data in input boxes ************/
                Log.d("payment","in submit");
				Amount = txtAmt.getText().toString().trim();

				// The selected label is mapped back to its account number, since the spinner holds
				// display strings only.
				String customDisplayAccountNumber = spnrRemitrAcNo.getSelectedItem().toString();
				for (HashMap<String, String> temp : listAcno) {
					// The spinner shows "shortName - accno", so the account is found by matching that
					// whole label. If none matches, RemitrAcNo stays empty and validate receives "".
					if(customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))){
						RemitrAcNo = temp.get("accno");
						break;
					}
				}

				if (helperIMPS.validate(Amount,RemitrAcNo)) {
					Log.d("payment","in if");
					// Reached only after validate accepts the input; an amount in rupees and
					// paise such as "100.50" is checked against the limits as it is.
					double amnt = Double.parseDouble(Amount);
					// Limits are inclusive: "100" and "5000" pass, "99.99" and "5000.01" are
					// rejected with a toast before any network call.
					if (amnt < 100) {
						Toast.makeText(this, R.string.minimum_amount_should_be_100,
								Toast.LENGTH_LONG).show();
					} else if (amnt > 5000) {
						Toast.makeText(this, R.string.maximum_amount_should_be_500,
								Toast.LENGTH_LONG).show();
					} else {
						Log.d("payment","in else correct");
						if (cd.isConnectingToInternet()) {
							Log.d("payment","in connection");
							/******** Call Transfer Amount Function after validation success **************/
							String AcNo = "";

							// The sender account is looked up again from the current selection and
							// sent as params[7] of the transfer request.
							String customDisplayAccountNumber1 = spnrRemitrAcNo.getSelectedItem().toString();
							for (HashMap<String, String> temp : listAcno) {
								if(customDisplayAccountNumber1.equals(temp.get("shortName") + " - " + temp.get("accno"))){
									AcNo = temp.get("accno");
									break;
								}
							}
                            Log.d("payment","before url");
							Log.d("url call",""+helperIMPS.getMacID());
							Log.d("url call"," "+receiverID);
							Log.d("url call"," "+Amount);

							// Argument order is fixed by the indices read in
							// TransferAmount.doInBackground: url, mac id, receiver id, amount, app
							// key, beneficiary account, receiver mobile, sender account,
							// beneficiary name, IFSC.
							new TransferAmount().execute(fndtrnsfrUrl, helperIMPS.getMacID(), receiverID,
									Amount,appKey,BenefAcNo,RecMobileNo,AcNo,BenefName,BenefIFSC);
						} else {
							Toast.makeText(this,
									R.string.please_check_your_connection_and_try_again,
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.required_all_fields,
							Toast.LENGTH_LONG).show();
				}
				break;
			}

			case R.id.btn_recdelete:
				/**************** Deleting selected Recievers *******************/
			{
				// The receiver to delete is the receiverID from the launching intent, not anything
				// on screen.
				if (cd.isConnectingToInternet())
					new DeleteReceiver().execute(url, helperIMPS.getMacID(), receiverID,
							appKey);
				else {
					Toast.makeText(this,
							R.string.please_check_your_connection_and_try_again,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

			}
	}

	/******** Asynctask for deleting selected receivers *********/

	public class DeleteReceiver extends AsyncTask<String, Void, String> {

		/**
		 * Created with the task; shown non-cancelable in onPreExecute, so the user cannot dismiss
		 * it while the request runs.
		 */
		private ProgressDialog Dialog = new ProgressDialog(
				IMPSNEWFundTrnsfrActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			/****************Displaying Diaog box*******************/
			Dialog.setMessage(getString(R.string.deleting_receiver));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@SuppressWarnings("static-access")
		protected String doInBackground(String... params) {
			String responseData;
			APIRequests apiReq = new APIRequests(context);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			// params[1..3] are mac id, receiver id and app key, in the order onClick passes them;
			// params[0] is the URL.
			listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
			listParams.add(new BasicNameValuePair(TAG_RcvrID,params[2]));
			listParams.add(new BasicNameValuePair(TAG_AppKey,params[3]));
			responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {
			String errormsg= "";
			Dialog.dismiss();
			// A body starting with "{" or "[" is treated as JSON; anything else is passed to
			// respMessage as an error code to pick the message shown.
			if(response.startsWith("{") || response.startsWith("[")){
			Log.d("parser","in post req");
			try {
                JSONObject jsonObj = new JSONObject(response);
                Log.d("parser","here");
                // Only a status of "true", in any letter case, counts as success; a missing
                // "status" key throws and shows the administrator message instead.
                if(jsonObj.getString("status").equalsIgnoreCase("true")){
                    Toast.makeText(IMPSNEWFundTrnsfrActivity.this, R.string.successfully_deleted, Toast.LENGTH_SHORT).show();
                    Intent intentTosndrRegtn = new Intent(IMPSNEWFundTrnsfrActivity.this, IMPSNEWActivity.class);
                    startActivity(intentTosndrRegtn);
                    // Finishing removes this screen from the back stack, so Back does not return
                    // to the deleted receiver.
                    finish();
                }
                else {
                    Toast.makeText(IMPSNEWFundTrnsfrActivity.this,
                            R.string.sorry_try_again,Toast.LENGTH_SHORT).show();
                }
			} catch (JSONException e) {
				ErrorReporting.reportError(e, getClass().getName(), regUser);
				Toast.makeText(IMPSNEWFundTrnsfrActivity.this,
						R.string.oops_contact_administrator,Toast.LENGTH_SHORT).show();
			}
			}
			else {
				/**********Getting error message based on response code**************/
				errormsg = helpersfn.respMessage(response);
				Toast.makeText(IMPSNEWFundTrnsfrActivity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/********** Async task for amount transfer *********/


	public class TransferAmount extends AsyncTask<String, Void, String> {
		String RemitrAcNo;
		TrnResponse objResponse;
		private ProgressDialog Dialog = new ProgressDialog(
				IMPSNEWFundTrnsfrActivity.this, R.style.CustomDialog);
		String errormsg="";
		@Override
		protected void onPreExecute() {
			/********** Show Dialog ***************/
			Dialog.setMessage(getString(R.string.processing));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@SuppressWarnings("static-access")
		protected String doInBackground(String... params) {
             Log.d("payment","in doinbackgrnd");
			String responseData;
			APIRequests apiReq = new APIRequests(context);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			// Names sent for params[1..9]; the mapping depends on the argument order in onClick,
			// so reordering either side sends values under the wrong names.
			listParams.add(new BasicNameValuePair(TAG_macID, params[1]));
			listParams.add(new BasicNameValuePair(TAG_RcvrID,params[2]));
			listParams.add(new BasicNameValuePair(TAG_TrnAmt,params[3]));
			listParams.add(new BasicNameValuePair(TAG_AppKey,params[4]));
			listParams.add(new BasicNameValuePair("RecAcc",params[5]));
			listParams.add(new BasicNameValuePair("RecMobileNo",params[6]));
			listParams.add(new BasicNameValuePair("SenderAcNo",params[7]));
			listParams.add(new BasicNameValuePair("BenefName",params[8]));
			listParams.add(new BasicNameValuePair("BenefIFSC",params[9]));
			responseData = apiReq.postRequest(params[0], listParams);

			Log.d("payment","end");
			Log.d("payment2",""+responseData);
			return responseData;
		}

		@Override
		protected void onPostExecute(String responseCode) {
			/*************** Dismissing Dialog after getting response *****************/
			Dialog.dismiss();
			Log.d("in post","post execute");

			/********** Checking whether proper response or not. *************/
			if (responseCode.startsWith("{") || responseCode.startsWith("[")) {
				/********** Get all values from response passed to class varaible objResponse ***********/
				Log.d("payment","in post req");
				// Also overwrites the activity's jsonObject and jsonObjectData, and msg on
				// failure.
				objResponse = parseJsonResponse(responseCode);
				Log.d("payment2","in post req");

				if (objResponse.getStatus().trim().equalsIgnoreCase("true")) {
					Toast.makeText(IMPSNEWFundTrnsfrActivity.this,
							R.string.fund_transfer_confirm_with_OTP,
							Toast.LENGTH_SHORT).show();
					Intent intentToPaymntOTP = new Intent(
							IMPSNEWFundTrnsfrActivity.this,
							IMPSNEWOTPVerfcnFndTrnsfrActivity.class);
					// The sender account is read from the spinner again at response time; the
					// non-cancelable dialog has kept the selection fixed since submit.
					String customDisplayAccountNumber = spnrRemitrAcNo.getSelectedItem().toString();
					String acno="";
					for (HashMap<String, String> temp : listAcno) {
						if(customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))){
							acno = temp.get("accno");
							break;
						}
					}
					intentToPaymntOTP.putExtra("SenderAcNo", acno);
					
					// The whole parsed response, including RequestID, travels to the OTP screen as
					// an extra.
					intentToPaymntOTP.putExtra("responseObj", objResponse);
					intentToPaymntOTP.putExtra("amount", Amount);
					startActivity(intentToPaymntOTP);

				} else {
					/**********Getting error message based on response code**************/
					errormsg = helpersfn.respMessage(objResponse.getErrorcode());
					Toast.makeText(IMPSNEWFundTrnsfrActivity.this, errormsg,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				/**********Getting error message based on response code**************/
				errormsg = helpersfn.respMessage(responseCode);
				Toast.makeText(IMPSNEWFundTrnsfrActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
