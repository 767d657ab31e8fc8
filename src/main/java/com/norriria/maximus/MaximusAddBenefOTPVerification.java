/*
 * Lets the user confirm a new beneficiary by OTP, or ask for the OTP again, by posting form fields
 * to the server's imps endpoints. onCreate reads the intent extras and builds the base URL.
 * onClick checks the input and the connection, and for a resend also the elapsed time, then starts
 * an OTPVerification task. The resendORotp field set by onClick tells the task which request to
 * build and how to handle the reply. parseJsonResponse turns the reply's status into success or
 * into a message in errormsg. A confirmed beneficiary sends the user back to MaximusActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies or resends the OTP for a new beneficiary. NEFTKey decides which extras are read and
 * which fields are posted: "1" or "2" uses AcNo (always, as its caller passes AcNo); any other
 * value uses senderid and otpRefNo.
 */
public class MaximusAddBenefOTPVerification extends BaseActivity implements View.OnClickListener {

	Button btnOTPSubmit,btnOTPResend;
	String appKey,url;
	String receiverID,otpRefNo;
	ConnectionDetector cd;
	SimpleDateFormat dateformat;
	HelperFunctions helpersfn;
	/**
	 * 0 before any click, 1 for resend, 2 for submit. onClick sets it before starting the task,
	 * and doInBackground and onPostExecute read it when they run.
	 */
	int resendORotp=0;
	String status,errorcode,errormsg;
	EditText txtOTP;
	JSONObject jsonObject=null;
	Date d1 = null;
	Date d2 = null;
	HelperIMPS helperIMPS;
	Calendar c;
	String timeEnd, timeStart;
	Context context;
	private String mode;
	private String regUser;
	private int BenefType;
	private String benef_type;
	private String TAG_Status="status",TAG_macID="mac_id",TAG_AppKey="appKey",
			TAG_OTP="otp",TAG_SndrID="senderid",TAG_Message="message",TAG_AcNO="Acno",TAG_ReceiverID="receiverid",TAG_OtpRefNo="otpRefNo";
	String AcNo;
	String senderID="1",NEFTKey="1";
	private Boolean IsIMPS=false;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neftotpverifcn_add_benef);
		context=this;
		btnOTPSubmit=(Button)findViewById(R.id.btn_otpSubmit);
		btnOTPSubmit.setOnClickListener(this);
		mode = getIntent().getStringExtra("mode");
		btnOTPResend=(Button)findViewById(R.id.btn_otprsnd);
		btnOTPResend.setOnClickListener(this);
		txtOTP=(EditText)findViewById(R.id.txtOTP);
		senderID = "1";

		SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("impskey", 0);
		String NEFT = 	mPrefs.getString("neftkey", "0");
		// The only caller (MaximusAddBeneficiaryByIFSCActivity) passes AcNo, so the AcNo branch
		// is taken whatever the stored NEFT key.
		NEFTKey="1";

		helperIMPS=new HelperIMPS(this);

		helpersfn=new HelperFunctions(this);
		regUser = helpersfn.getCustomerName();
		cd=new ConnectionDetector(getApplicationContext());

		dateformat=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		c = Calendar.getInstance();
		// Start time for the resend wait. It is taken only here and never reset, so every resend
		// is measured from when this screen opened.
		timeStart = dateformat.format(c.getTime());

		//intent data
		receiverID=getIntent().getExtras().getString("receiverID");
		BenefType=getIntent().getIntExtra("benef_type",0);
		Log.e("receiverID",receiverID+"wwew");
		if(NEFTKey.equals("1") || NEFTKey.equals("2")) {
			AcNo = getIntent().getExtras().getString("AcNo");
		}
		else {
			senderID = getIntent().getExtras().getString(TAG_SndrID);
			otpRefNo = getIntent().getExtras().getString("otpRefNo");
		}



		//helper data
		String ip=getString(R.string.ip);
		appKey=getString(R.string.appKey);

		// Base for both endpoints; onClick appends "resendOtpBeneficiary/" or "approveReceiver/".
		url=ip+"/imps/";

		// benef_type 1 posts "inter". Any other value posts "intra", including the default 0 when
		// the extra is absent. Both the word and the number go into each request.
		if(BenefType==1){
			benef_type="inter";
		}
		else{
			benef_type="intra";
		}
		IsIMPS=getIntent().getBooleanExtra("isIMPS",false);

	}

	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_otprsnd:
				resendORotp = 1;
				c = Calendar.getInstance();
				timeEnd = dateformat.format(c.getTime());

				try {
					// Both times go through the same seconds-precision format, so milliseconds are
					// dropped before the difference is taken.
					d1 = dateformat.parse(timeStart);
					d2 = dateformat.parse(timeEnd);

				} catch (ParseException e1) {
					ErrorReporting.reportError(e1, this.getClass().getName(), regUser);
					e1.printStackTrace();
				}
				long diff = d2.getTime() - d1.getTime();

				// Whole minutes, kept modulo 60. For example, 90,000 ms gives 1 and the resend
				// goes ahead, while 45,000 ms gives 0 and the toast asks the user to wait.
				long diffMinutes = diff / (60 * 1000) % 60;
				if (diffMinutes <= 0) {
					Toast.makeText(this, getString(R.string.please_try_after_one_minute), Toast.LENGTH_SHORT).show();
				} else {
					if (cd.isConnectingToInternet() == true) {
						if(NEFTKey.equals("1") || NEFTKey.equals("2")) {
							// The task reads params by position: 0 URL, 1 mode, 2 MAC ID, 3 app
							// key, 4 AcNo, 5 receiver ID. The order here must match
							// doInBackground.
							new OTPVerification().execute(url + "resendOtpBeneficiary/", mode, helperIMPS.getMacID(), appKey, AcNo,receiverID);
						}
						else {
							new OTPVerification().execute(url + "resendOtpBeneficiary/", mode, helperIMPS.getMacID(),
									appKey, senderID, receiverID);
						}
					}
					else{
						Toast.makeText(this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.btn_otpSubmit:
				resendORotp=2;
				String OTP=txtOTP.getText().toString();
				if(OTP.trim().isEmpty()){
					Toast.makeText(this, R.string.otp_should_not_empty, Toast.LENGTH_SHORT).show();
				}else if(cd.isConnectingToInternet()==true){
					if(NEFTKey.equals("1") || NEFTKey.equals("2")) {
						// For a submit, params[4] is the typed OTP and params[5] is senderID,
						// which onCreate sets to "1".
						new OTPVerification().execute(url + "approveReceiver/", mode, helperIMPS.getMacID(), appKey, OTP, senderID);
					}
					else {
						new OTPVerification().execute(url + "approveReceiver/", mode, helperIMPS.getMacID(),
								appKey, OTP, senderID, receiverID, otpRefNo);
					}
				}
				else{
					Toast.makeText(this, getString(R.string.please_check_your_connection_and_try_again), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;

		}
	}

	public class OTPVerification extends AsyncTask<String, Void, String>{
		/**
		 * The dialog can't be cancelled. It is shown in onPreExecute and dismissed first thing in
		 * onPostExecute, so it closes whatever the reply.
		 */
		private ProgressDialog Dialog = new ProgressDialog(MaximusAddBenefOTPVerification.this,R.style.CustomDialog);

		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.verifying_otp));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			APIRequests apiReq= new APIRequests(context);

			// Stays "false" when resendORotp is neither 1 nor 2. onPostExecute then hands it to
			// respMessage, since it starts with neither a brace nor a bracket.
			String jsonStr="false";
			if(resendORotp==1){
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				// mode_type is taken from the field mode; params[1] is never read.
				listParams.add(new BasicNameValuePair("mode_type", mode));
				listParams.add(new BasicNameValuePair(TAG_macID, params[2]));
				listParams.add(new BasicNameValuePair(TAG_AppKey, params[3]));
				if(NEFTKey.equals("1") || NEFTKey.equals("2")) {
					listParams.add(new BasicNameValuePair(TAG_AcNO, params[4]));
					listParams.add(new BasicNameValuePair(TAG_ReceiverID, params[5]));
				}else {
					listParams.add(new BasicNameValuePair(TAG_SndrID, params[4]));
					listParams.add(new BasicNameValuePair(TAG_ReceiverID, params[5]));
				}
				listParams.add(new BasicNameValuePair("benef_type",benef_type));
				listParams.add(new BasicNameValuePair("beneficiary_type",String.valueOf(BenefType)));

				jsonStr = apiReq.postRequest(params[0], listParams);
				// Preset so that a reply whose status is not recognised still shows a message
				// matching the request. parseJsonResponse overwrites it on status "false" or on a
				// JSON error.
				errormsg="Resend OTP failed";

			}
			else if(resendORotp==2){
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				listParams.add(new BasicNameValuePair("mode_type",mode));
				listParams.add(new BasicNameValuePair("mac_id",params[2]));
				listParams.add(new BasicNameValuePair("appKey",params[3]));
				listParams.add(new BasicNameValuePair(TAG_OTP,params[4]));
				listParams.add(new BasicNameValuePair(TAG_SndrID,params[5]));
				// The receiver ID and OTP reference number are added only when NEFTKey is "0". On
				// the "1" and "2" paths the posted fields are the OTP, the sender ID and the
				// beneficiary account number.
				if(NEFTKey.equals("0")) {
					listParams.add(new BasicNameValuePair(TAG_ReceiverID, params[6]));
					listParams.add(new BasicNameValuePair(TAG_OtpRefNo, params[7]));
				}
				listParams.add(new BasicNameValuePair("benef_type",benef_type));
				listParams.add(new BasicNameValuePair("beneficiary_type",String.valueOf(BenefType)));
				listParams.add(new BasicNameValuePair("beneficiary_acno",AcNo));
				jsonStr=apiReq.postRequest(params[0], listParams);
				errormsg="OTP verification failed";

			}
			return jsonStr;
		}

		protected void onPostExecute(String str) {
			Dialog.dismiss();
			Log.d("otp send or resend",str);

			// Only a reply starting with "{" or "[" is parsed. A reply starting with "[" is not a
			// JSON object, so parsing throws and the exception's message is shown. Any other text
			// goes to respMessage for the toast.
			if(str.startsWith("{") || str.startsWith("[")) {

				boolean flag = parseJsonResponse(str);
				if(flag){
					if(resendORotp==2){
						Toast.makeText(MaximusAddBenefOTPVerification.this, getString(R.string.benef_added_succesfully), Toast.LENGTH_SHORT).show();
						// Returns to MaximusActivity with the same mode and isIMPS, and finish()
						// removes this screen.
						Intent intentToImps = new Intent(MaximusAddBenefOTPVerification.this, MaximusActivity.class);
						intentToImps.putExtra("mode", mode);
						intentToImps.putExtra("isIMPS", IsIMPS);
						intentToImps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intentToImps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentToImps);
						finish();
					}
					else if(resendORotp==1){
						// After a successful resend the button is hidden, so only one resend is
						// possible per visit to this screen.
						btnOTPResend.setVisibility(View.GONE);
					}
				}
				else{
					Toast.makeText(MaximusAddBenefOTPVerification.this, errormsg, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				errormsg = helpersfn.respMessage(str);
				Toast.makeText(MaximusAddBenefOTPVerification.this, errormsg, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Returns true only when the trimmed status equals "true", ignoring case. For "false" it
	 * copies the reply's message into errormsg. For "403" or "401" it shows a toast, opens
	 * Reg_mPinActivity and finishes. Any other status leaves errormsg as the task set it. Every
	 * case except "true" returns false.
	 */
	public boolean parseJsonResponse(String str){

		boolean flag=false;
		try {

			jsonObject = new JSONObject(str);
			status= jsonObject.getString(TAG_Status);
			if(status.trim().equalsIgnoreCase("true"))
			{

				flag=true;
			}
			else if(status.trim().equalsIgnoreCase("false"))
			{

				errormsg=jsonObject.getString(TAG_Message);

			}else if(status.matches("403") || status.matches("401")){
				Toast.makeText(this, getString(R.string.token_authentication_failed),Toast.LENGTH_SHORT).show();
				Intent intentTomnpin = new Intent(this,Reg_mPinActivity.class);
				startActivity(intentTomnpin);
				finish();
			}

		} catch (JSONException e) {


			// A missing status or message key lands here, as does a reply that is not an object.
			// The exception's message becomes the text onPostExecute shows.
			errormsg=e.getMessage();
			ErrorReporting.reportError(e, this.getClass().getName(), regUser);
			e.printStackTrace();
		}
		return flag;


	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When LogOut() returns 1, the touch is not passed to super, so no view on this screen
		// receives it.
		if(helpersfn.LogOut()==1){
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}



}
