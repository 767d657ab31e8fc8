/*
 * Shows an account's transactions between two dates, which arrive as the From, To and acNo intent
 * extras. When a connection is available, a GetTransactionHistory task fetches them from the
 * getTransForDuration service off the main thread and builds the rows in onPostExecute; otherwise
 * they are read from the local DatabaseHelper store. Both paths sort the list with sortHmaptrnscn
 * and then add to layOutline a date divider whenever the date changes, followed by one row per
 * transaction. Touch events are swallowed while HelperFunctions.LogOut() reports 1.
 */
package com.norriria.passbook;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.ParserTranscnFromTo;
import com.talreria.mybank.bankpassbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pasbk_trnscnHistoryActivity extends BaseActivity {

	HelperFunctions helperFn;
	LinearLayout layOutline;
	String appKey;
	String Url = "";
	ConnectionDetector cd;
	JSONObject jsonobjTransactions = null;
	String status;
	TextView txtvwFrom;
	TextView txtvwTo;
	TextView txtvwAcno;
	private String regUser;
	DatabaseHelper dbhelper;
	/**
	 * Holds the transactions being shown, each one a map keyed by the TAG_ constants; the offline
	 * path and onPostExecute both clear it and refill it.
	 */
	ArrayList<HashMap<String, String>> listMapTrnscns = new ArrayList<HashMap<String, String>>();
	Context context;
	/**
	 * These names are the keys of each transaction map and of each JSON transaction object; crordr
	 * is parsed as an int and passed to createRowforTrnscn.
	 */
	private String TAG_CRORDR = "crordr";
	private String TAG_AMOUNT = "trnamount";
	private String TAG_TRNDATE = "trndate";
	private String TAG_PARTICULARS = "particulars";
	/**
	 * dateFormat parses the stored trndate, such as 2015-04-20, and dateFormat2 renders it for the
	 * divider, giving 20-Apr-2015 in an English locale.
	 */
	SimpleDateFormat dateFormat2, dateFormat;
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trnscnhistory);
		context = this;
		String ip = getString(R.string.ip);
        // This endpoint is handed to the parser as the first task parameter.
        Url=ip+"/passbook/getTransForDuration/";
		appKey = getString(R.string.appKey);
		helperFn = new HelperFunctions(this);
		regUser = helperFn.getCustomerName();
		dateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dbhelper = new DatabaseHelper(this);

		// Without extras there is nothing to query, so the else branch reopens
		// Pasbk_trnscnFromToActivity without finishing this one.
		Bundle bundleFromTo = getIntent().getExtras();
		if (bundleFromTo != null) {
			String From = bundleFromTo.getString("From");
			String To = bundleFromTo.getString("To");
			String acNo = bundleFromTo.getString("acNo");
			layOutline = (LinearLayout) findViewById(R.id.lay_transaction_outline);
			txtvwFrom = (TextView) findViewById(R.id.txtviewFrom);
			txtvwTo = (TextView) findViewById(R.id.txtviewTo);
			txtvwFrom.setText(From);
			txtvwTo.setText(To);
			txtvwAcno = (TextView) findViewById(R.id.txtviewAcno);
			txtvwAcno.setText(acNo);

			cd = new ConnectionDetector(getApplicationContext());

			if (cd.isConnectingToInternet()) {
				// The five strings are passed by position, so their order is part of the contract
				// with ParserTranscnFromTo.getTrnscnFromTo.
				new GetTransactionHistory().execute(Url, From, To, acNo, appKey);
			}else{
				listMapTrnscns.clear();
				// When offline, the same date range is read from the local database; a null result
				// means there is nothing to show and leads to the toast.
				listMapTrnscns = dbhelper.getTransactionsFromTo(acNo, From, To);
				if (listMapTrnscns != null) {
					listMapTrnscns = helperFn.sortHmaptrnscn(listMapTrnscns);
					Date tempdate = null;
	                try {
	                    // Seeds the previous date with a sentinel so the first transaction's date
	                    // differs from it and gets a divider; if this parse fails, tempdate stays
	                    // null, d.equals(null) is false, and the effect is the same.
	                    tempdate = dateFormat.parse("0000-00-00");
	                } catch (ParseException e1) {
	                	ErrorReporting.reportError(e1, this.getClass().getName(), regUser);
	                    e1.printStackTrace();
	                }
	                for (HashMap<String, String> transaction : listMapTrnscns) {
	                    try {
	                        Date d = dateFormat.parse(transaction.get(TAG_TRNDATE));
	                        // A divider is added only when the date differs from the previous row,
	                        // so rows share one heading only where sortHmaptrnscn leaves same-date
	                        // entries next to each other. For example, dates 20, 20, 21 give
	                        // divider, row, row, divider, row. A date that fails to parse gets no
	                        // divider, but its row is still added.
	                        if (!d.equals(tempdate)) {
	                            layOutline.addView(helperFn.createdeviderRow1(dateFormat2.format(d)));
	                            tempdate = d;
	                        }
	                    } catch (ParseException e) {
	                    	ErrorReporting.reportError(e, this.getClass().getName(), regUser);
	                        e.printStackTrace();
	                    }
	                    layOutline.addView(helperFn.createRowforTrnscn(
	                    		transaction.get(TAG_PARTICULARS),
	                    		transaction.get(TAG_AMOUNT), Integer.parseInt(transaction.get(TAG_CRORDR))
	                    		));
	                }
				}else{
					Toast.makeText(this, R.string.no_transactions_available, Toast.LENGTH_SHORT).show();				
				}
			}
		} else {
			Intent intentback = new Intent(this,Pasbk_trnscnFromToActivity.class);
			startActivity(intentback);
		}
	}

	/**
	 * Runs the network fetch in doInBackground and builds the rows on the main thread in
	 * onPostExecute, with a non-cancelable progress dialog open in between.
	 */
	private class GetTransactionHistory extends
	AsyncTask<String, Void, String> {

private ProgressDialog Dialog = new ProgressDialog(
			Pasbk_trnscnHistoryActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getResources().getString(R.string.loading));
			Dialog.setCancelable(false);
		   	Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
	
			ParserTranscnFromTo objParser = new ParserTranscnFromTo(context);
			// The raw response string is returned unchanged; onPostExecute treats it either as
			// JSON with status and transactions or as the literal text error.
			String transcnHistoryFromTo = objParser.getTrnscnFromTo(params);

			return transcnHistoryFromTo;
		}

		@Override
		protected void onPostExecute(String result) {
			 Log.d("from to",result);
			 
				 try {
					 JSONObject jsonobject = new JSONObject(result);
					 // A 401 or 403 status means the session has expired, so the user is sent to
					 // Reg_mPinActivity and this screen finishes. A response without a status
					 // field lands in the catch and is only reported.
					 status = jsonobject.getString("status");
					 if (status.matches("403") || status.matches("401")) {
							Toast.makeText(Pasbk_trnscnHistoryActivity.this,
									R.string.session_timed_out_please_re_login, Toast.LENGTH_SHORT).show();
							Intent intentTomnpin = new Intent(
									Pasbk_trnscnHistoryActivity.this,
									Reg_mPinActivity.class);
							startActivity(intentTomnpin);
							finish();
						}
				} catch (JSONException e1) {
					ErrorReporting.reportError(e1, this.getClass().getName(), regUser);
					e1.printStackTrace();
				}
			 
			 // matches requires the whole string to equal error, so a JSON body never takes this
			 // branch.
			 if (result.matches("error")) {

				 Toast.makeText(Pasbk_trnscnHistoryActivity.this,
						R.string.no_transactions_available,
						Toast.LENGTH_LONG).show();

			 } else {
					try {
						jsonobjTransactions = new JSONObject(result);
						// Cleared before refilling so that repeated parsing does not append to old
						// entries; views already in layOutline are not removed.
						listMapTrnscns.clear();
						JSONArray jsonArrayTransactions = jsonobjTransactions.getJSONArray("transactions");
						Log.d("count object  ==>", String.valueOf(jsonArrayTransactions.length()));
						for (int i = 0; i < jsonArrayTransactions.length(); i++) {
							JSONObject objSingleTranscn = jsonArrayTransactions.getJSONObject(i);
							HashMap<String, String> mapSingletranscn = new HashMap<String, String>();
							// getString throws if any of the four fields is missing, which skips
							// the whole list through the outer catch; no rows have been added to
							// the layout at that point.
							mapSingletranscn.put(TAG_PARTICULARS,
									objSingleTranscn.getString(TAG_PARTICULARS));
							mapSingletranscn.put(TAG_AMOUNT,
									objSingleTranscn.getString(TAG_AMOUNT));
							mapSingletranscn.put(TAG_CRORDR,objSingleTranscn.getString(TAG_CRORDR));
							mapSingletranscn.put(TAG_TRNDATE, objSingleTranscn.getString(TAG_TRNDATE));
							listMapTrnscns.add(mapSingletranscn);
						}

						listMapTrnscns = helperFn.sortHmaptrnscn(listMapTrnscns);
						// Uses the same sentinel-seeded divider logic as the offline path, so both
						// paths give identical layouts for identical data.
						Date tempdate = dateFormat.parse("0000-00-00");
		                for (HashMap<String, String> transaction : listMapTrnscns) {
		                    try {
		                        Date d2 = dateFormat.parse(transaction.get(TAG_TRNDATE));
		                        if (!d2.equals(tempdate)) {
		                            layOutline.addView(helperFn.createdeviderRow1(dateFormat2.format(d2)));
		                            tempdate = d2;
		                        }
		                    } catch (ParseException e) {
		                    	ErrorReporting.reportError(e, this.getClass().getName(), regUser);
		                        e.printStackTrace();
		                    }
		                    layOutline.addView(helperFn.createRowforTrnscn(
		                    		transaction.get(TAG_PARTICULARS),transaction.get(TAG_AMOUNT),
		                    		Integer.parseInt(transaction.get(TAG_CRORDR))));
		                }

					} catch (Exception e) {
						// Any failure here, including a non-numeric crordr in parseInt, stops the
						// remaining rows and is reported; rows already added stay on screen.
						ErrorReporting.reportError(e, this.getClass().getName(), regUser);
						Log.d("error from parsing  ==>", e.getMessage());
					}
					
			 }
			
			// Runs after both branches, so the dialog opened in onPreExecute is closed after
			// success, the error text and caught parse failures alike.
			Dialog.dismiss();
			
		}

	}
	 @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	        // While LogOut() returns 1, the event is reported as unhandled and never reaches the
	        // views.
	        if (helperFn.LogOut() == 1) {
	            return false;
	        }
	        return super.dispatchTouchEvent(ev);
	    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
