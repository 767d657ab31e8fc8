/*
 * Lets the user pick a deposit scheme for the type passed in the "deposit_type" extra; "FD", "RD"
 * and "CC" each set their own title. onCreate clears leftover direct-account-opening rows, and
 * GetDetails then asks the server for schemes, filling both the spinner and a name-to-id map.
 * Selecting a spinner item looks up its id in the map and stores it in productID. The forward
 * button saves the type and productID in the local database before opening SelectAccountActivity.
 */
package com.norriria.directaccopening;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenFixedDeposit extends BaseActivity implements View.OnClickListener
{
    private ImageView ivForward;
    private Spinner spinnerScheme;
    private TextView tvAdd;
    String tdType;
    String Url="";
    private String appKey;
    HelperFunctions helper;
    HelperIMPS helperIMPS;
    DatabaseHelper dbhelper;
    private ArrayList<String> schemelist;
    private ArrayAdapter<String> schemeAdapter;
    /**
     * map links each displayed ProductName to its ProductID. A repeated name keeps the id of its
     * last occurrence, while the spinner lists it once per occurrence.
     */
    Map<String,String> map = new HashMap<String, String>();
    String productID;
    String ip;

    /**
     * Touches are dropped while helper.LogOut() returns 1, as in OTPVerificationActivity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(helper.LogOut()==1)
        {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_fixed_deposit);

        ivForward = (ImageView)findViewById(R.id.btn_forward);
        ivForward.setOnClickListener(this);

        spinnerScheme = (Spinner)findViewById(R.id.scheme_spinner);
        tvAdd = (TextView)findViewById(R.id.textView);

        helperIMPS = new HelperIMPS(this);
        helper = new HelperFunctions(this);
        dbhelper = new DatabaseHelper(this);
        appKey = getString(R.string.appKey);
        ip = getString(R.string.ip);
        Intent intent = getIntent();
        tdType = intent.getStringExtra("deposit_type");
        dbhelper = new DatabaseHelper(this);
        // Rows left from an earlier attempt are cleared only when the table is not empty.
        int count = dbhelper.tblDirectAccdbCount();
        if(count!=0)
        {
            dbhelper.deleteDrctAccOpengMaturityOptCode();
        }
        // tdType must not be null here, or equalsIgnoreCase throws; any type other than FD, RD or
        // CC keeps the layout's own title text.
        if(tdType.equalsIgnoreCase("FD"))
        {
            tvAdd.setText(R.string.open_fixed_deposit);
        }
        else if (tdType.equalsIgnoreCase("RD"))
        {
            tvAdd.setText(R.string.open_recurring_deposit);
        }
        else if (tdType.equalsIgnoreCase("CC"))
        {
            tvAdd.setText(R.string.open_cumulative_deposit);
        }
        Url = ip + "/term-deposit/get-schemes/";
        schemelist = new ArrayList<String>();
        // The request runs asynchronously, so the spinner stays empty until the reply is handled.
        new GetDetails().execute(Url,tdType,appKey);
        spinnerScheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected name is turned back into an id through map, so two schemes with one
                // name both resolve to the same id.
                String stateName = spinnerScheme.getSelectedItem().toString();
                productID = map.get(stateName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_forward:
            	// A null or empty productID means no scheme is available to choose.
            	// productID is always set to the last loaded id once the list loads, so the empty
            	// check rarely applies.
            	if(productID == null || productID.equals(""))
            	{
            		Toast.makeText(this, R.string.select_scheme, Toast.LENGTH_SHORT).show();
            	}
            	else
            	{
            		Intent intent = new Intent(this,SelectAccountActivity.class);
                    intent.putExtra("deposit_type",tdType);
                    intent.putExtra("ProductID",productID);
                    // Earlier stored rows are cleared first, then the chosen type and product id
                    // are inserted.
                    dbhelper.deleteDrctAccOpengMaturityOptCode();
                    dbhelper.insertDrctAccOpeningDepositType(tdType,productID);

                    startActivity(intent);
            	}
                break;
            default:
                break;
        }
    }
    public class GetDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(OpenFixedDeposit.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(OpenFixedDeposit.this);

            List<NameValuePair> listParams = new ArrayList<NameValuePair>();

            // The deposit type travels as reqType together with the app key.
            listParams.add(new BasicNameValuePair("reqType", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));

            String responseData = apiReq.postRequest(params[0],
                    listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("result ","result "+result);
            super.onPostExecute(result);
            Dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // status must equal "true" exactly, case included. Anything else leaves the
                // spinner empty, and forward then shows the select_scheme message because
                // productID stays null.
                if(jsonObject.getString("status").equals("true"))
                {
                    JSONArray schemes = jsonObject.getJSONArray("schemeList");
                    for(int i=0;i<schemes.length();i++)
                    {
                        JSONObject obj = schemes.getJSONObject(i);
                        String ProductName = obj.getString("ProductName");
                        productID = obj.getString("ProductID");
                        map.put(ProductName,productID);
                        schemelist.add(ProductName);
                        // A new adapter is built and set on every pass; the one from the final
                        // pass, holding the full list, is what remains.
                        schemeAdapter = new ArrayAdapter<String>(OpenFixedDeposit.this,android.R.layout.simple_spinner_dropdown_item, schemelist);
                        spinnerScheme.setAdapter(schemeAdapter);
                    }
                }
            } catch (JSONException e) {
                // A parse error or missing key is only logged; schemes parsed before the failure
                // stay in the list and the spinner.
                e.printStackTrace();
            }
        }
    }
}
