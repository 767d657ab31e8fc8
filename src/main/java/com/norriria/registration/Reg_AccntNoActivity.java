/*
 * Collects a four-digit account fragment in four boxes, then either posts it to the upgrade
 * endpoint or passes it to Reg_mobNoActivity as the "acPart" extra. Focus moves forward as each
 * box gets one character and back on delete. The "isUpgrade" intent extra read in onCreate picks
 * the path, and the submit button and the Enter key run the same check. On the upgrade path,
 * AsyncReaddata sends the POST off the UI thread. When the status is "true" it stores one key row
 * per entry of the response's "data" array, then shows the success dialog built in onCreate, whose
 * OK button opens Reg_mPinActivity. onCreate must run first because it sets Url, devType, macID,
 * appKey, builder and lIMManager, which later steps read.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reg_AccntNoActivity extends BaseActivity implements View.OnClickListener,
TextWatcher {
	EditText digit1, digit2, digit3, digit4;
	Button btn_accNo_submit, btn_Accno_Cancel;
	/**
	 * acNo holds the joined four-box input sent as acPart, while acno, MobNo, Name, isportal, mid,
	 * enckey, key_data and productName are overwritten from each successful response in
	 * onPostExecute.
	 */
	String acno, MobNo, Name, isportal, acNo, status, key_data, mUUID, productName, devType,
	appKey, ip, Url, macID, enckey, mid;
	private String regUser;
	JSONObject AcNo;
	SharedPreferences sharedPreferences;
	AlertDialog.Builder builder;
	DatabaseHelper db;
	Boolean isUpgrade;
	InputMethodManager lIMManager;
	HelperFunctions helpersfn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent i = getIntent();
		// Defaults to false when the extra is absent, so a plain start takes the registration path
		// to Reg_mobNoActivity rather than the network call.
		isUpgrade = i.getBooleanExtra("isUpgrade", false);
		Log.e("", "is upgrade : " + isUpgrade);
		helpersfn = new HelperFunctions(Reg_AccntNoActivity.this);
		regUser = helpersfn.getCustomerName();
		appKey = getString(R.string.appKey);
        macID = helpersfn.getUUID();
        // The same identifier is posted as macID and stored with every key row inserted after a
        // successful upgrade.
        mUUID = macID;
        ip = getString(R.string.ip);
        // The ip resource is used as is, with the upgrade path appended directly to it.
        Url = ip + "/passbook/upgrade/";
        db = new DatabaseHelper(this);
        sharedPreferences = getSharedPreferences("extras", Context.MODE_PRIVATE);
        // The three first-run flags in the "extras" preferences are set back to true each time
        // this screen is created, and apply writes them without blocking.
        SharedPreferences.Editor editor2 = sharedPreferences.edit();
		editor2.putBoolean("firsttime", true);
		editor2.putBoolean("eula_fst_time", true);
		editor2.putBoolean("permission_first_time", true);
		editor2.apply();
		btn_accNo_submit = (Button)findViewById(R.id.btn_submit);
		btn_accNo_submit.setOnClickListener(this);
		btn_Accno_Cancel=(Button)findViewById(R.id.btn_cancel);
		btn_Accno_Cancel.setOnClickListener(this);
		digit1 = (EditText)findViewById(R.id.edit_mPinReceivedpin);	
		digit1.addTextChangedListener(this);
		digit2 = (EditText)findViewById(R.id.edit_digit2);
		digit2.addTextChangedListener(this);
		digit3 = (EditText)findViewById(R.id.edit_digit3);
		digit3.addTextChangedListener(this);
		digit4 = (EditText)findViewById(R.id.edit_digit4);	
		digit4.addTextChangedListener(this);
		
		digit1.requestFocus();
		lIMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forcing the soft keyboard open lets the user type into digit1 straight away, which has
		// just taken focus.
		lIMManager.toggleSoftInput (InputMethodManager.SHOW_FORCED, 0);
		try {
			WebView myWebView = new WebView(this);
			// devType is chosen by whether the default WebView user agent contains "Mobile", falls
			// back to "Unknown device" after reporting any exception, and is sent as the devType
			// form field.
			if(myWebView.getSettings().getUserAgentString().contains("Mobile")) 
				devType = "Android Phone";
			else
				devType = "Android Tablet";
		} catch(Exception e) {
			ErrorReporting.reportError(e, getClass().getName(),regUser);
			devType = "Unknown device";
		}
		// The dialog is built once here but shown only after a successful upgrade response; being
		// non-cancelable, its OK button is the only way out, opening Reg_mPinActivity and
		// finishing this screen.
		builder = new AlertDialog.Builder(this);
		builder.setMessage("Upgraded Successfully")
		.setCancelable(false)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(
					final DialogInterface dialog,
					final int id) {

				Intent intenttomobNo = new Intent(
						Reg_AccntNoActivity.this,
						Reg_mPinActivity.class);
				startActivity(intenttomobNo);
				finish();
			}

		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_submit:
			// Each box is trimmed before joining, so blanks do not count; boxes "1", "2", "" and
			// "4" give "124", length 3, which fails the check, shows the toast and clears every
			// box.
			acNo = digit1.getText().toString().trim()+digit2.getText().toString().trim()+digit3.getText().toString().trim()+digit4.getText().toString().trim();
			if(acNo.length() == 4){
				// The array order here must match params[0] to params[4] as read in
				// doInBackground.
				if(isUpgrade)
					new AsyncReaddata().execute(new String[] {Url,devType,macID,acNo,appKey});
				else {
					Intent intenttomobNo =new Intent(Reg_AccntNoActivity.this,Reg_mobNoActivity.class);
					intenttomobNo.putExtra("acPart", acNo);
					startActivity(intenttomobNo);
				}
			} else {
				Toast.makeText(this, R.string.please_fill_all_fields, Toast.LENGTH_SHORT).show();
				cleartext();
			}
			break;
		}

	}
	@Override
	public void afterTextChanged(Editable s) {
		// The changed box is found by comparing its Editable's hashCode with that of s; once a box
		// holds exactly one character, the next box is emptied and focused, and digit4 has no
		// branch, so focus stays there.
		if(digit1.getText().hashCode() == s.hashCode() && s.toString().length() == 1){
			// Emptying the next box fires this method again for it with length 0, which matches no
			// branch, so focus does not jump further.
			digit2.setText("");
			digit2.requestFocus();
		}else if(digit2.getText().hashCode() == s.hashCode() && s.toString().length() == 1){
			digit3.setText("");
			digit3.requestFocus();
		}else if(digit3.getText().hashCode() == s.hashCode() && s.toString().length() == 1){
			digit4.setText("");
			digit4.requestFocus();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// On delete, focus moves back one box and the box that had focus is cleared; when digit1
		// has focus no branch applies, but the key is still reported as handled.
		if(keyCode==KeyEvent.KEYCODE_DEL)
		{

			if(digit4.isFocused())
			{
				digit3.requestFocus();
				digit4.setText("");     
			}
			else if(digit3.isFocused())
			{
				digit2.requestFocus();
				digit3.setText("");     

			}

			else if(digit2.isFocused())
			{
				digit1.requestFocus();
				digit2.setText(""); 

			}    

			return true;
		} else if(keyCode == KeyEvent.KEYCODE_ENTER) {
			// Enter repeats the submit-button logic from onClick, then falls through to return
			// false, so the event is not reported as handled.
			acNo = digit1.getText().toString().trim()+digit2.getText().toString().trim()+digit3.getText().toString().trim()+digit4.getText().toString().trim();
			if(acNo.length() == 4){
				if(isUpgrade)
					new AsyncReaddata().execute(new String[] {Url,devType,macID,acNo,appKey});
				else {
					Intent intenttomobNo =new Intent(Reg_AccntNoActivity.this,Reg_mobNoActivity.class);
					intenttomobNo.putExtra("acPart", acNo);
					startActivity(intenttomobNo);
				}
			} else {
				Toast.makeText(this, R.string.please_fill_all_fields, Toast.LENGTH_SHORT).show();
				cleartext();
			}
		}
		// Every key other than delete returns false here.
		return false;

	}
	/**
	 * Clearing does not move focus forward, since afterTextChanged acts only on a length of 1, so
	 * focus ends on digit1 as set below.
	 */
	public void cleartext(){
		digit1.setText("");
		digit2.setText("");
		digit3.setText("");
		digit4.setText("");
		digit1.requestFocus();
		lIMManager.toggleSoftInput (InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Takes the URL, devType, macID, account fragment and app key, and returns either the response
	 * body on HTTP 200 or the status code as text.
	 */
	class AsyncReaddata extends AsyncTask<String, String, String> {
        /**
         * Shown non-cancelable in onPreExecute and dismissed first in onPostExecute, so input is
         * blocked for the whole request.
         */
        private ProgressDialog Dialog = new ProgressDialog(Reg_AccntNoActivity.this,R.style.CustomDialog);
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(Reg_AccntNoActivity.this.getResources().getString(R.string.verifying));
            Dialog.setCancelable(false);
            Dialog.show();


        }

        @Override
        protected String doInBackground(String... params) {
    		HttpClient httpclient = new DefaultHttpClient();
    		HttpPost httppost = new HttpPost(params[0]);
    		// Add your data
    		List<NameValuePair> requestparams = new ArrayList<NameValuePair>();
    		requestparams.add(new BasicNameValuePair("devType", params[1]));
    		requestparams.add(new BasicNameValuePair("macID", params[2]));
    		requestparams.add(new BasicNameValuePair("acPart", params[3]));
    		requestparams.add(new BasicNameValuePair("appKey", params[4]));
    		// Stays 900 if an exception occurs before a status line is read, so onPostExecute then
    		// receives "900".
    		int statuscode = 900;
    		try {
    			httppost.setEntity(new UrlEncodedFormEntity(requestparams));
    			// Execute HTTP Post Request
    			HttpResponse response = httpclient.execute(httppost);
    			StatusLine stausline=response.getStatusLine();
    			statuscode=stausline.getStatusCode();
    			// Any other status, such as 404, is returned as its number in text, which
    			// onPostExecute cannot parse as JSON.
    			if (statuscode == 200) {
    				String responseText = EntityUtils.toString(response.getEntity());
    				return responseText;
    			}
    		} catch (Exception ue){
    			ErrorReporting.reportError(ue, getClass().getName(),regUser);
    			ue.printStackTrace();
    			// Toasts must be shown from the UI thread
    			runOnUiThread(new Runnable() {
    				public void run() {
    					Toast.makeText(Reg_AccntNoActivity.this, R.string.please_contact_administrator, Toast.LENGTH_LONG).show();
    				}
    			});
    		}

    		return Integer.toString(statuscode);

        }

        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                // A non-JSON result such as "404" or "900" throws JSONException here; it is only
                // reported, so no toast or dialog follows from this method.
                JSONObject objJson = new JSONObject(result);
                status = objJson.getString("status");
                // matches requires the whole string to equal "true" exactly, case included; any
                // other value besides "false" leads to the administrator toast.
                if (status.matches("true")) {
                    // The top-level Key, MID and isportal are overwritten inside the loop by each
                    // account's values before insertion, while MobNo and Name from the top level
                    // go into every row; a missing top-level field throws before any row is
                    // inserted.
                    enckey = objJson.getString("Key");
                    mid = objJson.getString("MID");
                    MobNo = objJson.getString("mobno");
                    Name = objJson.getString("name");
                    isportal = objJson.getString("isportal");
                    key_data = objJson.getString("data");
                    // getString returns the text of "data" whether it is a string or an array, and
                    // that text is parsed again here as an array.
                    JSONArray keydata = new JSONArray(key_data);
                    for (int i = 0; i < keydata.length(); i++) {
                        AcNo = keydata.getJSONObject(i);
                        acno = AcNo.getString("AcNo");
                        isportal = AcNo.getString("IsPortal");
                        mid = AcNo.getString("MID");
                        enckey = AcNo.getString("SecKey");
                        productName = AcNo.getString("ProductName");
                        // One row is inserted per array entry; a field missing at entry i throws
                        // after earlier rows are stored, and an empty array inserts nothing but
                        // still reaches the success dialog.
                        db.insertkey(mUUID, enckey, mid, MobNo, Name,
                                isportal, acno, productName);
                    }
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else if (status.matches("false"))
                    Toast.makeText(Reg_AccntNoActivity.this, R.string.sorry_you_are_not_a_registered_customer, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(Reg_AccntNoActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(),regUser);
                e.printStackTrace();
            }


        }
    }
}
