/*
 * Shows a product-account request screen whose header joins a product name from the "PCADetails"
 * preferences with a suffix string. The agreement text appears in a text view and also, wrapped in
 * a justified HTML paragraph, in a web view. Accepting posts the device ID and app key to the
 * request endpoint on a background task. On a "true" status the task stores "PCAAccStatus" = "1"
 * in the same preferences file and closes the screen; otherwise it shows an error toast. Declining
 * just closes the screen.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PCAAccountOpeningActivity extends BaseActivity implements View.OnClickListener {

    Button btnAccept, btnDecline;
    TextView txthead, txtusreagreement;
    String ip, url, appKey, macID;
    WebView wbvwlicense;
    HelperIMPS helperIMPS;
    private HelperFunctions helperFn;
    private String regUser;
    private String TAG_Status = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcaaccount_opening);

        // Mode 0 is Context.MODE_PRIVATE, which is the same preferences file the task later writes
        // the status to.
        String PCAProdName = getApplicationContext().getSharedPreferences("PCADetails", 0)
                .getString("PCAProductName", null);
        txthead = (TextView) findViewById(R.id.txt_pcaname);
        txthead.setText(PCAProdName + " " + getString(R.string.request_s));

        helperIMPS = new HelperIMPS(this);
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();

        ip = getString(R.string.ip);
        // The endpoint is built once from the configured host string and handed to the task as its
        // first parameter.
        url = ip + "/accounts/pca-request/";
        appKey = getString(R.string.appKey);
        macID = helperIMPS.getMacID();

        String Agreement = getString(R.string.pca_license_agreement);
        txtusreagreement = (TextView) findViewById(R.id.txtuseragreement);
        txtusreagreement.setText(Agreement);

        wbvwlicense = (WebView) findViewById(R.id.webvwuseragreement);
        String text;

        // The agreement string is inserted into the HTML unchanged, so any markup it contains is
        // rendered by the web view.
        text = "<html><body><p align=\"justify\"> ";
        text += Agreement;

        text += " </p></body></html>";
        wbvwlicense.loadData(text, "text/html; charset=utf-8", "UTF-8");

        btnAccept = (Button) findViewById(R.id.btn_Accept);
        btnAccept.setOnClickListener(this);

        btnDecline = (Button) findViewById(R.id.btn_Decline);
        btnDecline.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_Accept:
                // The parameters are positional: doInBackground reads the URL, device ID and app
                // key as urls[0], urls[1] and urls[2], so this order must match.
                new PCAAccountopening().execute(url, macID, appKey);
                break;

            case R.id.btn_Decline:
                finish();
                break;
        }
    }

    //PCA Account Opening async task
    public class PCAAccountopening extends AsyncTask<String, Void, String> {

        /**
         * Created with each task instance, so every execute gets its own non-cancelable dialog,
         * which onPostExecute dismisses.
         */
        private ProgressDialog Dialog = new ProgressDialog(PCAAccountOpeningActivity.this	, R.style.CustomDialog);
        @Override
        protected void onPreExecute() {

            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {

            APIRequests apiReq = new APIRequests(PCAAccountOpeningActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();

            listParams.add(new BasicNameValuePair("macID", urls[1]));
            listParams.add(new BasicNameValuePair("appKey", urls[2]));

            // Runs off the UI thread; the raw response text goes to onPostExecute unchanged.
            String responseData = apiReq.postRequest(urls[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();

            // A response that does not begin with an object or array bracket, such as an HTML
            // error page, is treated as a failure without being parsed.
            if ((!result.startsWith("{")) && (!result.startsWith("["))) {
                Toast.makeText(PCAAccountOpeningActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            } else {

                try
                {
                    Log.d("in post : ",result);
                    JSONObject jsonObject = new JSONObject(result);

                    /**
                     * to get the status
                     * */
                    String status = jsonObject.getString(TAG_Status);

                    // The status is compared as text, so a JSON boolean true and the string "true"
                    // in any letter case both count as success.
                    if (status.equalsIgnoreCase("true")) {

                        //To save the Status
                        SharedPreferences spreferenceImps = getApplicationContext().getSharedPreferences("PCADetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = spreferenceImps.edit();
                        // apply writes to disk in the background; the in-memory value is updated
                        // at once.
                        editor.putString("PCAAccStatus", "1");
                        editor.apply();

                        Toast.makeText(PCAAccountOpeningActivity.this, R.string.account_opening_request_submitted, Toast.LENGTH_LONG).show();
                        PCAAccountOpeningActivity.this.finish();

                    } else {
                        Toast.makeText(PCAAccountOpeningActivity.this, R.string.error_in_account_opening_request, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A body that starts with "[" or has no "status" key reaches this branch,
                    // because JSONObject parsing or getString throws.
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    Toast.makeText(PCAAccountOpeningActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }
}
