/*
 * Lets the user pick one of the locally stored ATM accounts, load that account's card numbers from
 * the server and send a card block request, which on success moves on to OTP entry. onCreate fills
 * the account and reason spinners from DatabaseHelper. Selecting an account runs AtmOperations
 * with apiReqType "1" to fetch cards, and the submit button runs it with apiReqType "2" to post
 * the block request. The calls share the accNo, apiReqType and responseMsg fields:
 * parseJsonResponse stores the server's status and message, and onPostExecute reads apiReqType to
 * decide whether to fill the card spinner or open OTPVerificationActivity.
 */
package com.norriria.ATMBlocking;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.directaccopening.OTPVerificationActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public class ATMBlockActivity extends BaseActivity implements
		View.OnClickListener {

	Spinner spAtmAccountlist, spBlockingReason, spAtmCardNolist;
	HelperFunctions helpersfn;
	EditText etBlockRemarks;
	TextView tvPreviousRequest;


	String accNo;

	String url;
	List<String> cardNumberList;

    List<HashMap<String, String>> listAcno;
	JSONObject jsonObject;
	/**
	 * status and responseMsg are written by parseJsonResponse; blockingReason, blockRemarks and
	 * cardNo are captured from the form on each submit.
	 */
	String appKey, status, errormsg, blockingReason,blockRemarks,cardNo;
	boolean flagAtm = false;
	String regUser = "";
    String macID = "",responseMsg = "";
    /**
     * "1" means a card-number lookup and "2" means a block request. Only one value is held, and
     * onPostExecute reads it after the request ends, so if two tasks overlap, both responses are
     * handled as the kind set last.
     */
    String apiReqType = "";
	ImageView fabSubmit;

	/**
	 * These strings serve both as POST parameter names and as keys read from the JSON response.
	 */
	private String TAG_Status = "status", TAG_ACCNO = "acc_no", TAG_REMARK = "remarks",TAG_CARD = "card_no", TAG_REASON="Reason", TAG_AppKey = "appKey", TAG_MacID = "mac_id", TAG_Message = "result";
	DatabaseHelper dbhelper;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atmblock);

		spAtmAccountlist = (Spinner) findViewById(R.id.spAtmAccountlist);
		spBlockingReason = (Spinner) findViewById(R.id.spBlockingReason);
		etBlockRemarks = (EditText) findViewById(R.id.etBlockRemarks);
		tvPreviousRequest = (TextView) findViewById(R.id.tvPreviousRequest);
		spAtmCardNolist = (Spinner) findViewById(R.id.spAtmCardNolist);
		fabSubmit = (ImageView) findViewById(R.id.fabSubmit);

		helpersfn = new HelperFunctions(ATMBlockActivity.this);
		macID = helpersfn.getUUID();
		String ip = getString(R.string.ip);
		appKey = getString(R.string.appKey);
		// Both endpoints hang off this base: "get-card-number/" for the lookup and
		// "atm-block-request/" for the block.
		url = ip + "/block-atm/";
        dbhelper = new DatabaseHelper(this);
		fabSubmit.setOnClickListener(this);
		tvPreviousRequest.setOnClickListener(this);

        cardNumberList = new ArrayList<String>();


		// Each map carries "shortName" and "accno", which are joined below into the spinner label.
		listAcno = dbhelper.getAllAtmAccnoWithShortName();
        // With no ATM accounts the spinners get no adapters, and a non-cancelable dialog closes
        // the activity once it is acknowledged.
        if (listAcno.size() != 0) {
			List<String> mDisplayAccountList = new ArrayList<String>();
			for (HashMap<String, String> temp : listAcno) {
				String displayname = temp.get("shortName") + " - " + temp.get("accno");
				mDisplayAccountList.add(displayname);
			}

			// ***************************** Set account numbers to spinner through adapter **********
            ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
            acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			spAtmAccountlist.setAdapter(acnoAdapter);

            // The selected localized text itself is what gets sent as the "Reason" parameter.
            String[] reasonsArray = new String[]{getString(R.string.lost), getString(R.string.stolen)};

			ArrayAdapter<String> acnoAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, reasonsArray);
            acnoAdapter2.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			spBlockingReason.setAdapter(acnoAdapter2);
		} else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.you_have_no_accounts_having_ATM_card).setTitle(R.string.information);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ATMBlockActivity.this.finish();
				}
			});
			builder.setCancelable(false);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}

		// The spinner reports its initial selection once the adapter is set, so the first
		// account's cards load without the user doing anything.
		spAtmAccountlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The account number is recovered by matching the whole "shortName - accno" label
				// built for each stored row.
				String custdisplayAccount = spAtmAccountlist.getSelectedItem().toString().trim();
                for (HashMap<String,String> temp : listAcno){
                    if(custdisplayAccount.equals(temp.get("shortName") + " - " + temp.get("accno"))){
                        // For example, the label "Savings - 1234" resolves accNo to "1234".
                        // apiReqType must be set before execute so that onPostExecute handles the
                        // reply as a card list.
                        accNo = temp.get("accno");
                        apiReqType = "1";
                        new AtmOperations()
                                .execute(url + "get-card-number/", appKey, accNo);
                        break;
                    }
                }

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.fabSubmit:
		flagAtm = true;
            // getSelectedItem returns null on a spinner with no items, so toString throws here and
            // a toast asks for a card. The checks below still run with whatever the fields held
            // from earlier.
            try{
                blockingReason = spBlockingReason.getSelectedItem().toString().trim();
                blockRemarks = etBlockRemarks.getText().toString().trim();
                cardNo = spAtmCardNolist.getSelectedItem().toString();
            }catch (NullPointerException e){
                Toast.makeText(ATMBlockActivity.this, R.string.select_card_number, Toast.LENGTH_SHORT).show();
            }
		// Checks run in a fixed order (remarks, then card list, then reason), and only the first
		// failure is reported.
		if (TextUtils.isEmpty(blockRemarks)) {
            etBlockRemarks.requestFocus();
            etBlockRemarks.setError(getString(R.string.enter_remarks));
		} else if (spAtmCardNolist.getAdapter() == null || spAtmCardNolist.getAdapter().getCount() ==0 ) {
			Toast.makeText(ATMBlockActivity.this, R.string.customer_does_not_have_an_ATM_card_to_block, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(blockingReason)) {
			Toast.makeText(ATMBlockActivity.this, R.string.select_reason_for_blocking, Toast.LENGTH_SHORT).show();
		}
		 else {
			// The argument order must match the indices read in doInBackground: index 3 is the
			// device id, 4 the reason, 5 the remarks and 6 the card.
			apiReqType = "2";
			new AtmOperations()
					.execute(url + "atm-block-request/", appKey, accNo, macID, blockingReason,blockRemarks,cardNo);
		}
		break;

        case R.id.tvPreviousRequest:
            Intent i = new Intent(ATMBlockActivity.this, BlockHistoryActivity.class);
            startActivity(i);
            break;
        }
	}

	/**
	 * Returns true only when "status", trimmed, equals "true" ignoring case, and stores "status"
	 * and "result" in fields for the caller. On a JSON error it tries to read status again from
	 * the last parsed object, which may be from an earlier call if this parse failed. A "401" or
	 * "403" status sends the user to Reg_mPinActivity and closes this screen.
	 */
	public boolean parseJsonResponse(String result) {
		boolean flag = false;
		try {
			jsonObject = new JSONObject(result);
			status = jsonObject.getString(TAG_Status);
			responseMsg =jsonObject.getString(TAG_Message);
			if (status.trim().equalsIgnoreCase("true"))
				flag = true;
			else
				flagAtm = true;

		} catch (JSONException e) {
			ErrorReporting.reportError(e, this.getClass().getName(), regUser);

			try {
				if (jsonObject != null)
					status = jsonObject.getString(TAG_Status);
			} catch(JSONException e1){
				ErrorReporting.reportError(e, this.getClass().getName(), regUser);
				e1.printStackTrace();
			}
			if ("403".equals(status) || "401".equals(status)) {
				Toast.makeText(ATMBlockActivity.this,
                        R.string.token_authentication_failed, Toast.LENGTH_SHORT)
						.show();
				Intent intentTomnpin = new Intent(ATMBlockActivity.this,
						Reg_mPinActivity.class);
				startActivity(intentTomnpin);
				finish();
			}

			e.printStackTrace();
		}

		return flag;
	}


	/**
	 * Takes the URL, appKey and accNo, plus four optional block-request values. The progress
	 * dialog blocks the screen until onPostExecute dismisses it.
	 */
	class AtmOperations extends AsyncTask<String, Void, String> {

		private ProgressDialog Dialog = new ProgressDialog(
				ATMBlockActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			APIRequests apiReq = new APIRequests(ATMBlockActivity.this);
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair(TAG_AppKey, arg[1]));
			listParams.add(new BasicNameValuePair(TAG_ACCNO, arg[2]));
			// A card lookup passes 3 arguments and a block request passes 7, so the length alone
			// selects which parameters are posted.
			if (arg.length > 3) {
            	listParams.add(new BasicNameValuePair(TAG_MacID, arg[3]));
            	listParams.add(new BasicNameValuePair(TAG_REASON, arg[4]));
            	listParams.add(new BasicNameValuePair(TAG_REMARK, arg[5]));
            	listParams.add(new BasicNameValuePair(TAG_CARD, arg[6]));
            }
			String strData = apiReq.postRequest(arg[0], listParams);
			// errormsg is cleared here and not set again on the JSON path, where the server's
			// "result" (responseMsg) is shown instead.
			errormsg = "";
			Log.d("respotp", strData);
			return strData;
		}

		@Override
		protected void onPostExecute(String data) {
			Dialog.dismiss();
			Log.e("ATM block response",data);
			// Only bodies starting with "{" or "[" are parsed as JSON. Any other text goes through
			// respMessage and is shown as a toast.
			if (data.startsWith("{") || data.startsWith("[")) {
				if (parseJsonResponse(data)) {
                    if(TextUtils.equals(apiReqType, "2")) {
                        Toast.makeText(ATMBlockActivity.this, "OTP sent successfully", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(ATMBlockActivity.this, OTPVerificationActivity.class);
                        i.putExtra(TAG_ACCNO, accNo);
                        i.putExtra("type", "3");
                        startActivity(i);
                    } else {
            			try {
                            // In a card lookup, the "result" field is itself a JSON array string
                            // of objects with "CardNo". Repeats are dropped, so
                            // [{"CardNo":"A"},{"CardNo":"A"},{"CardNo":"B"}] yields A and B. If
                            // parsing fails partway, the cards read so far are still shown.
                            JSONArray jsonArray = new JSONArray(responseMsg);
                            // A fresh list replaces the previous account's cards rather than
                            // adding to them.
                            cardNumberList = new ArrayList<>();
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject temp = jsonArray.getJSONObject(i);
                                if(!cardNumberList.contains(temp.getString("CardNo"))) {
                                    cardNumberList.add(temp.getString("CardNo"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
						@SuppressLint("StaticFieldLeak") ArrayAdapter<String> cardAdapter = new ArrayAdapter<>(ATMBlockActivity.this, android.R.layout.simple_spinner_item, cardNumberList);
                        cardAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
						spAtmCardNolist.setAdapter(cardAdapter);
					}
				} else {
					// When status is not "true", the server's "result" text is shown as the error.
					Toast.makeText(ATMBlockActivity.this, responseMsg,
							Toast.LENGTH_LONG).show();
				}
			} else {
				errormsg = helpersfn.respMessage(data);
				Toast.makeText(ATMBlockActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While LogOut() returns 1, every touch is swallowed without being dispatched.
		if (helpersfn.LogOut() != 1) {
			return super.dispatchTouchEvent(ev);
		}
		return false;
	}
}
