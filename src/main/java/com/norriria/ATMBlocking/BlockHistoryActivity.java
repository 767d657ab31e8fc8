/*
 * Lists the user's earlier ATM card block requests. onCreate posts appKey and the device id from
 * HelperIMPS to the view-previous-request endpoint through PreviousRequest, but only when
 * ConnectionDetector reports a connection. onPostExecute turns each entry of the "blockatmList"
 * array into a map of six string fields and hands the list to PreviousRequestAdapter for the
 * RecyclerView. onDestroy cancels the task and dismisses its dialog.
 */
package com.norriria.ATMBlocking;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.directaccopening.adapter.PreviousRequestAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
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
public class BlockHistoryActivity extends BaseActivity
{
	RecyclerView rvBlockHistory;
	ArrayList<HashMap<String, String>> listPreviousRequest = null;
	PreviousRequestAdapter obj_adapter_PreviousRequest;
	HelperFunctions helper;
	ConnectionDetector cd ;
	String url = "";
	String appKey;
	HelperIMPS helperImps;

	private String TAG_AppKey = "appKey";
	private String TAG_MacID = "mac_id";
	private PreviousRequest previousRequest;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_history);
		
		rvBlockHistory = (RecyclerView) findViewById(R.id.rvBlockHistory);
		helper = new HelperFunctions(BlockHistoryActivity.this);

		String ip = getString(R.string.ip);
		url = ip + "/block-atm/view-previous-request/";
		appKey = getString(R.string.appKey);
		helperImps = new HelperIMPS(this);
		cd = new ConnectionDetector(getApplicationContext());
		// When offline, no request is made and no message is shown, so the list stays empty.
		if(cd.isConnectingToInternet()){
			previousRequest = new PreviousRequest();
			previousRequest.execute(url, appKey, helperImps.getMacID());
		}
		// Setting the layout manager after execute still works, because onPostExecute runs on the
		// main thread and cannot start before onCreate returns.
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
		rvBlockHistory.setLayoutManager(mLayoutManager);
		
	}

	@Override
	protected void onDestroy()
	{
		// previousRequest stays null when the device was offline, hence the check. A cancelled
		// task does not reach onPostExecute, so its dialog is dismissed here instead.
		if (previousRequest != null)
		{
			previousRequest.cancel(true);
			previousRequest.prgDialog.dismiss();
		}
		super.onDestroy();
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (helper.LogOut() != 1)
		{
			// Same gate as the block screen: touches pass through only while LogOut() is not 1.
			return super.dispatchTouchEvent(ev);
		}
		return false;
	}
	
	private class PreviousRequest extends AsyncTask<String, String, String> {
		private ProgressDialog prgDialog = new ProgressDialog(
				BlockHistoryActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog.setMessage(getString(R.string.news_updating));
			prgDialog.setCancelable(false);
			prgDialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			APIRequests apiReq = new APIRequests(BlockHistoryActivity.this);
			List<NameValuePair> listParams = new ArrayList<>();
			listParams.add(new BasicNameValuePair(TAG_AppKey, arg[1]));
			listParams.add(new BasicNameValuePair(TAG_MacID, arg[2]));
			String strData = apiReq.postRequest(arg[0], listParams);
			Log.d("respotp", "response received");
			return strData;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("block history", "result received");

			String custAccNo, reason, cardNo, remark, date, blockStatus;
			listPreviousRequest = new ArrayList<>();
			
			try{
				JSONObject jsonObject = new JSONObject(result);
				// A missing "blockatmList" key throws JSONException, which is handled by the catch
				// below.
				JSONArray innerJsonArray =  (JSONArray) jsonObject.get("blockatmList");
				// An empty array leaves the RecyclerView without an adapter and only shows a
				// toast.
				if(innerJsonArray.length() > 0)
				{

					for (int i = 0; i < innerJsonArray.length(); i++) {
						JSONObject jsonObject2 = innerJsonArray.getJSONObject(i);
						// Each map uses the same keys as the JSON fields it was read from.
						HashMap<String, String> map = new HashMap<>();
						custAccNo = jsonObject2.getString("custAccNo");
						reason = jsonObject2.getString("reason");
						cardNo = jsonObject2.getString("cardNo");
						remark = jsonObject2.getString("remark");
						date = jsonObject2.getString("date");
						blockStatus = jsonObject2.getString("status");
						map.put("custAccNo", custAccNo);
						map.put("reason", reason);
						map.put("cardNo", cardNo);
						map.put("remark", remark);
						map.put("date", date);
						map.put("status", blockStatus);
						listPreviousRequest.add(map);
					}
					obj_adapter_PreviousRequest = new PreviousRequestAdapter(listPreviousRequest);
					rvBlockHistory.setAdapter(obj_adapter_PreviousRequest);
				}
				else
				{
					Toast.makeText(BlockHistoryActivity.this, R.string.no_atm_card_block_request,
							Toast.LENGTH_LONG).show();
				}
			}
			catch(JSONException e)
			{
				// The parser's own message is shown to the user. Since the catch does not return,
				// the dialog is still dismissed below.
				e.printStackTrace();
				Toast.makeText(BlockHistoryActivity.this,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
			}
			
			prgDialog.dismiss();	

		}
	}
	
}
