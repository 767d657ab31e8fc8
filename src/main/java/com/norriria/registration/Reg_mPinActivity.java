/*
 * Unlocks the app with a four-digit PIN typed on an on-screen keypad, or with a fingerprint that
 * replays the PIN stored in the local database. Digits build up in mPin while focus steps across
 * four boxes. On the fourth digit, if the device is online, the PIN is Base64-encoded and sent
 * with macID and appKey through VerifyPin; if offline, it is compared with the stored PIN.
 * VerifyPin's onPostExecute parses the JSON reply, saves feature flags and customer data into
 * several SharedPreferences files, and then chooses the next screen by customer type and by the
 * code that update_db returns. onCreate also offers an update popup when the launching intent
 * carries a higher version code, and starts a bank-details download service when the local
 * category table is empty.
 */
package com.norriria.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.FingerAuth;
import com.norriria.helpers.FingerAuthDialog;
import com.norriria.helpers.Global_variables;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.services.DownloadBankDetails;
import com.norriria.settings.Setng_ChangemPinActivity;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Reg_mPinActivity extends BaseActivity implements OnClickListener{

	// EditText
	EditText mPin1, mPin2, mPin3, mPin4;

	// ImageView
	ImageView imgFinger;

	// Button
	Button num0, num1, num2, num3, num4, num5, num6, num7, num8, num9,
			btnDelete;

	// TextView
	TextView forgot_pin;

	/**
	 * Digits entered so far, in tap order. A fingerprint success overwrites it with the stored
	 * PIN, and cleartext and deletePin reset or shorten it. Its length is checked when the fourth
	 * box receives a digit.
	 */
	String mPin = "";
	/**
	 * Base64 of mPin's UTF-8 bytes, sent as the second VerifyPin parameter. With Base64.DEFAULT
	 * the output ends in a newline, so "1234" becomes "MTIzNA==" followed by a line break.
	 */
	String mpn = "";

	LinearLayout keypad;

	HashMap<String, String> hashmapSnglTrnscn, hashmapAccnt;

	SharedPreferenceManager sharedPreferenceManager;

	// Object
	HelperFunctions helper;
	DatabaseHelper db, dbhelper;

	// Variable
	String Url, appKey;
	Context context;
	ConnectionDetector cd;
	Global_variables objGlblvar;

	// Shared preferences
	private SharedPreferences sh;

	/** TAGs */
	private static String TAG_VersionCode = "vCode";

	/** VerifyPin JSON Node names */
	private static String TAG_IMPScode = "IMPS_key";
	private static String TAG_NEFTcode = "NEFT_key";
	private static String TAG_IsAcopenActive = "IsAcopenActive";
	private static String TAG_IsNRIAccOpen = "IsNRIAccOpen";
	private static String TAG_IsComplaintActive = "IsFeedbackActive";
	private static String TAG_IsChequeBookActive = "IsCBRequestActive";
	private static String TAG_IsLocatorActive = "IsLocatorActive";
	private static String TAG_IsCopaisaActive = "IsCopaisaActive";
	private static String TAG_IsCumulativeDepositActive = "IsCumulativeDeposit";
	private static String TAG_IsDemandProcessingActive = "IsDemandProcessing";
	private static String TAG_IsRecurringDepositActive = "IsRecurringDeposit";
	private static String TAG_IsFixedDepositActive = "IsFixedDeposit";
	private static String TAG_IsLoanRepaymentActive = "IsLoanRepaymentActive";
	private static String TAG_IsChittyPaymentActive = "IsChittyPaymentActive";
	private static String TAG_IsRdPaymentActive = "IsRdPaymentActive";
	private static String TAG_IsAtmBlockingActive = "IsAtmBlockingActive";
	private static String TAG_IsDeviceDeactivationActive = "IsDeactivateDeviceActive";
	private static String TAG_IsBBPSActive = "IsBBPSActive";


	/**
	 * Filled from the verify reply in onPostExecute and then written to the "impskey" preferences
	 * by shrdPrefImps; each value is kept as the string the server sent.
	 */
	String IsAcopenActive, IMPS_key, NEFT_Key, IsNRIAccOpen,
			IsLocatorActive, IsCopaisaActive, IsCumulativeDepositActive,
			IsDemandProcessingActive, IsRecurringDepositActive,
			IsFixedDepositActive, IsLoanRepaymentActive, IsChittyPaymentActive,
			IsRdPaymentActive, IsAtmBlockingActive, IsDeactivateDeviceActive,IsBBPSActive;
	/**
	 * Taken from the reply's "isportal" key and forwarded as an intent extra to the next screen.
	 */
	String isportal;
	/**
	 * Stays null until a reply with "is_customer" parses; routing treats null like true.
	 */
	Boolean isCustomer;
	String macID;

	
	String firebasekey="";
	/**
	 * These two start at "1" and keep that value unless a parsed reply replaces them.
	 */
	String IsComplaintActive = "1";
	String IsChequeBookActive="1";

	/**
	 * Installed and advertised version codes. onCreate shows the update popup only when the
	 * advertised code is strictly greater.
	 */
	int mCurrent_Vcode = 0;
	int mNew_Vcode = 0;
	Global_variables mApp;

	View v;
	private String languageToLoad;

	// special touch listener for edit text box
	OnTouchListener otl = new OnTouchListener() {

		// Returning true consumes every touch on the PIN boxes. Because of this, focus moves only
		// through pinVerification, deletePin and cleartext, and those methods depend on focus to
		// know the current digit position.
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Makes Key pad not to popup
			return true;
		}
	};
	/**
	 * Customer name passed to every ErrorReporting call in this class.
	 */
	private String regUser;
	/**
	 * Set by showFingerPrintDialog from the first account's key record and shown in the
	 * fingerprint dialog; it stays empty if getKey returns null.
	 */
	private String accountHolderName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferenceManager = SharedPreferenceManager.getInstance(this);

		setContentView(R.layout.activity_mpin);

		context = Reg_mPinActivity.this;
		db = new DatabaseHelper(this);
		dbhelper = new DatabaseHelper(this);
		hashmapSnglTrnscn = new HashMap<String, String>();
		hashmapAccnt = new HashMap<String, String>();
		helper = new HelperFunctions(this);
		regUser = helper.getCustomerName();
		Log.e("regUser", "regUser"+regUser);
		// The validate endpoint is the ip string resource followed by "/passbook/validate/", and
		// every VerifyPin call posts to it.
		String ip = Reg_mPinActivity.this.getString(R.string.ip);
		appKey = getString(R.string.appKey);
		Url = ip + "/passbook/" + "validate" + "/";



		// Version code check line start
		try {
			// Missing extras (getExtras returning null) or a non-numeric "vCode" throw here. The
			// catch then sets both codes to 1, so no popup appears. If "vCode" is "12" and the
			// installed code is 10, the popup is shown.
			mCurrent_Vcode = helper.getVersion();
			Bundle bundleVersiondCode = getIntent().getExtras();
			mNew_Vcode = Integer.parseInt(bundleVersiondCode
					.getString(TAG_VersionCode));

		} catch (Exception ex) {
			mCurrent_Vcode = 1;
			mNew_Vcode = 1;
			ErrorReporting.reportError(ex,getClass().getName(),regUser);
		}

		// Show popup if new version is there in playstore
		if (mNew_Vcode > mCurrent_Vcode)
			showDialog();
		// Version code check line end

		// FingerPrint
		imgFinger = (ImageView) findViewById(R.id.ivFinger);
		imgFinger.setOnClickListener(this);
		// The prompt opens automatically only when the "Bio" preference showFingerPrint, trimmed,
		// equals "3" and the device reports fingerprint support. Otherwise the icon keeps the
		// visibility set in the layout.
		if(TextUtils.equals(Reg_mPinActivity.this.getSharedPreferences("Bio", MODE_PRIVATE).getString("showFingerPrint", "0").trim(),"3") && FingerAuth.hasFingerprintSupport(Reg_mPinActivity.this)) {
			showFingerPrintDialog();
			imgFinger.setVisibility(View.VISIBLE);
		}

		mPin1 = (EditText) findViewById(R.id.mpin1);
		mPin1.setOnTouchListener(this.otl);
		mPin2 = (EditText) findViewById(R.id.mpin2);
		mPin2.setOnTouchListener(this.otl);
		mPin3 = (EditText) findViewById(R.id.mpin3);
		mPin3.setOnTouchListener(this.otl);
		mPin4 = (EditText) findViewById(R.id.mpin4);
		mPin4.setOnTouchListener(this.otl);

		// Box one must hold focus first, because pinVerification finds the digit position from
		// whichever box is focused.
		mPin1.requestFocus();
		num0 = (Button) findViewById(R.id.button0);
		num0.setOnClickListener(this);
		num1 = (Button) findViewById(R.id.button1);
		num1.setOnClickListener(this);
		num2 = (Button) findViewById(R.id.button2);
		num2.setOnClickListener(this);
		num3 = (Button) findViewById(R.id.button3);
		num3.setOnClickListener(this);
		num4 = (Button) findViewById(R.id.button4);
		num4.setOnClickListener(this);
		num5 = (Button) findViewById(R.id.button5);
		num5.setOnClickListener(this);
		num6 = (Button) findViewById(R.id.button6);
		num6.setOnClickListener(this);
		num7 = (Button) findViewById(R.id.button7);
		num7.setOnClickListener(this);
		num8 = (Button) findViewById(R.id.button8);
		num8.setOnClickListener(this);
		num9 = (Button) findViewById(R.id.button9);
		num9.setOnClickListener(this);
		forgot_pin = (TextView) findViewById(R.id.forgot_pin);
		forgot_pin.setOnClickListener(this);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);

		keypad = (LinearLayout) findViewById(R.id.numkeypad);

		
		// This cast requires the application class declared for the app to be Global_variables.
		objGlblvar = (Global_variables) getApplicationContext();

		cd = new ConnectionDetector(getApplicationContext());
		// The download service starts only when online and checkCatgory reports zero or fewer
		// rows. A failure is reported and shown as a toast, and the PIN screen stays usable.
		if (cd.isConnectingToInternet())
		{
			try
			{
			if (dbhelper.checkCatgory() <= 0) {
				Intent intent = new Intent(Reg_mPinActivity.this,
						DownloadBankDetails.class);
				startService(intent);
			}
			}
			catch (Exception e) {
				ErrorReporting.reportError(e, getClass().getName(), regUser);
				Toast.makeText(Reg_mPinActivity.this,
						Reg_mPinActivity.this.getResources().getString(R.string.please_contact_administrator), Toast.LENGTH_LONG).show();
			}

		}
		// The device identifier is sent as the third VerifyPin parameter and later stored by
		// insertDetails.
		macID = helper.getUUID();
		Log.e("MacID in mpin page ", macID);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mpin, menu);
		return true;
	}

	/**
	 * Each digit button appends its own digit through pinVerification. Delete steps back one box,
	 * the forgot link opens recovery, and the fingerprint icon reopens the prompt.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.ivFinger:
				showFingerPrintDialog();
				break;
			case R.id.button1:
				pinVerification("1");
				break;
			case R.id.button2:
				pinVerification("2");
				break;
			case R.id.button3:
				pinVerification("3");
				break;
			case R.id.button4:
				pinVerification("4");
				break;
			case R.id.button5:
				pinVerification("5");
				break;
			case R.id.button6:
				pinVerification("6");
				break;
			case R.id.button7:
				pinVerification("7");
				break;
			case R.id.button8:
				pinVerification("8");
				break;
			case R.id.button9:
				pinVerification("9");
				break;
			case R.id.button0:
				pinVerification("0");
				break;
			case R.id.btnDelete:
				deletePin();
				break;
			case R.id.forgot_pin:
				forgotpin();
				break;
		}
	}

	/**
	 * Animates the icon, looks up the holder name to show, then opens a prompt whose success path
	 * sends the stored PIN through the same VerifyPin call that the keypad uses.
	 */
	private  void showFingerPrintDialog(){
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.alpha);
		imgFinger.startAnimation(anim);

		// get(0) expects getAll_acntDetails to return at least one account row. Its "acno" is the
		// key for the name lookup.
		HashMap<String,String> accdetails = db.getAll_acntDetails().get(0);
		if(accdetails!=null)
		{
			String accNum = accdetails.get("acno");
			HashMap<String, String> Hdet = db.getKey(accNum);
			if (Hdet != null) {
				String Name = Hdet.get("name");
				accountHolderName = Name;
				Log.e("Homepage", "Account holder name - " + accountHolderName);
			}
			else
			{
				Log.e("Home page","Name else part");
			}
		}     
		// The prompt cannot be cancelled and allows three failed reads. onFailure does nothing and
		// onError shows a toast, so only onSuccess continues to verification.
		new FingerAuthDialog(Reg_mPinActivity.this, accountHolderName)
		.setTitle("")
		.setCancelable(false)
				.setMaxFailedCount(3)
				.setOnFingerAuthListener(new FingerAuth.OnFingerAuthListener() {
					@Override
					public void onSuccess() {
						// mPin is replaced with the stored PIN so that sessionPin and
						// insertDetails in onPostExecute save the same value that was verified.
						mPin = dbhelper.getmPin();
						byte[] data = null;
						try {
							data = mPin.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						mpn = Base64.encodeToString(data, Base64.DEFAULT);
						helper.setActiveTime();
						if (firebasekey==null){
							Log.e("Finger print","Url- "+Url+" macID-"+macID);
							new VerifyPin().execute(Url, mpn, macID, appKey);
						}
						else{
							Log.e("Finger print ","Url- "+Url+" macID-"+macID);
							new VerifyPin().execute(Url, mpn, macID, appKey, firebasekey);
						}
					}

					@Override
					public void onFailure() {

					}

					@Override
					public void onError() {
						Toast.makeText(Reg_mPinActivity.this,"Invalid finger print",Toast.LENGTH_SHORT).show();
					}
				})
				.show();
	}

	/**
	 * Saves the helper-encoded PIN under key "mPin" in the "mPin" preferences file; apply writes
	 * it asynchronously. onPostExecute calls this first, for every reply.
	 */
	public void sessionPin(String mPin) {
		SharedPreferences sPreference = getApplicationContext()
				.getSharedPreferences("mPin", 0);
		SharedPreferences.Editor editor = sPreference.edit();
		editor.putString("mPin", dbhelper.encode(mPin));
		editor.apply();
		return;
	}

	/**
	 * Opens PIN recovery without finishing this screen, so Back returns to the keypad.
	 */
	public void forgotpin() {
		Intent intentToforgotpage = new Intent(Reg_mPinActivity.this,
				ForgotmPinActivity.class);
		startActivity(intentToforgotpage);

	}

	/**
	 * Writes all feature flags and the IMPS and NEFT keys into the "impskey" file in one apply.
	 * Some stored keys differ from the JSON names: the reply's IsFeedbackActive is saved as
	 * IsComplaintActive, and IsCBRequestActive is saved as IsChequeBookActive.
	 */
	public void shrdPrefImps(String IMPS_key, String NEFT_key,
			String IsAcopenActive, String IsComplaintActive,
		 	String IsChequeBookActive, String IsNRIAccOpen,
							 String IsLocatorActive, String IsCopaisaActive,
							 String IsDemandProcessingActive,String IsFixedDepositActive,
							 String IsRecurringDepositActive,String IsCumulativeDepositActive,
							 String IsLoanRepaymentActive, String IsChittyPaymentActive,
							 String IsRdPaymentActive, String IsAtmBlockingActive,
							 String IsDeactivateDeviceActive, String IsBBPSActive) {
		SharedPreferences spreferenceImps = getApplicationContext()
				.getSharedPreferences("impskey", 0);
		SharedPreferences.Editor editor = spreferenceImps.edit();
		editor.putString("impskey", IMPS_key);
		editor.putString("neftkey", NEFT_key);
		editor.putString("IsAcopenActive", IsAcopenActive);
		editor.putString("IsComplaintActive", IsComplaintActive);
		editor.putString("IsChequeBookActive", IsChequeBookActive);
		editor.putString("IsNRIAccOpen", IsNRIAccOpen);
		editor.putString("IsLocatorActive", IsLocatorActive);
		editor.putString("IsCopaisaActive", IsCopaisaActive);
		editor.putString("IsDemandProcessingActive",IsDemandProcessingActive);
		editor.putString("IsFixedDepositActive",IsFixedDepositActive);
		editor.putString("IsRecurringDepositActive",IsRecurringDepositActive);
		editor.putString("IsCumulativeDepositActive",IsCumulativeDepositActive);
		editor.putString("IsLoanRepaymentActive",IsLoanRepaymentActive);
		editor.putString("IsChittyPaymentActive", IsChittyPaymentActive);
		editor.putString("IsRdPaymentActive", IsRdPaymentActive);
		editor.putString("IsRdPaymentActive", IsRdPaymentActive);
		editor.putString("IsAtmBlockingActive", IsAtmBlockingActive);
		editor.putString("IsDeactivateDeviceActive",IsDeactivateDeviceActive);
		editor.putString("IsBBPSActive",IsBBPSActive);
		editor.apply();
		return;
	}
	/**
	 * Writes only the NRI flag. onPostExecute calls it for non-customers before the full write.
	 */
	public void shrdPrefImps(String IsNRIAccOpen) {
		SharedPreferences spreferenceImps = getApplicationContext()
				.getSharedPreferences("impskey", 0);
		SharedPreferences.Editor editor = spreferenceImps.edit();
		editor.putString("IsNRIAccOpen", IsNRIAccOpen);
		editor.apply();
		return;
	}
	/**
	 * Stored in its own "IsCustomer" file so that other screens can read the customer type.
	 */
	public void shrdPrefIsCustomer(Boolean isCustomer) {
		SharedPreferences spreferenceImps = getApplicationContext()
				.getSharedPreferences("IsCustomer", 0);
		SharedPreferences.Editor editor = spreferenceImps.edit();
		editor.putBoolean("isCustomer", isCustomer);
		editor.apply();
	}
	public void shrdPrefCustomerName(String firstName,String LastName) {
		SharedPreferences spreferenceImps = getApplicationContext()
				.getSharedPreferences("CustomerName", 0);
		SharedPreferences.Editor editor = spreferenceImps.edit();
		editor.putString("firstName", firstName);
		editor.putString("LastName", LastName);
		editor.apply();
	}
	/**
	 * Saves product details in the "PCADetails" file. When the product is not active, every field
	 * except the flag is an empty string.
	 */
	public void shrdPrefSetPCAdetails(String isPCAActive, String PCAProductName, String PCAAccStatus, String PCAAccNo,String PCAProductNameRegional) {
		SharedPreferences spreferenceImps = getApplicationContext().getSharedPreferences("PCADetails", 0);
		Log.e("data from response", isPCAActive + PCAProductName + PCAAccNo + PCAAccNo + PCAAccStatus + PCAProductNameRegional + "fkgfkghf");
		SharedPreferences.Editor editor = spreferenceImps.edit();
		editor.putString("isPCAActive", isPCAActive);
		editor.putString("PCAProductName", PCAProductName);
		editor.putString("PCAProductNameRegional",PCAProductNameRegional);
		editor.putString("PCAAccStatus", PCAAccStatus);
		editor.putString("PCAAccNo", PCAAccNo);
		editor.apply();
		return;

	}


	/**
	 * The popup cannot be cancelled. "Later" only dismisses it. "Upgrade" opens the app's store
	 * listing through the market: scheme and falls back to the web listing when no activity
	 * handles that scheme.
	 */
	public void showDialog() {

		// creates a popup to ask to update the app if new version of app is available

		AlertDialog.Builder alert = new AlertDialog.Builder(Reg_mPinActivity.this);
		final AlertDialog d = alert.create();
		d.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dlgview = inflater.inflate(R.layout.popup_version_updation, null);
		// Setting up of close button
		Button mCloseBtn = (Button) dlgview.findViewById(R.id.later);
		mCloseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				d.dismiss();
			}
		});

		// setting up of update button
		Button mUpdateBtn = (Button) dlgview.findViewById(R.id.upgrade);
		mUpdateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				d.dismiss();
				final String appPackageName = getPackageName(); // Returns
																// current
																// app's package
																// name
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					ErrorReporting.reportError(anfe,getClass().getName(),regUser);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ appPackageName)));

				}
			}
		});

		// Zero spacing lets the inflated layout fill the dialog's edges.
		d.setView(dlgview, 0, 0, 0, 0);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);

		d.show();
	}

	/**
	 * Appends the digit, marks the focused box as filled and moves focus one box forward. Entering
	 * 1, 2, 3, 4 builds "1234" with focus ending on box four, and that last tap starts
	 * verification. If box four is focused but the length is not 4, everything is reset.
	 */
	public void pinVerification(String num) {

		// joins the calculates the mpin based on the selection of digits
		// entered

		mPin = mPin + num;
		if (mPin1.isFocused()) {
			mPin1.setBackgroundResource(R.drawable.border_edittext);
			mPin2.requestFocus();
		} else if (mPin2.isFocused()) {
			mPin2.setBackgroundResource(R.drawable.border_edittext);
			mPin3.requestFocus();
		} else if (mPin3.isFocused()) {
			mPin3.setBackgroundResource(R.drawable.border_edittext);
			mPin4.requestFocus();
		} else if (mPin4.isFocused()) {
			mPin4.setBackgroundResource(R.drawable.border_edittext);
			if (mPin.length() == 4) {
				// Hiding the keypad stops extra digits while the check runs; cleartext makes it
				// visible again.
				keypad.setVisibility(View.GONE);
				
				if (cd.isConnectingToInternet()) {
					// Records the time of activity through the helper before the online check is
					// sent.
					helper.setActiveTime();
					try {
						byte[] data = mPin.getBytes("UTF-8");
						mpn = Base64.encodeToString(data, Base64.DEFAULT);
					} catch (UnsupportedEncodingException e) {
						ErrorReporting.reportError(e,getClass().getName(),regUser);
						e.printStackTrace();
					}
					Log.e("Mpin url and details","Url- "+Url+" macID-"+macID);
					if (firebasekey==null){
						new VerifyPin().execute(Url, mpn, macID, appKey);
					}
					else{
						new VerifyPin().execute(Url, mpn, macID, appKey, firebasekey);
					}

				} else {
					// Offline path: a match with the stored PIN opens the home grid and leaves
					// this screen on the stack. A mismatch shows a toast and closes this screen.
					String dbmPin = dbhelper.getmPin();
					if (dbmPin.equals(mPin)) {
						helper.setActiveTime();
						Toast.makeText(Reg_mPinActivity.this,
								getResources().getString(R.string.you_are_offline),
								Toast.LENGTH_SHORT).show();
						Intent intentTohomepage = new Intent(
								Reg_mPinActivity.this,
								HomePageGridActivity.class);
						startActivity(intentTohomepage);
					}

					else {

						Toast.makeText(
								Reg_mPinActivity.this,
								getResources()
										.getString(R.string.you_entered_invalid_pin_please_check_your_connection_settings_and_try_again),
								Toast.LENGTH_LONG).show();
						finish();

					}

				}

			} else {
				cleartext();

			}
		}
		return;

	}

	/**
	 * Moves focus back one box, restores that box's empty border and trims mPin to the digits
	 * before it. With focus on box four and mPin "123", the result is "12" with focus on box
	 * three, so the next digit refills box three.
	 */
	public void deletePin() {

		// deletes the data if mistakenly entered the wrong pin digit

		if (mPin4.isFocused()) {
			mPin3.setBackgroundResource(R.drawable.border_edittext2);
			mPin3.requestFocus();
			mPin = mPin.substring(0, 2);
		} else if (mPin3.isFocused()) {
			mPin2.requestFocus();
			mPin2.setBackgroundResource(R.drawable.border_edittext2);
			mPin = mPin.substring(0, 1);
		} else if (mPin2.isFocused()) {
			mPin1.requestFocus();
			mPin1.setBackgroundResource(R.drawable.border_edittext2);
			mPin = "";
		} else if (mPin1.isFocused() && mPin1.length() == 0) {
			mPin1.setBackgroundResource(R.drawable.border_edittext2);
			mPin = "";
		}

		return;

	}

	/**
	 * Returns the screen to its starting state: empty boxes and PIN, empty borders, focus on box
	 * one and the keypad visible. It runs after a rejected PIN and after an entry of the wrong
	 * length.
	 */
	public void cleartext() {

		// clears all the text and sets to default

		mPin1.setText("");
		mPin2.setText("");
		mPin3.setText("");
		mPin4.setText("");
		mPin = "";
		mPin1.setBackgroundResource(R.drawable.border_edittext2);
		mPin2.setBackgroundResource(R.drawable.border_edittext2);
		mPin3.setBackgroundResource(R.drawable.border_edittext2);
		mPin4.setBackgroundResource(R.drawable.border_edittext2);
		mPin1.requestFocus();
		keypad.setVisibility(View.VISIBLE);
		return;

	}

	// captcha match check
	private class CaptchaChecking extends AsyncTask<String, Void, String> {

		// Make async call
		private ProgressDialog progressDialog = new ProgressDialog(Reg_mPinActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog
					.setMessage(Reg_mPinActivity.this
							.getResources().getString(
									R.string.verifying_your_pin));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Passes its parameters unchanged to the parser on a background thread; onPostExecute
		 * makes no use of the result.
		 */
		@Override
		protected String doInBackground(String... strings) {

			// Start download
			JsonParser objjsonparser = new JsonParser(context);
			return objjsonparser.getTransactionDetails(strings);
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Parameters are passed in the order Url, encoded PIN, macID, appKey and an optional
	 * firebasekey, and go unchanged to getTransactionDetails.
	 */
	private class VerifyPin extends AsyncTask<String, Void, String> {

		// Make async call
		private ProgressDialog Dialog = new ProgressDialog(
				Reg_mPinActivity.this, R.style.CustomDialog);

		/**
		 * A non-cancellable progress dialog blocks input until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			Dialog.setMessage(Reg_mPinActivity.this
					.getResources().getString(R.string.verifying_your_pin));
			Dialog.setCancelable(false);
			Dialog.show();

			super.onPreExecute();
		}

		/**
		 * Runs off the main thread. The raw reply text is returned as it is and handled in
		 * onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {

			// Start download
			JsonParser objjsonparser = new JsonParser(context);
			String responseText = objjsonparser.getTransactionDetails(params);
			return responseText;
		}

		/**
		 * Runs on the main thread. It saves the PIN, parses the reply into preferences, then
		 * chooses where to go.
		 */
		@Override
		protected void onPostExecute(String result) {

			Log.e("mpin response", result.trim());

			String firstName = "";
			String LastName = "";
			JSONObject jsonobject;
			Boolean isMPINChanged = true;
			String PCAProductName = "";
			String PCAAccStatus = "";
			String PCAAccNo = "";
			String PCAProductNameRegional = "";

			Dialog.dismiss();

			sessionPin(mPin);
			// Always "1" here, and forwarded as the "showalert" extra.
			String showAlert ="1";
			try {
				Log.e("result", result);
				jsonobject = new JSONObject(result);
				// A missing key or a non-JSON body throws JSONException, which skips the rest of
				// the parse. isCustomer keeps its earlier value, the flags are not saved, and the
				// routing below still runs.
				isCustomer = jsonobject.getBoolean("is_customer");
				IsNRIAccOpen = String.valueOf(jsonobject.getInt(TAG_IsNRIAccOpen));
				Log.e("Mpin activity" , "'"+IsNRIAccOpen);
				// Customers are only flagged. Non-customers also have their name, isPinChanged and
				// NRI flag read.
				if (isCustomer  == null || isCustomer == true) {
					shrdPrefIsCustomer(true);
				}
				else {
					firstName = jsonobject.getString("first_name");
					LastName = jsonobject.getString("last_name");
					isMPINChanged = jsonobject.getBoolean("isPinChanged");
					shrdPrefImps(IsNRIAccOpen);
					shrdPrefIsCustomer(false);

				}

				// Every key below must be present. Once they are read, the whole set is written by
				// shrdPrefImps.
				IMPS_key = jsonobject.getString(TAG_IMPScode);
				NEFT_Key = jsonobject.getString(TAG_NEFTcode);
				IsAcopenActive = jsonobject.getString(TAG_IsAcopenActive);
				IsComplaintActive = jsonobject.getString(TAG_IsComplaintActive);
				IsChequeBookActive = jsonobject.getString(TAG_IsChequeBookActive);
				IsLocatorActive = jsonobject.getString(TAG_IsLocatorActive);
				IsCopaisaActive = jsonobject.getString(TAG_IsCopaisaActive);
				IsCumulativeDepositActive = jsonobject.getString(TAG_IsCumulativeDepositActive);
				IsDemandProcessingActive = jsonobject.getString(TAG_IsDemandProcessingActive);
				IsRecurringDepositActive = jsonobject.getString(TAG_IsRecurringDepositActive);
				IsFixedDepositActive = jsonobject.getString(TAG_IsFixedDepositActive);
				IsLoanRepaymentActive = jsonobject.getString(TAG_IsLoanRepaymentActive);
				IsChittyPaymentActive = jsonobject.getString(TAG_IsChittyPaymentActive);
				IsRdPaymentActive = jsonobject.getString(TAG_IsRdPaymentActive);
				IsAtmBlockingActive = jsonobject.getString(TAG_IsAtmBlockingActive);
				IsDeactivateDeviceActive = jsonobject.getString(TAG_IsDeviceDeactivationActive);
				isportal = jsonobject.getString("isportal");
				IsBBPSActive = jsonobject.getString(TAG_IsBBPSActive);
				Log.e("RegmPinActivity","IsComplaintActive"+IsComplaintActive);
				Log.e("RegmPinActivity","IsChequeBookActive"+IsChequeBookActive);
				shrdPrefImps(IMPS_key, NEFT_Key, IsAcopenActive, IsComplaintActive,
						IsChequeBookActive,IsNRIAccOpen,IsLocatorActive,IsCopaisaActive,
						IsDemandProcessingActive,IsFixedDepositActive,
						IsRecurringDepositActive, IsCumulativeDepositActive,
						IsLoanRepaymentActive,IsChittyPaymentActive,IsRdPaymentActive,
						IsAtmBlockingActive,IsDeactivateDeviceActive,IsBBPSActive);

				//Getting PCA product information from response
				String IsPCAActive = jsonobject.getString("IsPCAActive");

				// Product fields are read only when IsPCAActive is "1". deletePCANotification
				// clears any earlier due notice every time.
				if (IsPCAActive.equals("1")) {

					PCAProductName = jsonobject.getString("PCAProductName");
					PCAProductNameRegional = jsonobject.getString("PCAProductNameRegional");
					PCAAccStatus = jsonobject.getString("PCAStatus");
					int deletePCANotification = dbhelper.deletePCANotification();
					// Account number and bill details are read only when the status equals "3".
					if (PCAAccStatus.equals("3")) {
						PCAAccNo = jsonobject.getString("PCAAcNo");
						// This inner try keeps a bad or missing billDetails from skipping
						// shrdPrefSetPCAdetails below.
						try {
							JSONObject jsonobj = new JSONObject(result);
							JSONObject jsonobj_billdetails = jsonobj.getJSONObject("billDetails");
							Log.e("jsonobj_billdetails", "" + jsonobj_billdetails);
							if (jsonobj_billdetails != null) {
								Log.e("deletePCANotification", deletePCANotification + "");
								if (jsonobj_billdetails.getString("status").equalsIgnoreCase("true")) {
									String BillDetails = jsonobj_billdetails.getString("BillDetails");
									JSONObject jsonobjectBilldata = new JSONObject(BillDetails);

									String DueAmount = jsonobjectBilldata.getString("DueAmount");
									String Title = jsonobjectBilldata.getString("title");
									String BillDueDate = jsonobjectBilldata.getString("BillDueDate");
									// The due date is read in yyyy-MM-dd'T'HH:mm:ss form and
									// rewritten as dd-MM-yyyy, which drops the time.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
									SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy");
									Date d = sdf.parse(BillDueDate);
									String formattedTime = output.format(d);
									String Message = "Dear Customer, your " + PCAProductName + " due is Rs." + DueAmount + " . Please pay on or before " + formattedTime + ".Please avoid if already paid.";

									//PCA Product Bill due Notification
									dbhelper.insertNotification(Title, Message, "", "", "", "", 2);
								}
							}

						} catch (Exception e) {
							ErrorReporting.reportError(e, getClass().getName(), regUser);
							Log.e("From PCA Bill==> ", "in Postexecute" + e.getMessage());
						}


					}
				}

				shrdPrefSetPCAdetails(IsPCAActive, PCAProductName, PCAAccStatus, PCAAccNo, PCAProductNameRegional);
			} catch (JSONException e) {
				ErrorReporting.reportError(e,getClass().getName(),regUser);
				e.printStackTrace();
				Log.e("From UpdateDb==> ", "in Postexecute" + e.getMessage());
			}
			// matches needs the whole reply to equal "403". In that case an invalid-PIN toast
			// appears and the entry is reset.
			if (result.matches("403")) {

				Toast.makeText(
						Reg_mPinActivity.this,
						Reg_mPinActivity.this.getResources().getString(
								R.string.invalid_pin), Toast.LENGTH_SHORT).show();
				cleartext();

			} else {
				// Non-customers see the new-customer home if isPinChanged is true, or the
				// change-PIN screen if it is false. This screen then closes.
				if(isCustomer !=null && !isCustomer){
					Log.e("" , "isCustomer : "+isCustomer);
					shrdPrefCustomerName(firstName,LastName);
					if(isMPINChanged) {
						Intent intentTohomepage = new Intent(
								Reg_mPinActivity.this,
								Reg_HomePageNewCustomerActivity.class);
						Log.e("" , "customerName : "+firstName);
						startActivity(intentTohomepage);
					}
					else {
						Intent intentToChngPin = new Intent(Reg_mPinActivity.this, Setng_ChangemPinActivity.class);
						startActivity(intentToChngPin);
					}
					finish();
				}
				else {
					// The return code of update_db chooses the branch. Code 0 stores details and
					// opens the change-PIN screen. Code 1 stores details and continues to the
					// agreement or the home screen. Codes 2 to 5 show locked,
					// contact-administrator, invalid-PIN or deactivated messages and reset. Any
					// other code asks for the correct PIN.
					int i = dbhelper.update_db(result);
					Log.d("update db value", "" + i);
					if (i == 0) {
						dbhelper.insertDetails(macID, mPin);
						Intent intentToChngPin = new Intent(Reg_mPinActivity.this, Setng_ChangemPinActivity.class);
						intentToChngPin.putExtra("isportal", isportal);
						startActivity(intentToChngPin);
					} else if (i == 1) {
						dbhelper.insertDetails(macID, mPin);
						Dialog.dismiss();

						// eula_fst_time defaults to false, which leads to the home grid. Both
						// targets set "logined" to true in the "notification" preferences and
						// receive the same extras.
						SharedPreferences prefs = getSharedPreferences("extras", MODE_PRIVATE);
						Boolean eula = prefs.getBoolean("eula_fst_time", false);
						if (eula) {
							Intent intentTohomepage = new Intent(Reg_mPinActivity.this, EulaCertificateActivity.class);
							intentTohomepage.putExtra("isportal", isportal);
							intentTohomepage.putExtra("showalert", showAlert);
							SharedPreferences mSharedPreferences = getSharedPreferences("notification", MODE_PRIVATE);
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.putBoolean("logined", true);
							editor.apply();
							startActivity(intentTohomepage);
						} else {
							Intent intentTohomepage = new Intent(Reg_mPinActivity.this, HomePageGridActivity.class);
							intentTohomepage.putExtra("isportal", isportal);
							intentTohomepage.putExtra("showalert", showAlert);
							SharedPreferences mSharedPreferences = getSharedPreferences("notification", MODE_PRIVATE);
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.putBoolean("logined", true);
							editor.apply();
							startActivity(intentTohomepage);
						}


					} else if (i == 2) {
						Toast.makeText(Reg_mPinActivity.this,
								getResources().
										getString(R.string.your_account_has_been_locked_because_of_too_many_invalid_login_attempts),
								Toast.LENGTH_SHORT).show();
						cleartext();
					} else if (i == 3) {
						Toast.makeText(Reg_mPinActivity.this, getResources().getString(R.string.please_contact_administrator), Toast.LENGTH_SHORT).show();
						cleartext();
					} else if (i == 5) {
						Toast.makeText(Reg_mPinActivity.this,
								getResources().getString(R.string.sorry_your_pin_is_invalid),
								Toast.LENGTH_SHORT).show();
						cleartext();
					} else if (i == 4) {
						Toast.makeText(Reg_mPinActivity.this, getResources().getString(R.string.you_account_has_been_deactivated), Toast.LENGTH_SHORT).show();
						cleartext();
					} else {
						Toast.makeText(Reg_mPinActivity.this,
								getResources().getString(R.string.enter_correct_pin_and_try_again),
								Toast.LENGTH_SHORT).show();
						cleartext();
					}
				}

			}
		}
	}
}
