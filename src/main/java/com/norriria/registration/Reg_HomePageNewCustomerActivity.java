/*
 * Hub screen that shows the customer name from the "CustomerName" preferences and routes buttons
 * to about, contact, news, settings, my requests, or RegistrationActivity with isUpgrade true. The
 * deposit, loan and NRI buttons set accType to 1, 3 or 4 and call continueToProfile. That opens
 * Ac_profileActivity at once when DatabaseHelper returns a stored profile; otherwise getProfile
 * fetches the profile, stores it and then opens that screen. The NRI button is visible only when
 * the "impskey" preference IsNRIAccOpen equals "1". Touches are dropped whenever helperFn.LogOut()
 * returns 1.
 */
package com.norriria.registration;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.about.About_home;
import com.norriria.accountopening.Ac_OpenMyRequestsActivity;
import com.norriria.accountopening.Ac_profileActivity;
import com.norriria.contactus.Contact_home;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.news.news_headingsActivity;
import com.norriria.settings.Setngs_HomeActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Reg_HomePageNewCustomerActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mBtnbutton_Deposit, mBtnLoan, mBtnMyRequests,mBtnNRI,mBtnUPgrade;
	private ImageButton mBtnAbout, mBtnNews, mBtnContact,mBtnSettings;
	private TextView txtName;
	private DatabaseHelper db;
	HashMap <String, String> Hprofile;
	private HelperFunctions helper;
	/**
	 * url is built in onCreate from the ip resource plus "/accounts/save-profile/" and is passed
	 * to getProfile by continueToProfile.
	 */
	private String url, appKey, regUser;
	/**
	 * Filled from preferences in onCreate; getProfile's onPostExecute declares locals with the
	 * same names, so the extras it sends carry these preference values, not the names from the
	 * server.
	 */
	String firstName="", lastName="";
	HelperFunctions helperFn;
	/**
	 * Set by the pressed button before continueToProfile; getProfile reads it only when its result
	 * arrives.
	 */
	private int accType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg__home_page_new_customer);
		
		txtName=(TextView)findViewById(R.id.txtname);
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		helper = new HelperFunctions(this);
		url = ip + "/accounts/save-profile/";
		db = new DatabaseHelper(this);
		helperFn = new HelperFunctions(Reg_HomePageNewCustomerActivity.this);
		regUser = helperFn.getCustomerName();
		// IsNRIAccOpen defaults to "0", so a missing preference hides the NRI button.
		SharedPreferences pref1 = getApplicationContext().getSharedPreferences("impskey", 0);
        String IsNRIAccOpen = pref1.getString("IsNRIAccOpen","0");
		Log.e("New account activity", "'"+IsNRIAccOpen);
		SharedPreferences pref = getApplicationContext().getSharedPreferences("CustomerName", 0);
		firstName=pref.getString("firstName", "");
    	lastName=pref.getString("LastName", "");
    	// Missing names give a single space as the displayed text.
    	txtName.setText(firstName+" "+lastName);
		mBtnbutton_Deposit=(Button)findViewById(R.id.button_Deposit);
		mBtnbutton_Deposit.setOnClickListener(this);

		mBtnLoan=(Button)findViewById(R.id.button_loan);
		mBtnLoan.setOnClickListener(this);

		mBtnNRI=(Button)findViewById(R.id.button_NRI);
		mBtnNRI.setOnClickListener(this);
		
		mBtnMyRequests=(Button)findViewById(R.id.button_my_requests);
		mBtnMyRequests.setOnClickListener(this);
		
		mBtnUPgrade=(Button)findViewById(R.id.button_upgrade);
		mBtnUPgrade.setOnClickListener(this);

		mBtnAbout =(ImageButton)findViewById(R.id.btn_about);
		mBtnAbout.setOnClickListener(this);

		mBtnNews =(ImageButton)findViewById(R.id.btn_news);
		mBtnNews.setOnClickListener(this);

		mBtnContact =(ImageButton)findViewById(R.id.btn_contact);
		mBtnContact.setOnClickListener(this);		

		mBtnSettings=(ImageButton)findViewById(R.id.btn_stng);
		mBtnSettings.setOnClickListener(this);
		if(IsNRIAccOpen.equals("1"))
		mBtnNRI.setVisibility(View.VISIBLE);
		else
			mBtnNRI.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_about:
			Intent about=new Intent(Reg_HomePageNewCustomerActivity.this,About_home.class);
			startActivity(about);
			break;
		case R.id.btn_contact:
			Intent contact=new Intent(Reg_HomePageNewCustomerActivity.this,Contact_home.class);
			startActivity(contact);
			break;
		case R.id.btn_news:
			Intent news=new Intent(Reg_HomePageNewCustomerActivity.this,news_headingsActivity.class);
			startActivity(news);
			break;
		case R.id.btn_stng:
			Intent stng=new Intent(Reg_HomePageNewCustomerActivity.this,Setngs_HomeActivity.class);
			startActivity(stng);
			break;
		case R.id.button_Deposit:
			accType = 1;
			continueToProfile();
			break;
		case R.id.button_loan:
			accType = 3;
			continueToProfile();
			break;
		case R.id.button_NRI:
			accType = 4;
			continueToProfile();
			break;
		case R.id.button_my_requests:
			Intent eee=new Intent(Reg_HomePageNewCustomerActivity.this,Ac_OpenMyRequestsActivity.class);
			startActivity(eee);
			break;
		case R.id.button_upgrade:
			Intent coop = new Intent(Reg_HomePageNewCustomerActivity.this, RegistrationActivity.class);
	        coop.putExtra("isUpgrade",true);
	        startActivity(coop);
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without calling super means no view receives the touch while LogOut()
		// returns 1.
		if(helperFn.LogOut() == 1){
			return false;
		}
		else return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Fetches the profile with the stored app key and device UUID, stores it through insertProfile
	 * on success, then routes on the status string.
	 */
	public class getProfile extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(Reg_HomePageNewCustomerActivity.this,R.style.CustomDialog);
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.getting_profile));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(Reg_HomePageNewCustomerActivity.this);
			String responseData = apiReq.APIGetReq(params[0],appKey,helper.getUUID());
			return responseData;
		}
		@Override
		protected void onPostExecute(String result) {
			String Errormsg;
			String status = "failed";
			// A result not starting with "{" or "[" counts as a connection failure; status stays
			// "failed", so after this toast the unknown-error toast is also shown below.
			if(!result.startsWith("{") && !result.startsWith("[")){
				Errormsg = "Could not connect to server.";
				Toast.makeText(Reg_HomePageNewCustomerActivity.this, Errormsg, Toast.LENGTH_SHORT).show();
			}else{
				try {				
					JSONObject jsonobject = new JSONObject(result);
					// status is assigned before the profile fields are read, so if a field such as
					// "city" is missing, the exception skips insertProfile but a "True" status
					// still opens Ac_profileActivity below.
					status = jsonobject.getString("status");
					if(status.equalsIgnoreCase("True")){
						// custProfile is read as text and parsed as a nested object.
						JSONObject jsonProfile = new JSONObject(jsonobject.getString("custProfile"));
						String firstName = jsonProfile.getString("firstName");
						String lastName = jsonProfile.getString("lastName");
						String DOB = jsonProfile.getString("DOB");
						String profession = jsonProfile.getString("profession");
						String monthlyIncome = jsonProfile.getString("monthlyIncome");
						String gender = jsonProfile.getString("gender");
						String city = jsonProfile.getString("city");
						String postalCode = jsonProfile.getString("postalCode");
						db.insertProfile(firstName, lastName, gender, DOB, profession, city, monthlyIncome, postalCode);
					}
				} catch (JSONException e) {
					ErrorReporting.reportError(e, getClass().getName(),regUser);
					e.printStackTrace();
				}
			}
			Dialog.dismiss();
			// "True" and "false" are compared ignoring case, while "403" and "401" must match
			// exactly.
			if(status.equalsIgnoreCase("True")) {
				Intent i = new Intent(Reg_HomePageNewCustomerActivity.this, Ac_profileActivity.class);
				i.putExtra("customerFirstName",firstName);
				i.putExtra("customerLastName",lastName);
				i.putExtra("AccType", accType);
				startActivity(i);
			} else if(status.equalsIgnoreCase("false"))
				Toast.makeText(Reg_HomePageNewCustomerActivity.this, R.string.error_occured_while_updating_profile, Toast.LENGTH_SHORT).show();
			else if(status.matches("403") || status.matches("401")) {
				Toast.makeText(Reg_HomePageNewCustomerActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
				Intent intentTomnpin = new Intent(Reg_HomePageNewCustomerActivity.this,Reg_mPinActivity.class);
				startActivity(intentTomnpin);
				finish();
			} else
				Toast.makeText(Reg_HomePageNewCustomerActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A null profile from the database means none is stored, which triggers the network fetch;
	 * otherwise the fetch is skipped.
	 */
	public void continueToProfile(){
		Hprofile = db.getProfile();
		if(Hprofile != null){
			Intent accntInfo = new Intent(Reg_HomePageNewCustomerActivity.this, Ac_profileActivity.class);
			accntInfo.putExtra("AccType", accType);
			startActivity(accntInfo);
		} else {
			new getProfile().execute(url);
		}
	}
	/**
	 * Back does not leave directly but shows the quit popup, which is non-cancelable, so only its
	 * yes button finishes the activity and no just closes the popup.
	 */
	public void onBackPressed() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_quit_popup);
		dialog.setCancelable(false);
		Button btnyes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btnno = (Button) dialog.findViewById(R.id.btn_no);
		btnyes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
