/*
 * Shows a rotating QR code for the account picked in a spinner. The spinner lists each account
 * from getAllAccnoWithShortName as shortName - accno. Selecting one loads its key, mid, mobile
 * number and name from the database, then builds a TOTP token from the key joined with the device
 * UUID through TokenPersistence.addWithToast. While the activity is resumed, a background thread
 * wakes each second and, on the UI thread, recomputes the current code and redraws a QR image
 * holding the customer data and that code. onPause interrupts the thread, and the add button
 * closes the screen.
 */
package com.norriria.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Base32;

public class AddActivity extends BaseActivity implements View.OnClickListener {

	String algorithm;
    int digits, interval;
    private Uri mImageURL;
    private EditText mLabel, mIssuer,mSecret,mInterval,mCounter;
    private Spinner mAlgorithm;
    private RadioButton mHOTP;
    private ImageButton mImage;
    /**
     * The current token is null until an account selection succeeds, and it is reset to null on
     * failure so that the ticker blanks the QR image.
     */
    Token mtoken;
    String secret,qrInputText,issuer,label;
    TokenCode code;
    String totp;
	TextView txtotp;
    Thread t;
    Button add;
    Spinner spnrAcNo;
    /**
     * Account rows from the database, each with shortName and accno; every lookup rebuilds the
     * display string from these to map a spinner item back to its accno.
     */
    private List<HashMap<String, String>> listAcno;
    String RemitrAcNo;
    Context context;
    DatabaseHelper db;
    String kyt, mid,MobNo,Name,key2,key_to_otp,key_to_otp_enc;
    String keytotp;
    String uuid_key;
    HashMap<String, String> key;
    String appKey;
    String str;
    HelperFunctions helper;
    private String regUser;
    private String mUUID;
    private String macID = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);
		context=this;
		txtotp = (TextView) findViewById(R.id.totp);
        spnrAcNo = (Spinner) findViewById(R.id.spinRcAccnt);
		db = new DatabaseHelper(this);
		// Must run before the lookup below, which reads listAcno and the spinner's selection.
		loadSpinners();
		appKey = getString(R.string.appKey);
		helper = new HelperFunctions(this);
		regUser = helper.getCustomerName();
		mUUID = helper.getUUID();
		macID = helper.getMacID();
		add = (Button) findViewById(androidx.appcompat.R.id.add);
		add.setOnClickListener(this);
	
		// The spinner shows "shortName - accno", so the account is found by matching that whole
		// display text.
		String customDisplayAccountNumber = String.valueOf(spnrAcNo
                .getSelectedItem());
        // With an empty list, getSelectedItem() is null and String.valueOf gives the text null,
        // which matches no entry, so RemitrAcNo stays null.
        for (HashMap<String, String> temp : listAcno) {
            if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp
                    .get("accno"))) {
                RemitrAcNo = temp.get("accno");
                break;
            }
        }
        // Only the account's fields are loaded here; the token itself is built in onItemSelected,
        // which the spinner also fires for its initial selection. If getKey fails, key2 becomes
        // null.
        try {
		key = db.getKey(RemitrAcNo);
		key2=key.get("enc_key");
		mid=key.get("mid");
		MobNo=key.get("mobno");
		Name=key.get("name");
		key_to_otp=key2+mUUID;
        }catch (Exception e) {
            ErrorReporting.reportError(e, this.getClass().getName(), regUser);
			key2=null;
        }
		// Each selection looks up the account again and builds a fresh token for it.
		spnrAcNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				String customDisplayAccountNumber = spnrAcNo
                        .getSelectedItem().toString();
                for (HashMap<String, String> temp : listAcno) {
                    if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp
                            .get("accno"))) {
                        RemitrAcNo = temp.get("accno");
                        break;
                    }
                }
				Log.d("on item seklected",""+RemitrAcNo);
				try {
					key = db.getKey(RemitrAcNo);
					key2=key.get("enc_key");
					mid=key.get("mid");
					MobNo=key.get("mobno");
					Name=key.get("name");
				key_to_otp=key2+mUUID;					
				// The secret is the Base32 form of enc_key followed by the device UUID, made
				// URL-safe. For example, the bytes of AB encode to IFBA====, and Uri.encode turns
				// that into IFBA%3D%3D%3D%3D.
				key_to_otp = key2 + mUUID;
	            Base32 base32 = new Base32();
	            key_to_otp_enc = base32.encodeAsString(key_to_otp.getBytes());

	            secret = Uri.encode(key_to_otp_enc);
	           
	            // SHA1, a 60-second period and 6 digits go into the otpauth URI, so the generated
	            // code changes once a minute.
	            algorithm = "SHA1";
	           
	            interval = 60;
	            digits = 6;
	            
	        
	            String uri = String.format(
	                    Locale.US,
	                    "otpauth://totp/%s:%s?secret=%s&algorithm=%s&digits=%d&period=%d",
	                    issuer, label, secret, algorithm,
	                    digits, interval);
	            // The token is built from the URI, and generateCodes gives the code valid at this
	            // moment.
	            mtoken = TokenPersistence.addWithToast(AddActivity.this,uri);
	            code = mtoken.generateCodes();
	            totp = code.getCurrentCode();


				}catch (Exception e) {
                    // On any failure in this block, mtoken is cleared, so the ticker shows an
                    // empty QR image instead of one for a previous account.
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
					key2=null;
					mtoken = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
				// Builds the token from whatever key2 the last lookup left, with the same
				// parameters as onItemSelected.
				key_to_otp = key2 + mUUID;
	            Base32 base32 = new Base32();
	            key_to_otp_enc = base32.encodeAsString(key_to_otp.getBytes());

	            secret = Uri.encode(key_to_otp_enc);
	           
	            algorithm = "SHA1";
	           
	            interval = 60;
	            digits = 6;
	            
	        
	            String uri = String.format(
	                    Locale.US,
	                    "otpauth://totp/%s:%s?secret=%s&algorithm=%s&digits=%d&period=%d",
	                    issuer, label, secret, algorithm,
	                    digits, interval);
	            mtoken = TokenPersistence.addWithToast(AddActivity.this,uri);
	            code = mtoken.generateCodes();
	            totp = code.getCurrentCode();
			}
		});
	}
	
	/**
	 * Starts a new ticker thread and stores it in t; onResume calls this and onPause interrupts t,
	 * so each resumed period gets its own ticker.
	 */
	public void tOtp() {
		t = new Thread() {

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        // Sleeping throws InterruptedException once onPause interrupts the thread,
                        // which ends the loop through the outer catch.
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                            	
                            	if (mtoken == null) {
                            		((ImageView) findViewById(R.id.qrview)).setImageBitmap(null);
                            		return;
                            	}
                            	code = mtoken.generateCodes();
                                totp = code.getCurrentCode();
    							// The text view shows mid; the TOTP itself appears only inside the
    							// QR data.
    							txtotp.setText(mid);
                                qrInputText = "";

                                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                Display display = manager.getDefaultDisplay();
                                Point point = new Point();
                                display.getSize(point);
                                int width = point.x;
                                int height = point.y;
                                int smallerDimension = width < height ? width : height;
                                // The QR side is three quarters of the shorter screen side. For
                                // example, 1080 by 1920 gives 1080*3 = 3240, then 3240/4 = 810
                                // pixels; multiplying first keeps the integer division from
                                // truncating early.
                                smallerDimension = smallerDimension * 3/4;

                                try {
        							// The account is read from the spinner again on every tick.
        							// With an empty spinner, getSelectedItem() is null, toString
        							// throws, and the outer catch shows no_account_number and
        							// closes the screen.
        							String customDisplayAccountNumber = spnrAcNo
                                            .getSelectedItem().toString();
                                    for (HashMap<String, String> temp : listAcno) {
                                        if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp
                                                .get("accno"))) {
                                            RemitrAcNo = temp.get("accno");
                                            break;
                                        }
                                    }
            					  // The payload carries the name, account, mobile number, device
            					  // UUID, mid and current code, so the image changes whenever the
            					  // code does.
            					  String qrdata = "<?xml version=\"1.0\"encoding=\"UTF-8\"?><CustomerData Name=\""+Name+"\"AcNo=\""+RemitrAcNo+"\"Mob=\""+MobNo+"\"Did=\""+mUUID+"\"Cmid=\""+mid+"\"Totp=\""+totp+"\"/>";

                                	QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrdata, null, "TEXT_TYPE",  BarcodeFormat.QR_CODE.toString(), smallerDimension);
    								try {
                                        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                                        ImageView myImage = (ImageView) findViewById(R.id.qrview);
                                        myImage.setImageBitmap(bitmap);

    								} catch (WriterException e) {
                                        ErrorReporting.reportError(e, this.getClass().getName(), regUser);
    									e.printStackTrace();
    								}
                                } catch (Exception e) {
                                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                                    Toast.makeText(AddActivity.this, R.string.no_account_number,
                						Toast.LENGTH_SHORT).show();
									finish();
                                }
                            }

                        });
                    }
                } catch (InterruptedException e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    e.printStackTrace();
                }
            }
        };
        t.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops the ticker while the screen is hidden; onResume starts a new thread because an
		// interrupted thread is not restarted.
		t.interrupt();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		tOtp();
	}



	@Override
	public void onClick(View v) {
		// The add button only closes the screen.
		if (v.getId() == androidx.appcompat.R.id.add) {
			finish();
		}

	}

	/**
	 * Fills the spinner with shortName - accno entries in the order the database returns them.
	 * These strings are the only link back to the accno, so the format must match every lookup in
	 * this class.
	 */
	public void loadSpinners() {
		listAcno = db.getAllAccnoWithShortName();
		List<String> mDisplayAccountList = new ArrayList<String>();
		for (HashMap<String, String> temp : listAcno) {
			String displayname = temp.get("shortName") + " - "
					+ temp.get("accno");
            mDisplayAccountList.add(displayname);
		}
		ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mDisplayAccountList);
		acnoAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		spnrAcNo.setAdapter(acnoAdapter);
	}


}
