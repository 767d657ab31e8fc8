/*
 * Screen for adding a payment beneficiary from a merchant ID, a name and an optional reference
 * number, which may arrive pre-filled through intent extras. The details button posts the entered
 * ID to the shop-details endpoint and, on success, fills in the name and the reference caption.
 * The add button validates the form, posts it to the add-beneficiary endpoint and closes the
 * screen on success. Both requests run as AsyncTasks that read their string parameters by
 * position, so each execute call and its index reads must keep the same order. A 401 or 403 status
 * sends the user to Reg_mPinActivity.
 */
package com.norriria.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.RechargeResponse;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BeneficiaryActivity extends BaseActivity implements View.OnClickListener{

	Button btnSubmit,btnCancel, btnGet;
	EditText txtMID,txtName,txtRefID;
	TextView txtvwRefId;
	HelperFunctions helperFn;
	HelperIMPS helperIMPS;
	Context context;
	ConnectionDetector cd;
	String url,urldetails;
	String MID,Name,RefNo,appKey;
	String RefCaption = "";
	
	/**
	 * Shared by both tasks; each onPostExecute overwrites it with the latest parsed reply.
	 */
	JSONObject jsonObject = null;
	private String TAG_Status = "status";
	private String TAG_Message = "data";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beneficiary);

		context = this;

		// With no extras, getExtras returns null and the first read throws, leaving MID, Name and
		// RefNo null and RefCaption at its empty default; when extras exist, a missing key yields
		// null instead.
		try
		{
			MID = this.getIntent().getExtras().getString("MID");
			Name = this.getIntent().getExtras().getString("Name");
			RefNo = this.getIntent().getExtras().getString("RefNo");
			RefCaption = this.getIntent().getExtras().getString("refCaption");
		}
		catch(Exception ex)
		{
			Log.e("", "Exception in getting MID");
		}
		
		cd = new ConnectionDetector(getApplicationContext());
		helperFn = new HelperFunctions(this);
		helperIMPS = new HelperIMPS(BeneficiaryActivity.this);

		appKey = getString(R.string.appKey);
		String ip = getString(R.string.ip);
		url = ip+"/imps/AddBeneficiary/";
		
		urldetails = ip+"/imps/GetShopDetails/";
		
		btnSubmit = (Button) findViewById(R.id.btn_add_beneficiary);
		btnSubmit.setOnClickListener(this);
		
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		btnGet = (Button) findViewById(R.id.btn_getdetails);
		btnGet.setOnClickListener(this);
		
		txtMID = (EditText) findViewById(R.id.txtMID);
		txtName = (EditText) findViewById(R.id.txtName);
		txtRefID = (EditText) findViewById(R.id.txtConNo);
		txtvwRefId = (TextView) findViewById(R.id.txtvwRefId);
		
		// A pre-filled ID is locked against editing and focus moves to the name field, then on to
		// the reference field when a name was also supplied.
		if(MID != null)
		{
			txtMID.setText(MID);
			
			txtMID.setEnabled(false);
			txtName.requestFocus();
		}
		if (Name != null) 
		{
			txtName.setText(Name);
			txtRefID.requestFocus();
		}
		if (RefNo != null) 
		{
			txtRefID.setText(RefNo);
			// Places the cursor after the pre-filled reference.
			txtRefID.setSelection(txtRefID.getText().length());
		}
		
		if(RefCaption != null)
		{
			txtvwRefId.setText(RefCaption);
		}
		
		
		
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btn_add_beneficiary:
				if(Validate())
				{
					String MID = txtMID.getText().toString();
					String Name = txtName.getText().toString();
					String RefID = txtRefID.getText().toString();
					
					AddBeneficiary objLogin = new AddBeneficiary();
					// Argument order is url, ID, name, reference, device ID and key, matching
					// params[0] to params[5] in AddBeneficiary.
					objLogin.execute(url,MID,Name,RefID,helperIMPS.getMacID(),appKey);
				}
				
			break;

			case R.id.btn_cancel:
				finish();
			break;
			case R.id.btn_getdetails:
				// The value is trimmed here, so an ID of only spaces is rejected, and the trimmed
				// value is what gets sent.
				String str = txtMID.getText().toString().trim();
				
				if (str.isEmpty())// If Text Field Is empty
				{
					Toast.makeText(this, R.string.enter_valid_mid, Toast.LENGTH_SHORT).show();
				} 
				
				else if (cd.isConnectingToInternet()) 
				{
					Log.d("mac in if", ""+helperIMPS.getMacID());
					Log.d("mid here", ""+str);
					TransferAmount objLogin = new TransferAmount();
					// Order is url, device ID, key and merchant ID, matching params[0] to
					// params[3] in TransferAmount.
					objLogin.execute(urldetails,helperIMPS.getMacID(),appKey,str);
				}

				else
				{
					Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
					// Without a connection the screen is closed rather than left open.
					finish();
				}
				
			break;	
			
		}
	}
	
	/**
	 * Despite its name, this task fetches shop details for a merchant ID; its progress dialog
	 * cannot be cancelled, so the screen stays blocked until onPostExecute dismisses it.
	 */
	public class TransferAmount extends AsyncTask<String, Void, String> 
	{
		RechargeResponse objRchrgResponse;
		
		private ProgressDialog Dialog = new ProgressDialog(BeneficiaryActivity.this, R.style.CustomDialog);
		
		protected void onPreExecute() 
	    {
			Dialog.setMessage(getResources().getString(R.string.please_wait));
			Dialog.setCancelable(false);
	        Dialog.show();
	        super.onPreExecute();
	    }


		@Override
		protected String doInBackground(String... params) 
		{
			APIRequests apiReq = new APIRequests(context);
		    
		    // add data to post parameters
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	        nameValuePairs.add(new BasicNameValuePair("mac_id", params[1]));
	        nameValuePairs.add(new BasicNameValuePair("appKey", params[2]));
	        nameValuePairs.add(new BasicNameValuePair("id", params[3]));
	        
	        String responseData = apiReq.postRequest(params[0], nameValuePairs);
	        
	        return responseData;
			
	        
		}
		
		@Override
	    protected void onPostExecute(String result)
		{
			
			// The dialog is dismissed first so it closes on every outcome.
			Dialog.dismiss();
			
			// Only responses starting like JSON are parsed; anything else gets the generic failure
			// toast.
			if(result.startsWith("{") || result.startsWith("["))
            {
				try
				{
					Log.d("in post", "");
					
					jsonObject = new JSONObject(result);
					
					String status = jsonObject.getString(TAG_Status);
					
					if(status.equalsIgnoreCase("true"))
					{
						// On success, data holds a nested JSON object encoded as a string, so it
						// is parsed a second time to read ShopName and ReferCaption.
						String msg = jsonObject.getString(TAG_Message);  //Get Shop Details
						
						JSONObject jsonobj = new JSONObject(msg);
						
						String shopName = jsonobj.getString("ShopName");
						String refCaption = jsonobj.getString("ReferCaption");
						
						txtName.setText(shopName);
						txtvwRefId.setText(refCaption);
						
						txtRefID.requestFocus();
						
					}
					else // else service status is false
					{
						try
						{
							// A false status with no data key falls back to the invalid-ID
							// message.
							String msg = jsonObject.getString(TAG_Message); //Show Server Message
							Toast.makeText(BeneficiaryActivity.this, msg, Toast.LENGTH_LONG).show();
						}
						catch(JSONException e)
						{
							Toast.makeText(BeneficiaryActivity.this, R.string.invalid_mid, Toast.LENGTH_LONG).show();
						}
					}
					
			 	} 
				
				catch (JSONException e) 
				{
					// Reached when the body is not valid JSON, lacks status, or a success reply
					// lacks the nested fields.
					String errmsg = getString(R.string.some_thing_went_wrong_please_try_after_some_time);
					
					Toast.makeText(BeneficiaryActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
		 	
            }
			else
				Toast.makeText(BeneficiaryActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// While LogOut reports 1, returning false drops every touch event, so the screen stops
		// reacting to input.
		int Exit = helperFn.LogOut();
		if (Exit == 1) 
		{
			return false;
		} 
		else 
			return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Only ID and name are required and the reference is optional; these checks use the raw,
	 * untrimmed length, so a value of only spaces passes.
	 */
	public boolean Validate()
	{
		if (txtMID.getText().toString().length() == 0)
		{
			Toast.makeText(this, R.string.enter_mid, Toast.LENGTH_SHORT).show();
            return false;
		}
		else if (txtName.getText().toString().length() == 0)
		{
			Toast.makeText(this, R.string.enter_name, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	
	public void Clear()
	{
		txtMID.setText("");
		txtName.setText("");
		txtRefID.setText("");
		
		txtMID.requestFocus();

	}
	
	/**
	 * Posts the form to the add-beneficiary endpoint and reports the server's message.
	 */
	public class AddBeneficiary extends AsyncTask<String, Void, String> 
	{
		RechargeResponse objRchrgResponse;
		
		private ProgressDialog Dialog = new ProgressDialog(BeneficiaryActivity.this, R.style.CustomDialog);
		
		protected void onPreExecute() 
	    {
			Dialog.setMessage(getResources().getString(R.string.please_wait));
			Dialog.setCancelable(false);
	        Dialog.show();
	        super.onPreExecute();
	    }


		@Override
		protected String doInBackground(String... params) 
		{
			APIRequests apiReq = new APIRequests(context);
		    
		    // add data to post parameters
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("BenefitMID", params[1]));
	        nameValuePairs.add(new BasicNameValuePair("BenefitName", params[2]));
	        
	        // An empty reference is left out of the request entirely rather than sent as an empty
	        // value.
	        if(!params[3].isEmpty())
	        	nameValuePairs.add(new BasicNameValuePair("BenefitRefID", params[3]));
	        
	        nameValuePairs.add(new BasicNameValuePair("mac_id", params[4]));
	        nameValuePairs.add(new BasicNameValuePair("appKey", params[5]));
	        
	        String responseData = apiReq.postRequest(params[0], nameValuePairs);
	        
	        return responseData;
	        
		}
		
		@Override
	    protected void onPostExecute(String result)
		{
			
			Dialog.dismiss();
			
			// status and msg start empty, so after a parse failure that is not an auth case they
			// reach the checks below as empty strings and end in the final else.
			String errormsg = "An error occured, Please try again.";
			String msg = "";
			String status = "";
			
			if(result.startsWith("{") || result.startsWith("["))
            {
				try
				{
					jsonObject = new JSONObject(result);
					
					status = jsonObject.getString(TAG_Status);
					
					msg = jsonObject.getString(TAG_Message);
					
			 	} 
				catch (JSONException e) 
				{
					// status keeps its value if only the "data" lookup failed, so an auth status
					// can still be detected here. In that case only the auth toast is shown and
					// handling ends here.
					if( status.matches("403") || status.matches("401") )
						{
							Toast.makeText(BeneficiaryActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
						
							Intent intentTomnpin = new Intent(BeneficiaryActivity.this, Reg_mPinActivity.class);
							startActivity(intentTomnpin);
							finish();
							return;
						}
					
					Toast.makeText(BeneficiaryActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			 
				// Any letter case of "true" counts as success: the server's message is shown and
				// the screen closes.
				if(status.equalsIgnoreCase("true"))
				{
					Toast.makeText(BeneficiaryActivity.this, msg, Toast.LENGTH_LONG).show();
					
					finish();
					
				}
				else
				{
					// matches needs the whole string to fit the pattern, so "401" is caught but "
					// 401" or "4010" is not.
					if( status.matches("403") || status.matches("401") )
					{
						Toast.makeText(BeneficiaryActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
					
						Intent intentTomnpin = new Intent(BeneficiaryActivity.this, Reg_mPinActivity.class);
						startActivity(intentTomnpin);
						finish();
					}
					else
						Toast.makeText(BeneficiaryActivity.this, msg, Toast.LENGTH_LONG).show();
				}
            }
			else
				Toast.makeText(BeneficiaryActivity.this, errormsg, Toast.LENGTH_SHORT).show();
		}
		
	}

}
