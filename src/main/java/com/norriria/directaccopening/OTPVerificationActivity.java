/*
 * Verifies a one-time password for one of three flows chosen by the "type" extra: "1" uses the
 * term-deposit endpoints, "2" the loan-repayment endpoints and "3" the ATM-block endpoints.
 * onCreate reads the extras that flow needs and prepares the device id, the app key and an encoded
 * mPin. The submit button posts the typed OTP through PostOtpVerification, and the resend button
 * posts the account through GetRestOtp. The shared type field decides both which parameters are
 * sent and how each reply is handled. A successful loan repayment also starts updateDB against the
 * passbook validate endpoint before the summary screen opens.
 */
package com.norriria.directaccopening;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.accountopening.Ac_openAlertActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.loanrepayment.SummaryActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPVerificationActivity extends BaseActivity implements View.OnClickListener {
	Button submitBtn,resendOtpBtn;
	EditText txtpaymntOTP;
	Context context;
	/**
	 * transID is filled from the loan-repayment reply and passed on to the summary screen;
	 * fromAccNo is the account sent with every resend request.
	 */
	String transID, fromAccNo, reciverAccNo;
	
	DatabaseHelper db;
	/**
	 * onCreate replaces type with the extra, which may be null; null or any value other than "1",
	 * "2" or "3" makes submit show "Undefined".
	 */
	String type = "",senderAccNo,loanAccNo,customAmount;
	/**
	 * mpn holds the Base64 form of the decoded mPin and is sent only by updateDB; ip is the server
	 * base that every endpoint path is appended to.
	 */
	String mpn, macID,ip,termDepositAccNo;
	private String appKey,responseString;
	HelperFunctions helper;
	String Url="";
	/**
	 * Each task's onPostExecute overwrites these fields on the main thread, so they only reflect
	 * the latest reply.
	 */
	private JSONObject jsonObject , resultObject;
	private String status;
	String termDepositType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_otpverification);
		  submitBtn = (Button)findViewById(R.id.btn_paymntotpSubmit);
		  resendOtpBtn = (Button)findViewById(R.id.btn_paymntotprsnd);
		  txtpaymntOTP = (EditText)findViewById(R.id.txtpaymntOTP);
		  // Each flow reads different extras; for loan repayment fromAccNo is copied from
		  // sender_acno, so a resend uses the sender's account.
		  Intent intent = getIntent();
		  type = intent.getStringExtra("type");
          if (TextUtils.equals(type, "1"))
          {
        	 fromAccNo= intent.getStringExtra("fromAccNo");
        	  termDepositType = intent.getStringExtra("termDepositType");
        	  
          }
          else if (TextUtils.equals(type, "2"))
          {
  			loanAccNo=intent.getStringExtra("loanAccNo");
  			customAmount=intent.getStringExtra("customAmount");
  			
  		    senderAccNo = intent.getStringExtra("sender_acno");
  			reciverAccNo  = intent.getStringExtra("receiverAccNo");
  			fromAccNo = senderAccNo;
          }
          else if (TextUtils.equals(type, "3"))
          {
        	  
        	  fromAccNo= intent.getStringExtra("acc_no");		
          }
		 
		
		  db = new DatabaseHelper(this);
		  appKey = getString(R.string.appKey);
		  ip = getString(R.string.ip);
		  helper = new HelperFunctions(this);
		  macID = helper.getUUID();
		  
		  
		  submitBtn.setOnClickListener(this);
		  resendOtpBtn.setOnClickListener(this);
		  // The session mPin is stored encrypted. When nothing was stored under that key, decode
		  // throws NullPointerException; only UnsupportedEncodingException is caught below, and
		  // that cannot occur for UTF-8.
		  SharedPreferences preferences = getSharedPreferences("mPin", 0);
	       String mPin = db.decode(preferences.getString("mPin", null));
			
			byte[] data;
			try 
			{
				// The plain mPin is turned into UTF-8 bytes and then Base64 encoded; for example
				// "1234" becomes "MTIzNA==".
				data = mPin.getBytes("UTF-8");
				
				
				
				 mpn = Base64.encodeToString(data, Base64.DEFAULT);
			
			
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
	
	}


	
	
	@Override
	public void onClick(View v) 
	{

		switch (v.getId()) 
		{
        case R.id.btn_paymntotpSubmit:
		
		// The OTP is sent exactly as typed; an empty field is posted as an empty value.
		String otp = txtpaymntOTP.getText().toString();
		
		if (TextUtils.equals(type, "1"))
		{
			Url = ip + "/term-deposit/term-deposit-otp-verify/";
			
			 // These arguments are read by position in PostOtpVerification.doInBackground. For
			 // term deposit, index 2 is termDepositType, 3 is fromAccNo, 4 is appKey and 5 is the
			 // OTP, so the two places must change together.
			 new PostOtpVerification().execute(Url,macID,termDepositType,fromAccNo,appKey,otp);
			
		}
      else if (TextUtils.equals(type, "2"))
      {
    	 
    	  fromAccNo = senderAccNo;
		Url = ip + "/imps/loan-repayment-otp-verify/";
		// For loan repayment the OTP comes before appKey (indexes 4 and 5), the reverse of the
		// term-deposit order, matching what doInBackground reads.
		new PostOtpVerification().execute(Url,macID,senderAccNo,reciverAccNo,otp,appKey);
		
      }
      else if (TextUtils.equals(type, "3"))
      {
    	  Url = ip + "/block-atm/atm-block-otp-verify/";
  			
  			 // ATM block sends only one account, so the OTP is index 3 and appKey index 4.
  			 new PostOtpVerification().execute(Url,macID,fromAccNo,otp,appKey);
    	  
      }
      else
      {
    	  Toast.makeText(OTPVerificationActivity.this, "Undefined", Toast.LENGTH_SHORT).show();
      }
		
			break;
        case R.id.btn_paymntotprsnd:
        	   // Resend picks an endpoint per type; when type matches none of the three, Url keeps
        	   // its previous value.
        	   if (TextUtils.equals(type, "1"))
        	   {
        		   
        			Url = ip + "/term-deposit/term-deposit-resent-otp/";
        		   
        	   }
        	   else if (TextUtils.equals(type, "2"))
           	   {
           		   
           			Url = ip + "/imps/loan-repayment-resent-otp/";
           		   
           	   }
        	   else if (TextUtils.equals(type, "3"))
              	   {
              		   
              			Url = ip + "/block-atm/atm-block-resent-otp/";
              		   
              	   }
        	   Log.i("fromacc", ""+fromAccNo);
        	  // Every resend endpoint gets the same mac_id, acc_no and appKey fields, in the
        	  // positions GetRestOtp.doInBackground reads.
        	  new GetRestOtp().execute(Url,macID,fromAccNo,appKey);
			break;
		default:
			break;
		}
		
	}

	
	private void repaymentConformDialog(String loanId){
		
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OTPVerificationActivity.this);

		final AlertDialog alertDialog = dialogBuilder.create();
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.repaymentconform, null);
		
		TextView dialogloanID = (TextView)dialogView.findViewById(R.id.tvLoanId);
		
		Button btSubmit = (Button)dialogView.findViewById(R.id.btSubmit);
		
		btSubmit.setOnClickListener(new View.OnClickListener()
	    {
            @Override
            public void onClick(View v)
            {
            	Intent intent = new Intent(OTPVerificationActivity.this,HomePageGridActivity.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		startActivity(intent);
                alertDialog.dismiss();
            } 
        });
		dialogloanID.setText(loanId);
		dialogBuilder.setView(dialogView);
		alertDialog.show();
		
	}
	public class GetRestOtp extends AsyncTask<String, Void, String>
	{

		/**
		 * Each task instance builds its own non-cancelable progress dialog. It is shown before the
		 * request and dismissed when the reply arrives, so the screen stays covered while a
		 * request is pending.
		 */
		private ProgressDialog Dialog = new ProgressDialog(OTPVerificationActivity.this, R.style.CustomDialog);
	
		

		@Override
		protected void onPreExecute() 
		{
			Dialog.setMessage(getString(R.string.processing));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();

		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			
			// Runs off the main thread; params are read by position as url, mac id, account and
			// app key.
			APIRequests apiReq = new APIRequests(OTPVerificationActivity.this);
			
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			
				
				listParams.add(new BasicNameValuePair("mac_id", params[1]));
				listParams.add(new BasicNameValuePair("acc_no", params[2]));
				listParams.add(new BasicNameValuePair("appKey", params[3]));
			

			
			String responseData = apiReq.postRequest(params[0],
					listParams);
			

			return responseData;

		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			Log.e("OTP rrr", "result" + result);
			Dialog.dismiss();
			try 
			{
				
				jsonObject = new JSONObject(result);
			 	
				// Both status and result must be present; a missing key throws JSONException, and
				// the catch shows that exception's message. status is compared with "true"
				// ignoring case.
				status = jsonObject.getString("status");
				responseString = jsonObject.getString("result");
				if (status.equalsIgnoreCase("true")) {
					
					
					// Every flow handles a resend reply the same way: the server's result text is
					// shown whether the request succeeded or not.
					if(type.equals("1"))
					{
						
						Toast.makeText(OTPVerificationActivity.this, responseString,Toast.LENGTH_LONG).show();  
						
						
					}
					else if(type.equals("2"))
					{
						Toast.makeText(OTPVerificationActivity.this, responseString,Toast.LENGTH_LONG).show();  
						
					}
					else if(type.equals("3"))
					{
						Toast.makeText(OTPVerificationActivity.this, responseString,Toast.LENGTH_LONG).show();  
						
					}
				
				
					
					
				}
				else 
				{
					Toast.makeText(OTPVerificationActivity.this,responseString,Toast.LENGTH_LONG).show();
					return;
					}


			} 
			
			catch (JSONException e) 
			{
				e.printStackTrace();
				Toast.makeText(OTPVerificationActivity.this,e.getLocalizedMessage(),Toast.LENGTH_LONG).show();

			}
			
			
		}
		
	}

	
	public class PostOtpVerification extends AsyncTask<String, Void, String>
	{

		private ProgressDialog Dialog = new ProgressDialog(OTPVerificationActivity.this, R.style.CustomDialog);
	
		

		@Override
		protected void onPreExecute() 
		{
			Dialog.setMessage(getString(R.string.processing));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();

		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			
			APIRequests apiReq = new APIRequests(OTPVerificationActivity.this);
			
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair("mac_id", params[1]));
			// type is the field set in onCreate. onClick starts this task only for "1", "2" or
			// "3", so the default branch, which would send just mac_id, is not reached from there.
			switch (type) {
				case "1":
					listParams.add(new BasicNameValuePair("termDepositType", params[2]));
					listParams.add(new BasicNameValuePair("fromAccNo", params[3]));
					listParams.add(new BasicNameValuePair("appKey", params[4]));
					listParams.add(new BasicNameValuePair("otp", params[5]));
					break;
				case "2":
					listParams.add(new BasicNameValuePair("sender_acno", params[2]));
					listParams.add(new BasicNameValuePair("receiverAccNo", params[3]));
					listParams.add(new BasicNameValuePair("otp", params[4]));
					listParams.add(new BasicNameValuePair("appKey", params[5]));
					break;
				case "3":
					listParams.add(new BasicNameValuePair("acc_no", params[2]));
					listParams.add(new BasicNameValuePair("otp", params[3]));
					listParams.add(new BasicNameValuePair("appKey", params[4]));
					break;
				default:
					break;
			}
			
				
			
			String responseData = apiReq.postRequest(params[0],
					listParams);
			

			return responseData;

		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			Dialog.dismiss();
			Log.e("OTPVerification","- "+result);
			try 
			{
				
				// The reply is trimmed before parsing. Invalid JSON or a missing status or result
				// key falls to the outer catch, which shows the raw reply.
				jsonObject = new JSONObject(result.trim());
			 	
				status = jsonObject.getString("status");
				responseString = jsonObject.getString("result");
				if (status.equalsIgnoreCase("true")) {
					
					switch (type) {
						case "1":
							// On success, result is itself a JSON string and is parsed again; term
							// deposit needs acNo, which the confirmation screen receives along
							// with the route "TermDeposit".
							resultObject = new JSONObject(responseString);
							termDepositAccNo = resultObject.getString("acNo");

				   
				   Intent successIntent = new Intent(OTPVerificationActivity.this, Ac_openAlertActivity.class);
					
				   successIntent.putExtra("acNo", termDepositAccNo);
				   successIntent.putExtra("route", "TermDeposit");
				   successIntent.putExtra("termDepositType", termDepositType);
				   
				   startActivity(successIntent);
							break;
						case "2":
							resultObject=new JSONObject(responseString);
							// Loan repayment reports its own outcome in errorCode: only "0" counts
							// as success even when status is true, and helper.respMessage turns
							// any other code into a message. errorCode, transID and ErrMsg must
							// all be present or the outer catch runs.
							String errCode = resultObject.getString("errorCode");
							transID=resultObject.getString("transID");
							String errmsg=resultObject.getString("ErrMsg");
							if(errCode.equalsIgnoreCase("0"))
							{		  
								Toast.makeText(OTPVerificationActivity.this,R.string.fund_successfully_transferred ,Toast.LENGTH_LONG).show();
								String tempUrl = ip + "/passbook/validate/";
								// updateDB starts before the summary screen opens and finishes on
								// its own; tempUrl, mpn, macID and appKey are passed straight
								// through to getTransactionDetails.
								new updateDB().execute(tempUrl,mpn,macID,appKey);
								
								Intent intent = new Intent(OTPVerificationActivity.this,SummaryActivity.class);
								intent.putExtra("TranferId", transID);
								intent.putExtra("senderAccNo",senderAccNo);
								intent.putExtra("reciverAccNo", reciverAccNo);
								intent.putExtra("loanAccNo",loanAccNo);
								intent.putExtra("customAmount",customAmount);
								// NEW_TASK with CLEAR_TASK removes this screen and the rest of the
								// back stack, so pressing back on the summary cannot return here.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);

							}
							
							else
							{
								Toast.makeText(OTPVerificationActivity.this,helper.respMessage(errCode),Toast.LENGTH_LONG).show();
							}
							break;
						case "3":

							Toast.makeText(OTPVerificationActivity.this,responseString,Toast.LENGTH_LONG).show();
							Intent intent = new Intent(OTPVerificationActivity.this,HomePageGridActivity.class);
							// The stored direct-account-opening maturity data is deleted before
							// going home, and CLEAR_TASK leaves home as the only screen.
							db.deleteDrctAccOpengMaturityOptCode();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

							startActivity(intent);
							break;
					} 
					
				}
				else 
				{
					
					try {
						// On failure, result may be a JSON object carrying errorCode, which is
						// mapped to a message, or plain text, which is shown as is.
						JSONObject temp = new JSONObject(responseString);
						String errCode=temp.getString("errorCode");
				 		String errormsg = helper.respMessage(errCode);
						Toast.makeText(OTPVerificationActivity.this,errormsg,Toast.LENGTH_LONG).show();}
				 	catch(JSONException e)
				 	{
				 		Toast.makeText(OTPVerificationActivity.this, responseString, Toast.LENGTH_LONG).show();
				 	}
				 	// Only a failed term deposit clears the stored maturity option data.
				 	if (type.equals("1"))
				 	{
				 		db.deleteDrctAccOpengMaturityOptCode();
				 	}
					return;
					}


			} 
			
			catch (JSONException e) 
			{
				e.printStackTrace();
			
				Toast.makeText(OTPVerificationActivity.this, result,Toast.LENGTH_LONG).show();
				return ;
			}
			
			
		}
		
	}
	
	private class updateDB extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(OTPVerificationActivity.this,R.style.CustomDialog);

		@Override
		protected void onPreExecute() {

			Dialog.setMessage(getString(R.string.processing));

			Dialog.setCancelable(false);

			Dialog.show();

			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			// params arrive as url, mpn, mac id and app key and are handed to
			// getTransactionDetails unchanged.
			JsonParser objjsonparser = new JsonParser(OTPVerificationActivity.this);

			String responseText = objjsonparser.getTransactionDetails(params);

					

			return responseText;

		}

		@Override
		protected void onPostExecute(String result) {

			Log.e("OTPVerification--- ",
					"transID: " + transID);
			DatabaseHelper dbhelper = new DatabaseHelper(OTPVerificationActivity.this);
			// The value from update_db picks the outcome: 1 shows no message, 0 asks the user to
			// contact the administrator, and any other value reports no data.
			int updateResult = dbhelper.update_db(result);
			if (updateResult == 1) {
				SharedPreferences transDetails = getApplicationContext().getSharedPreferences("acno",Context.MODE_PRIVATE);
			} else if (updateResult == 0) {
				Toast.makeText(OTPVerificationActivity.this,"Oops!! Please contact administrator", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(OTPVerificationActivity.this, "Sorry!!  no data",Toast.LENGTH_SHORT).show();
			} 
			
			
			
		}

	}
	

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
           // While helper.LogOut() returns 1, returning false without calling super drops every
           // touch before it reaches any view.
           if(helper.LogOut()==1)
            {
                   return false;
            }
           return super.dispatchTouchEvent(ev);
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this screen first. The home intent then uses CLEAR_TOP with
		// SINGLE_TOP, so an existing home instance in the stack is reused and the screens above it
		// are closed.
		Intent intent = new Intent(this, HomePageGridActivity.class);
		   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		     | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		   startActivity(intent);
	}
	
}
