/*
 * Collects a bank id, account number and mobile number. When all three are filled, the number has
 * at least 10 characters after trimming and a connection is reported, it shows the registration
 * success dialog, whose OK opens the mPin screen. onCreate prepares that dialog, the connection
 * checker, the register URL, the app key, the device type and the device id. onClick reads the
 * inputs afresh on each submit, and the reset button empties all three fields.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONObject;

/**
 * Screen that collects the customer's bank id, account number and mobile
 * number for registration
 */

public class Reg_mobNoActivity2 extends BaseActivity implements View.OnClickListener {
	
	/**
	 * p1, p2 and p3 are bound to the bank id, account number and mobile number inputs
	 * respectively.
	 */
	EditText p1;
	EditText p2;
	EditText p3;
	
	DatabaseHelper db;
	Button btn_submit, btn_cancel;
	AlertDialog.Builder builder;
	ConnectionDetector cd;
	String mobileno, devType, macID, acPart, bankid;	
	String Url, appKey;
	int i;
	InputMethodManager lIMManager;
	JSONObject AcNo;
	
	String enckey, mid, Name, isportal, acno, productName, key_data, MobNo;
	String status, responseText;
	private String mUUID;
	
	HelperFunctions helpersfn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		db = new DatabaseHelper(this);
		btn_submit = (Button) findViewById(R.id.btnSubmit);
		btn_submit.setOnClickListener(this);
		btn_cancel = (Button) findViewById(R.id.btnReset);
		btn_cancel.setOnClickListener(this);
		p1 = (EditText) findViewById(R.id.Bank_ID);
		p2 = (EditText) findViewById(R.id.AcNo);
		p3 = (EditText) findViewById(R.id.Mobile_Num);
		
		// Forces the soft keyboard open when the screen appears.
		lIMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		lIMManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.registration_successfull_you_will_receive_an_mpin_via_sms)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(
										Reg_mobNoActivity2.this,
										Reg_mPinActivity.class);
								// No intent flags are added, so this screen remains on the back
								// stack beneath the mPin screen.
								startActivity(intent);
							}
						});
		
		cd = new ConnectionDetector(getApplicationContext());

		helpersfn = new HelperFunctions(this);

		String ip = getString(R.string.ip);
		
		Url = ip + "/passbook/register/";
		
		appKey = getResources().getString(R.string.appKey);

		// If the WebView or the id lookup throws, devType and macID stay null and only a toast is
		// shown.
		try {
			WebView w = new WebView(this);
			String s = w.getSettings().getUserAgentString();

			// A user agent containing "Mobile" marks a phone; any other user agent counts as a
			// tablet.
			if (s.contains("Mobile")) {
				devType = "Android Phone";
			} else {
				devType = "Android Tablet";
			}

			macID = helpersfn.getUUID();

		} catch (Exception e) {

			Toast.makeText(this, R.string.oop_internal_error,
					Toast.LENGTH_SHORT).show();
		}
		

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			
			// The inputs are copied untrimmed into fields on every submit, overwriting the values
			// from the previous attempt.
			mobileno = p3.getText().toString();
			acPart = p2.getText().toString();
	        	bankid = p1.getText().toString();
	        	// isEmpty checks untrimmed text, so a field holding only spaces counts as filled;
	        	// only the mobile number is trimmed afterwards.
	        	if(!mobileno.isEmpty() && !acPart.isEmpty() && !bankid.isEmpty())
	        	{
	                // Only a lower bound is applied: "98765" (length 5) is rejected, while
	                // "987654321012" (length 12) passes.
	                if (mobileno.trim().length() < 10) {
	        			Toast.makeText(Reg_mobNoActivity2.this, R.string.please_enter_valid_mobile_number, Toast.LENGTH_LONG)
	        					.show();
	        		} else {
	        			if (cd.isConnectingToInternet()) {
	                    try {
	                    	// Building and showing the dialog sits inside the try, so any
	                    	// exception there becomes a contact-administrator toast instead of a
	                    	// crash.
	                    	AlertDialog alertDialog =	builder.create();// Alert Dialog start here
	        				alertDialog.show();// Alert Dialog show here
	                        
	                    } catch (Exception ex) {

	                        Toast.makeText(this, R.string.please_contact_administrator,
	                                Toast.LENGTH_SHORT).show();
	                    }

		          } 
	                else {
                      Toast.makeText(this,
                    		  R.string.no_internet_connection_please_check_your_connection_settings_and_try_again,
			          Toast.LENGTH_SHORT).show();
	                  // Without a connection the screen closes after the toast rather than staying
	                  // open for a retry.
	                  finish();
	                  }
		    
	        }
			
	        	}
			
		else {
            Toast.makeText(Reg_mobNoActivity2.this, R.string.please_fill_all_fields, Toast.LENGTH_LONG)
					.show();
		}
			
			break;
			
		// Reset empties all three inputs; as the last case, it needs no break.
		case R.id.btnReset:
			
			p3.setText("");
			p2.setText("");
			p1.setText("");
		}		
	}
}
