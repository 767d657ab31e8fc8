/*
 * Looks up a shop by the ID the user types and, when the server finds it, opens PaymentAcno with
 * the shop's details. A submit click checks the input and connectivity, then runs TransferAmount,
 * which posts the ID with the device's MAC ID and app key to the shop-details endpoint off the
 * main thread. onPostExecute parses a reply carrying a status and a data field whose text is
 * parsed again as its own object. It then either moves on, sends the user to Reg_mPinActivity on a
 * 401 or 403 status, or shows the server's message.
 */
package com.norriria.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMid extends BaseActivity implements View.OnClickListener{

    EditText mid;
    JSONObject data;
    ConnectionDetector cd;
    /**
     * id is the trimmed shop ID from the last submit, set in onClick before the task starts and
     * read again when the task builds the next screen's extras; data2 holds the raw text of the
     * reply's data field.
     */
    String id,appKey,name,acno,mobile,data2,url;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    JSONObject jsonObject = null;
    Context context;
    /**
     * regUser is the stored customer name, passed to ErrorReporting with each JSON failure.
     */
    private String TAG_Status="status",regUser;
    private Button mBtnSubmit,mBtnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_mid);
        context = this;

        mBtnSubmit = findViewById(R.id.btn_midSubmit);
        mBtnSubmit.setOnClickListener(this);
        cd = new ConnectionDetector(getApplicationContext());

        mBtnCancel=findViewById(R.id.mid_cncl);
        mBtnCancel.setOnClickListener(this);

        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // The endpoint is the ip resource with the shop-details path appended; the task receives
        // it as params[0].
        url = ip + "/imps/GetShopDetails/";

        mid = findViewById(R.id.txtmid);
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        regUser=helpersfn.getCustomerName();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu with no entries.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_midSubmit:
                id = mid.getText().toString().trim();
                // Only an empty value is rejected here; any other text, letters included, goes to
                // the server unchanged.
                if (id.isEmpty()) {
                    Toast.makeText(this, R.string.enter_valid_mid, Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        // doInBackground reads these by index, so the order must stay URL, MAC ID,
                        // app key, shop ID at indexes 0 to 3.
                        new TransferAmount().execute(url, helperIMPS.getMacID(), appKey, id);
                    } else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                        // Without a connection the screen closes rather than letting the user
                        // retry.
                        finish();
                    }
                }
                break;
            case R.id.mid_cncl:
                finish();
                break;
        }
    }



    public class TransferAmount extends AsyncTask<String, Void, String> {
        /**
         * setCancelable(false) in onPreExecute keeps the user from dismissing this dialog, so
         * input is blocked until onPostExecute dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(PaymentMid.this,R.style.CustomDialog);

        protected void onPreExecute() {
            Dialog.setMessage(getResources().getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            APIRequests apiReq=new APIRequests(context);

            List<NameValuePair> listParams = new ArrayList<>(3);
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("id", params[3]));

            // Runs on a background thread; the text postRequest returns is handed unchanged to
            // onPostExecute on the UI thread.
            String responseData =apiReq.postRequest(params[0],listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            // Only text starting with a brace or bracket is parsed; anything else gets the generic
            // toast. A reply starting with [ still reaches new JSONObject, which throws, so it
            // ends in the same generic toast through the outer catch.
            if(result.startsWith("{")||result.startsWith("["))
            {
                try {
                    jsonObject = new JSONObject(result);

                    String status = jsonObject.getString(TAG_Status);
                    // The comparison ignores case, so "True" or "TRUE" also counts as success.
                    if (status.equalsIgnoreCase("true")) {
                        data2 = jsonObject.getString("data");
                        // getString returns the data value as text, which is parsed again into its
                        // own object; if data is absent or its text is not a JSON object, the
                        // outer catch handles it.
                        data = new JSONObject(data2);
                        name = data.getString("ShopName");
                        acno = data.getString("AcNo");
                        mobile = data.getString("MobNo");

                        Intent iMidToAc = new Intent(PaymentMid.this, PaymentAcno.class);
                        iMidToAc.putExtra("name", name);
                        iMidToAc.putExtra("id", id);
                        iMidToAc.putExtra("acno",acno);
                        iMidToAc.putExtra("mobile", mobile);
                        startActivity(iMidToAc);
                        // Finishing removes the lookup screen, so going back from PaymentAcno does
                        // not return here.
                        PaymentMid.this.finish();

                    }
                    //403 -- forbidden.
                    //401 -- Unauthorized
                    else if(status.matches("403")||status.matches("401"))
                    {
                        // matches takes a regex that must cover the whole string, so only a status
                        // of exactly 403 or 401 lands here; this screen stays open beneath
                        // Reg_mPinActivity.
                        Toast.makeText(PaymentMid.this,R.string.token_authentication_failed,Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin=new Intent(PaymentMid.this,Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                    }
                    else {
                        try {
                            // Any other status shows the server's data text as the message; if
                            // data is missing, the inner catch reports the error and shows the
                            // token failure message instead.
                            String data_content = jsonObject.getString("data");
                            Toast.makeText(PaymentMid.this, data_content, Toast.LENGTH_LONG).show();
                        }
                        catch (JSONException e)
                        {
                            ErrorReporting.reportError(e,getClass().getName(),regUser);
                            Toast.makeText(PaymentMid.this,R.string.token_authentication_failed,Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // Reached for a malformed reply or a missing status, ShopName, AcNo or MobNo
                    // key; the screen stays open so the user can submit again.
                    ErrorReporting.reportError(e,getClass().getName(),regUser);
                    Toast.makeText(PaymentMid.this,R.string.some_thing_went_wrong_please_try_after_some_time,Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(PaymentMid.this,R.string.some_thing_went_wrong_please_try_after_some_time,Toast.LENGTH_SHORT).show();
            }

        }

    }

}
