/*
 * Collects a new payee's details, checks them, and posts them on a background task to the
 * /imps/receiverRegistration/ endpoint, then closes itself and usually opens
 * NEFTOTPVerifcnAddBenefActivity. The neftkey value in the impskey shared preferences chooses both
 * the form and the request fields. That value is forced to "1" when the isIMPS extra is true. With
 * "1" or "2" the form adds a beneficiary-type choice, transfer limit and address fields. Other
 * values send only the basic fields. BenefType is set at start-up and by the radio group, and is
 * read again by onClick, the request builder and the result intent. Parsed response values go into
 * activity fields that onPostExecute reads after parseJsonResponse returns.
 */
package com.norriria.neft;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NEFTAddBenefByIFSCActivity extends BaseActivity implements View.OnClickListener{
	String appKey, url;
	private String mode;
	HelperIMPS helperIMPS;
	ConnectionDetector cd;
	Context context;
	EditText txtbenefIFSC,txtbenefMobile,txtbenefName,txtbenefAcNo;
	LinearLayout Lay_IFSC, lay_BenefType, Lay_Address;
	Button btnSubmit, btnCancel;
	private RadioButton inter, intra;

	JSONObject jsonObject = null;
	String status, respMsg, errorcode, receiverID, otpRefNo, senderID;
    Boolean IsIMPS = false;
	HelperFunctions helpersfn;
	int BenefType = 0;
	EditText txtTransferlimit, txtaddr1, txtaddr2, txtaddr3;

	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	private String TAG_RcvrName = "receiver_name";
	private String TAG_RcvrMobile = "receiver_mobile";
	private String TAG_Ifsc = "receiver_IFSC_code";
	private String TAG_RcvrAccnt = "receiver_accountno";
	private String TAG_TransLimit = "TransferLimit";
	private String TAG_Addr1 = "Address1";
	private String TAG_Addr2 = "Address2";
	private String TAG_Addr3 = "Address3";
	private String TAG_BenefType = "BeneficiaryType";
	private String NEFTKey = "1";
	private String TAG_Status = "status";
	private String TAG_Message = "message";
	private String TAG_SndrID = "senderid";
	RadioGroup radioGroupBenefType;
	TextView tvConfirmReciverAccMsg;
	EditText txtbenefCnfAcNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neftadd_benef_by_ifsc);
		mode = getIntent().getStringExtra("mode");
		context = this;
		
		btnSubmit = (Button)findViewById(R.id.btn_ifsubmit);
		btnSubmit.setOnClickListener(this);
		IsIMPS=getIntent().getBooleanExtra("isIMPS",false);
		Lay_IFSC = (LinearLayout)findViewById(R.id.lay_ifsc);
        txtbenefIFSC = (EditText)findViewById(R.id.txtrcvrifsc);
		lay_BenefType = (LinearLayout)findViewById(R.id.layout_beneftype);
		Lay_Address = (LinearLayout)findViewById(R.id.layout_address);

		tvConfirmReciverAccMsg = (TextView)findViewById(R.id.tvConfirmReciverAccMsg);
		txtbenefCnfAcNo = (EditText)findViewById(R.id.txtcnfmrcvracno);

        SharedPreferences sharepref = getApplicationContext().getSharedPreferences("impskey", 0);
        // A missing key reads as "0". That shows the IFSC section, hides the confirm-account field
        // and starts BenefType at 1. Any other stored value hides the IFSC section and starts
        // BenefType at 2.
        String NEFT = sharepref.getString("neftkey", "0");
        NEFTKey = NEFT;
        Log.e("neftkey",NEFT);

		if(NEFTKey.trim().equals("0"))
		{
			Lay_IFSC.setVisibility(View.VISIBLE);
			tvConfirmReciverAccMsg.setVisibility(View.GONE);
			txtbenefCnfAcNo.setVisibility(View.GONE);
			BenefType = 1;
		}
		else
		{
			Lay_IFSC.setVisibility(View.GONE);
			tvConfirmReciverAccMsg.setVisibility(View.VISIBLE);
			txtbenefCnfAcNo.setVisibility(View.VISIBLE);
			BenefType = 2;

		}
		if (IsIMPS)
		{
			// IMPS always takes the extended path, whatever key is stored, but the visibility
			// chosen above from the stored key is kept.
			NEFTKey = "1";
		}
		// Outside "1" and "2", the beneficiary-type layout keeps whatever visibility the layout
		// file gives it.
		if (NEFTKey.equals("1")||NEFTKey.equals("2")){lay_BenefType.setVisibility(View.VISIBLE);}
		Log.e("NEFTKey",NEFTKey);
		btnCancel = (Button)findViewById(R.id.btn_ifcancel);
		btnCancel.setOnClickListener(this);
		helperIMPS = new HelperIMPS(this);
		helpersfn = new HelperFunctions(this);
		cd = new ConnectionDetector(this);
		txtbenefMobile = (EditText)findViewById(R.id.txtrcvrmobno);
		txtbenefName = (EditText)findViewById(R.id.txtrcvrname);
		txtbenefAcNo = (EditText)findViewById(R.id.txtrcvracno);
		Log.e("confirm account",""+ txtbenefCnfAcNo);
		txtTransferlimit = findViewById(R.id.txtlimit);
		txtaddr1 = findViewById(R.id.txtaddr1);
		txtaddr2 = findViewById(R.id.txtaddr2);
		txtaddr3 = findViewById(R.id.txtaddr3);


		radioGroupBenefType = (RadioGroup)findViewById(R.id.radioBeneftype);

    	// The user's choice here overrides the start-up BenefType. Inter (1) shows the address and
    	// IFSC sections, and intra (2) hides them. Both choices show the confirm-account field.
    	radioGroupBenefType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// find which radio button is selected
				if(checkedId == R.id.radioInterBenef) {
					Lay_Address.setVisibility(View.VISIBLE);
					txtbenefIFSC.setVisibility(View.VISIBLE);
					Lay_IFSC.setVisibility(View.VISIBLE);
					tvConfirmReciverAccMsg.setVisibility(View.VISIBLE);
					txtbenefCnfAcNo.setVisibility(View.VISIBLE);
					BenefType = 1;
				} else if(checkedId == R.id.radioIntraBenef) {
					Lay_Address.setVisibility(View.GONE);
					txtbenefIFSC.setVisibility(View.GONE);
					Lay_IFSC.setVisibility(View.GONE);
					txtbenefCnfAcNo.setVisibility(View.VISIBLE);
					tvConfirmReciverAccMsg.setVisibility(View.VISIBLE);
					BenefType = 2;
				}
			}
		});
		appKey = getString(R.string.appKey);
		String ip = getString(R.string.ip);
		// Every request from this screen goes to this address, built from the ip string resource.
		url = ip + "/imps/receiverRegistration/"; 
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // When LogOut() returns 1 the touch is reported as unhandled and super is skipped, so the
	    // form ignores input.
	    if(helpersfn.LogOut() == 1){
			
			return false;
        }else{
            
		    return super.dispatchTouchEvent(ev);   
        }
		 
	}

	@Override
	public void onClick(View v) {
		String rMobile;
		String rIFSC,rName,rAcNo,rCnfAcNo;
		String translimit, addr1, addr2, addr3;
		switch(v.getId()){
		case R.id.btn_ifcancel:
			finish();
			break;
		case R.id.btn_ifsubmit:
			rMobile = txtbenefMobile.getText().toString().trim();
			rIFSC = txtbenefIFSC.getText().toString().trim().toUpperCase();
			rName = txtbenefName.getText().toString().trim();
			rAcNo = txtbenefAcNo.getText().toString().trim();
			rCnfAcNo = txtbenefCnfAcNo.getText().toString().trim();
			translimit = txtTransferlimit.getText().toString().trim();
			addr1 = txtaddr1.getText().toString().trim();
			addr2 = txtaddr2.getText().toString().trim();
			addr3 = txtaddr3.getText().toString().trim();

			//validating fields
			if(!cd.isConnectingToInternet()){
				Toast.makeText(this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();
			}
			else if (NEFTKey.equals("1")||NEFTKey.equals("2")){

				// On this path the mobile number is not validated, and an empty one is sent as
				// "0".
				if (rMobile.equals(""))
				{
					rMobile="0";
				}

					// -1 means no radio button is checked, so the user must pick a type even
					// though BenefType already holds a start-up value.
					if (radioGroupBenefType.getCheckedRadioButtonId() == -1){
						// no radio buttons are checked
						Toast.makeText(this, getString(R.string.select_beneficiary_type), Toast.LENGTH_SHORT).show();
					}
					else {
						// For intra the literal "IFSC" is sent as the code and "address" as
						// Address1, giving 10 parameters (indices 0 to 9). A number of 16 or more
						// characters is rejected before the confirm match is checked.
						if (BenefType == 2) {
							if (helperIMPS.validate(rName, rAcNo, translimit,rCnfAcNo)) {
								if(rAcNo.length() > 15) {
									Toast.makeText(this, getString(R.string.account_number_should_be_15digits), Toast.LENGTH_LONG).show();
								} else if(TextUtils.equals(rAcNo, rCnfAcNo))
								    new AddBeneficiary().execute(url, mode, helperIMPS.getMacID(), rName, rMobile, "IFSC", rAcNo, appKey, translimit, "address");
								else {
									Toast.makeText(this, getString(R.string.receiver_and_confirm_accno_mismatch), Toast.LENGTH_LONG).show();
								}
							} else {
                                Toast.makeText(this, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                            }
						} else if (BenefType == 1) {
							// For inter, 12 parameters are passed so that indices 10 and 11 carry
							// Address2 and Address3. A request starts only when the number is 1 to
							// 23 characters long and equals the confirmation.
							if (helperIMPS.validate(rIFSC,rName, rAcNo, translimit, addr1,rCnfAcNo)) {
								if(rAcNo.length() <= 0)
									Toast.makeText(this, getString(R.string.account_number_should_be_minimum_digits), Toast.LENGTH_LONG).show();
								if(0 < rAcNo.length() && rAcNo.length() <= 23 && TextUtils.equals(rAcNo, rCnfAcNo))
									new AddBeneficiary().execute(url, mode, helperIMPS.getMacID(), rName, rMobile, rIFSC, rAcNo, appKey, translimit, addr1, addr2, addr3);
								else if(!TextUtils.equals(rAcNo, rCnfAcNo)){
									Toast.makeText(this, getString(R.string.receiver_and_confirm_accno_mismatch), Toast.LENGTH_LONG).show();
								}

							} else {
                                Toast.makeText(this, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
                            }
						}
					}

			}
			else
			{
					// The basic path validates mobile, IFSC, name and account number, has no
					// confirm-account check, and passes 8 parameters.
					if(helperIMPS.validate(rMobile, rIFSC, rName, rAcNo)){
						new AddBeneficiary().execute(url,mode,helperIMPS.getMacID(), rName, rMobile, rIFSC, rAcNo,appKey);
					}else{
						Toast.makeText(this, getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT).show();
					}
				}

			break;
		}
	}

	// class for make a request to add a beneficiary
	public class AddBeneficiary extends AsyncTask<String, Void, String> 
	{
		/**
		 * The dialog is created with each task, and it blocks the back button while the request
		 * runs.
		 */
		private ProgressDialog Dialog = new ProgressDialog(NEFTAddBenefByIFSCActivity.this, R.style.CustomDialog);

				@Override
				protected void onPreExecute() 
				{
					Dialog.setMessage(getString(R.string.please_wait));
					Dialog.setCancelable(false);
					Dialog.show();
					super.onPreExecute();
				}
				@Override
				protected String doInBackground(String... params) 
				{
					// The parameters are positional: 0 url, 1 mode, 2 MAC id, 3 name, 4 mobile, 5
					// IFSC, 6 account, 7 app key, 8 limit, 9 Address1, and 10 and 11 for Address2
					// and Address3 when BenefType is 1. Callers must keep this order and count.
					APIRequests apiReq = new APIRequests(context);
					String responseData = "";
						List<NameValuePair> listParams = new ArrayList<NameValuePair>();
	                    listParams.add(new BasicNameValuePair("mode_type", params[1]));
						listParams.add(new BasicNameValuePair(TAG_macID, params[2]));
						listParams.add(new BasicNameValuePair(TAG_RcvrName, params[3]));
						listParams.add(new BasicNameValuePair(TAG_RcvrMobile, params[4]));
						listParams.add(new BasicNameValuePair(TAG_Ifsc, params[5]));
						listParams.add(new BasicNameValuePair(TAG_RcvrAccnt, params[6]));
						listParams.add(new BasicNameValuePair(TAG_AppKey, params[7]));

					// The extended fields are chosen by NEFTKey and BenefType as they stand when
					// the task runs, and they must agree with how many parameters onClick passed.
					if (NEFTKey.equals("1")||NEFTKey.equals("2")){
						listParams.add(new BasicNameValuePair(TAG_TransLimit, params[8]));
						listParams.add(new BasicNameValuePair(TAG_BenefType, String.valueOf(BenefType)));
						listParams.add(new BasicNameValuePair(TAG_Addr1, params[9].trim()));
						if(BenefType == 1) {
							listParams.add(new BasicNameValuePair(TAG_Addr2, params[10].trim()));
							listParams.add(new BasicNameValuePair(TAG_Addr3, params[11].trim()));
						}
					}

					// benef_type is sent on every path and comes only from the intra button. If
					// that button is unchecked, including on the basic path, the value sent is
					// "inter".
					RadioButton IntraBenef = (RadioButton)findViewById(R.id.radioIntraBenef);
						if(IntraBenef.isChecked()) {
							listParams.add(new BasicNameValuePair("benef_type", "intra"));
						}else{
							listParams.add(new BasicNameValuePair("benef_type", "inter"));
						}
						Log.e("list params for uu", String.valueOf(listParams.size()));
						responseData = apiReq.postRequest(params[0],listParams);

					return responseData;
				}

				@Override
				protected void onPostExecute(String result)
				{
					Dialog.dismiss();
					// Only text starting with { or [ is parsed, and anything else is turned into a
					// message by respMessage. A reply starting with [ makes JSONObject throw, so
					// parsing returns false and respMsg holds the exception text.
					if(result.startsWith("{")||result.startsWith("["))
					{
						if(parseJsonResponse(result))
						{
							//start activity to confirm otp after the beneficiary is added
							if (NEFTKey.equals("1")||NEFTKey.equals("2")){
								Toast.makeText(NEFTAddBenefByIFSCActivity.this, respMsg, Toast.LENGTH_SHORT).show();
								Intent intentToImps = new Intent(NEFTAddBenefByIFSCActivity.this, NEFTOTPVerifcnAddBenefActivity.class);
								intentToImps.putExtra("AcNo", txtbenefAcNo.getText().toString().trim());
								intentToImps.putExtra("mode",mode);
								intentToImps.putExtra("isIMPS",IsIMPS);
								intentToImps.putExtra("receiverID", receiverID);
								intentToImps.putExtra("benef_type",BenefType);
								finish();
								startActivity(intentToImps);
							}else
							{
								// On the basic path an otpRefNo of "0" ends with a success
								// message. Any other value passes the sender ID and OTP reference
								// on to the OTP screen.
								if(otpRefNo.trim().equals("0"))
								{
									Toast.makeText(NEFTAddBenefByIFSCActivity.this, getString(R.string.benef_added_succesfully), Toast.LENGTH_SHORT).show();
									finish();
								}
								else
								{
									Toast.makeText(NEFTAddBenefByIFSCActivity.this, respMsg, Toast.LENGTH_SHORT).show();
									Intent intentToImps = new Intent(NEFTAddBenefByIFSCActivity.this, NEFTOTPVerifcnAddBenefActivity.class);
									intentToImps.putExtra(TAG_SndrID, senderID);
									intentToImps.putExtra("otpRefNo", otpRefNo);
									intentToImps.putExtra("receiverID", receiverID);
									intentToImps.putExtra("benef_type",BenefType);
									intentToImps.putExtra("mode",mode);
									intentToImps.putExtra("isIMPS",IsIMPS);
									finish();
									startActivity(intentToImps);
								}
							}

						}
						else
						{
							Toast.makeText(NEFTAddBenefByIFSCActivity.this, respMsg, Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						String errormsg = helpersfn.respMessage(result);
						Toast.makeText(NEFTAddBenefByIFSCActivity.this, errormsg, Toast.LENGTH_SHORT).show();
					}	
				}

				// parsing data
				public boolean parseJsonResponse(String response) 
				{
					// Returns true only when status is "true" and receiverID is present. A missing
					// key makes getString throw, so respMsg is set to the exception message and
					// false is returned. Status "403" or "401" shows a token message, opens
					// Reg_mPinActivity and finishes this screen. Any other status shows respMsg
					// here, and onPostExecute then shows it as well.
					boolean flag = false;
					try 
					{
						Log.e("response totally", new Gson().toJson(response));
						jsonObject = new JSONObject(response);
						status = jsonObject.getString(TAG_Status);
						Log.e("status", status);
						respMsg = jsonObject.getString(TAG_Message);
						Log.e("message", respMsg);
						
						if (status.equals("true"))
						{
							// sender_id and otpRefNo are required only when NEFTKey is "0".
							// Without them the whole response counts as a failure.
							if(NEFTKey.equals("0"))
							{
								senderID = jsonObject.getString("sender_id");
								otpRefNo = jsonObject.getString("otpRefNo");	
							}
							receiverID = jsonObject.getString("receiverID");		
							if (status.equalsIgnoreCase("true")) 
							{
								flag = true;
								
							}
							Log.e("response message", respMsg);
						} 
						else 
						{
							if (status.matches("403") || status.matches("401")) // session expeired
							{
								Toast.makeText(NEFTAddBenefByIFSCActivity.this, getString(R.string.token_authentication_failed), Toast.LENGTH_SHORT).show();
								Intent intentTomnpin = new Intent(NEFTAddBenefByIFSCActivity.this, Reg_mPinActivity.class);
								startActivity(intentTomnpin);
								finish();
								
									
							} else 
							{
								Toast.makeText(context, respMsg,
										Toast.LENGTH_SHORT).show();
							}

						}
					} catch (JSONException e) 
					{
						respMsg = e.getMessage();
						ErrorReporting.reportError(e, getClass().getName(), helpersfn.getCustomerName());
						e.printStackTrace();
					}
					return flag;

				}

	}

}
