/*
 * Collects a landline bill payment (operator, circle, amount, phone number, bill account and
 * paying account) and posts it to the server on a background task. onCreate wires the views and
 * calls loadSpinners. loadSpinners fills the operator and circle spinners from fixed name-to-code
 * maps and the account spinner from the database. onClick reads the chosen names back through
 * those maps and the stored account list, checks the input and starts RechargeAmount. The contact
 * button opens a phone picker, whose result returns through onActivityResult to contactPicked.
 * RechargeAmount's onPostExecute turns the reply into a toast and closes the screen whenever the
 * status is "true".
 */
package com.norriria.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.RechargeResponse;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Land_lineActivity extends BaseActivity implements View.OnClickListener {
    Button btnRecharge;
    Button btnCancel;
    Context context;
    String appKey;
    EditText txtMobNo, txtAmount, txtacbill;
    Spinner spnrAcNo, spnrOperator, spnrCircle;
    DatabaseHelper dbhelper;
    HelperFunctions helpersfn;
    ImageButton btnContact;
    /**
     * Request code shared by startActivityForResult in onClick and the switch in onActivityResult;
     * the two must stay equal or picked contacts are ignored.
     */
    private static final int RESULT_PICK_CONTACT = 85500;
    /**
     * Filled by loadSpinners in the same order as the account spinner's entries; onClick searches
     * it to turn the displayed text back into a bare account number.
     */
    private List<HashMap<String, String>> listAcno;
    /**
     * Paying account number sent as sender_acno; only assigned when onClick finds a matching
     * entry.
     */
    String RemitrAcNo;
    String url;
    public String[] operatorName;
    /**
     * Keys must equal the operator spinner's text exactly, since onClick looks up the trimmed
     * selected text to get the code sent to the server.
     */
    public HashMap<String, String> operatorMap;
    /**
     * Keyed by the circle spinner's text; the lookup is by name, so circleName's order (Kerala
     * first) need not follow the numeric codes.
     */
    public HashMap<String, String> circlerMap;
    public String[] circleName;
    HelperIMPS helperIMPS;
    String msg;
    ConnectionDetector cd;
    // JSON Node names
    JSONObject jsonObject = null;
    /**
     * JSON keys read from the server reply in onPostExecute.
     */
    private String TAG_Status = "status";
    private String TAG_ErrorCode = "error_code";
    private String TAG_Message = "message";
    /**
     * Customer name attached to every ErrorReporting call from this screen.
     */
    private String regUser;
    HelperFunctions helperFn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land_line);

        context = this;
        btnRecharge = (Button) findViewById(R.id.btn_recharge);
        btnRecharge.setOnClickListener(this);

        btnCancel = (Button) findViewById(R.id.btn_Rccancel);
        btnCancel.setOnClickListener(this);

        btnContact = (ImageButton) this.findViewById(R.id.btn_contact);
        btnContact.setOnClickListener(this);

        spnrAcNo = (Spinner) findViewById(R.id.spinRcAccnt);
        spnrOperator = (Spinner) findViewById(R.id.spinRcoprtr);
        spnrCircle = (Spinner) findViewById(R.id.spinRccircle);
        txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
        txtAmount = (EditText) findViewById(R.id.txtRcAmount);
        txtacbill = (EditText) findViewById(R.id.txtacbill);
        cd = new ConnectionDetector(this);
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();
        dbhelper = new DatabaseHelper(this);
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Endpoint passed as the first task argument and used as the POST target in
        // doInBackground.
        url = ip + "/imps/postpaidRecharge/";

        // Must run after the spinners and dbhelper are set up above, because it fills those
        // spinners and reads accounts from the database.
        loadSpinners();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut() returns 1 the event is swallowed without reaching super, so no view on
        // this screen gets the touch.
        if (helperFn.LogOut() == 1) return false;
        else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        Log.d("in here", "msg");
        // Only a successful result with the contact request code is handled; other request codes
        // fall through the switch and do nothing.
        if (resultCode == RESULT_OK) {
            switch (reqCode) {
                case (RESULT_PICK_CONTACT):
                    contactPicked(data);
                    break;
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    private void contactPicked(Intent data) {
        try {
            txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
            Cursor cursor = null;
            Uri uri = data.getData();
            cursor = this.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String phoneNo;
                // "data1" is the column ContactsContract uses for a phone number, so the picked
                // row's number is read directly.
                int phoneIndex = cursor.getColumnIndex("data1");
                // Strips every non-digit, e.g. "+44 20 7946 0958" becomes "442079460958".
                phoneNo = cursor.getString(phoneIndex).replaceAll("[^0-9]", "");

                cursor.close();

                // keep only the last 10 digits
                if (phoneNo.length() > 10) {
                    // Keeps the trailing ten digits to drop a country prefix: "442079460958" (12
                    // digits) becomes substring(2, 12) = "2079460958".
                    phoneNo = phoneNo.substring((phoneNo.length() - 10), phoneNo.length());
                }
                txtMobNo.setText(phoneNo);
            }
        } catch (Exception e) {
            // Any failure while reading the contact is reported and the number field is left
            // unchanged.
            ErrorReporting.reportError(e, this.getClass().getName(), regUser);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_recharge:
                // Server codes come from the maps built in loadSpinners, keyed by the text shown
                // in each spinner.
                String operatorCode = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
                String circleID = circlerMap.get(spnrCircle.getSelectedItem().toString().trim());
                String rechrgeAmount = txtAmount.getText().toString().trim();
                String mobileNo = txtMobNo.getText().toString().trim();
                String customDisplayAccountNumber = spnrAcNo.getSelectedItem().toString();
                for (HashMap<String, String> temp : listAcno) {
                    // Match the whole spinner text "shortName - accno", taking the first stored
                    // account whose display text equals it. If none matches, RemitrAcNo
                    // keeps its earlier value, which is null before any match.
                    if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
                        RemitrAcNo = temp.get("accno");
                        break;

                    }
                }
                String account = txtacbill.getText().toString().trim();
                String mode = "landline";
                // All four fields must be non-empty; the bill account text is sent as typed
                // without this check.
                if (validate(operatorCode, circleID, rechrgeAmount, mobileNo)) {
                    int amount;
                    try {
                        // Non-numeric or too-large text, e.g. "12.5" or "99999999999", falls to
                        // Integer.MAX_VALUE, so it shows the maximum-amount message instead of
                        // crashing.
                        amount = Integer.parseInt(rechrgeAmount);
                    } catch (NumberFormatException e) {
                        amount = Integer.MAX_VALUE;
                    }
                    // Accepted range is 10 to 9999 inclusive: "5" is rejected as too small,
                    // "10000" as too large, "500" passes on.
                    if (amount < 10) {
                        Toast.makeText(this, R.string.minimum_amount_should_be_10, Toast.LENGTH_LONG).show();

                    } else if (amount > 9999) {
                        Toast.makeText(this, R.string.maximum_amount_should_be_9999, Toast.LENGTH_LONG).show();

                    } else if (mobileNo.length() < 6) {
                        Toast.makeText(this, R.string.please_enter_valid_mobile_number, Toast.LENGTH_SHORT).show();

                    } else if (cd.isConnectingToInternet()) {
                        // Argument order is fixed: doInBackground reads url at index 0, then mac
                        // id, number, amount, circle, operator, bill account, paying account, app
                        // key and mode at 1 to 9.
                        new RechargeAmount()
                                .execute(url, helperIMPS.getMacID(), mobileNo, rechrgeAmount, circleID, operatorCode,
                                        account, RemitrAcNo, appKey, mode
                                );
                    } else {
                        Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                        // Without a connection the screen is closed, not left open for a retry.
                        finish();
                    }
                } else {
                    Toast.makeText(this, R.string.please_fill_all_field_or_missing_circleid_or_operator, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_Rccancel:
                finish();
                break;
            case R.id.btn_contact:
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);

                break;

            default:
                break;
        }

    }

    /**
     * Returns false if any argument is empty and true otherwise, including for zero arguments; the
     * loop checks every argument without stopping early.
     */
    public boolean validate(String... params) {
        boolean flag = true;
        for (String param : params) {
            if (param.isEmpty()) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Builds all three spinner adapters and the lookup maps that onClick depends on, so it must
     * run before any click can reach onClick.
     */
    public void loadSpinners() {
        this.operatorMap = new HashMap<>();
        this.operatorName = new String[]{"Airtel Landline", "BSNL Landline", "MTNL Landline"};
        this.circleName = new String[]{"Kerala", "Andhra Pradesh", "Assam", "Bihar & Jharkhand",
                "Chennai", "Delhi", "Gujarat", "Haryana",
                "Himachal Pradesh", "Jammu & Kashmir", "Karnataka", "Kolkata",
                "Maharashtra & Goa (except Mumbai)", "Madhya Pradesh & Chhattisgarh", "Mumbai", "North East",
                "Orissa", "Punjab", "Rajasthan", "Tamil Nadu",
                "Uttar Pradesh - East", "Uttar Pradesh - West", "West Bengal"};
        this.operatorMap.put("Airtel Landline", "42");
        this.operatorMap.put("BSNL Landline", "37");
        this.operatorMap.put("MTNL Landline", "41");
        this.circlerMap = new HashMap<>();
        this.circlerMap.put("Andhra Pradesh", "1");
        this.circlerMap.put("Assam", "2");
        this.circlerMap.put("Bihar & Jharkhand", "3");
        this.circlerMap.put("Chennai", "4");
        this.circlerMap.put("Delhi", "5");
        this.circlerMap.put("Gujarat", "6");
        this.circlerMap.put("Haryana", "7");
        this.circlerMap.put("Himachal Pradesh", "8");
        this.circlerMap.put("Jammu & Kashmir", "9");
        this.circlerMap.put("Karnataka", "10");
        this.circlerMap.put("Kerala", "11");
        this.circlerMap.put("Kolkata", "12");
        this.circlerMap.put("Maharashtra & Goa (except Mumbai)", "13");
        this.circlerMap.put("Madhya Pradesh & Chhattisgarh", "14");
        this.circlerMap.put("Mumbai", "15");
        this.circlerMap.put("North East", "16");
        this.circlerMap.put("Orissa", "17");
        this.circlerMap.put("Punjab", "18");
        this.circlerMap.put("Rajasthan", "19");
        this.circlerMap.put("Tamil Nadu", "20");
        this.circlerMap.put("Uttar Pradesh - East", "21");
        this.circlerMap.put("Uttar Pradesh - West", "22");
        this.circlerMap.put("West Bengal", "23");
        ArrayAdapter<String> operatorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.operatorName);
        operatorAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        this.spnrOperator.setAdapter(operatorAdapter);
        ArrayAdapter<String> circleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.circleName);
        circleAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        this.spnrCircle.setAdapter(circleAdapter);
        // Each entry carries "shortName" and "accno"; the display text below uses the same " - "
        // format that onClick compares against, so both places must change together.
        listAcno = dbhelper.getAllAccnoWithShortName();
        List<String> mDisplayAccountList = new ArrayList<String>();
        for (HashMap<String, String> temp : listAcno) {
            String displayname = temp.get("shortName") + " - " + temp.get("accno");
            mDisplayAccountList.add(displayname);
        }
        ArrayAdapter<String> acnoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        this.spnrAcNo.setAdapter(acnoAdapter);
    }

    /**
     * Runs the POST off the UI thread and handles the reply on it, using the activity's context,
     * dbhelper, helpersfn and jsonObject fields.
     */
    public class RechargeAmount extends AsyncTask<String, Void, String> {

        /**
         * Built when the task is constructed in onClick, which runs on the UI thread, and
         * dismissed at the start of onPostExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(Land_lineActivity.this, R.style.CustomDialog);
        RechargeResponse objRchrgResponse;

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            // Not cancelable, so the user cannot dismiss it and act again while the request is in
            // flight.
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... names) {
            APIRequests apiReq = new APIRequests(context);
            // Ten pairs are added below; the initial capacity of nine is only a size hint and the
            // list grows as needed.
            List<NameValuePair> listParams = new ArrayList<NameValuePair>(9);
            listParams.add(new BasicNameValuePair("mac_id", names[1]));
            listParams.add(new BasicNameValuePair("receiver_id", names[2]));
            listParams.add(new BasicNameValuePair("txn_amt", names[3]));
            listParams.add(new BasicNameValuePair("circle", names[4]));
            listParams.add(new BasicNameValuePair("operator", names[5]));
            listParams.add(new BasicNameValuePair("account", names[6]));
            listParams.add(new BasicNameValuePair("sender_acno", names[7]));
            listParams.add(new BasicNameValuePair("appKey", names[8]));
            listParams.add(new BasicNameValuePair("mode", names[9]));
            // Customer name is read from the database here, not from the regUser field.
            listParams.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
            // The raw reply text, whatever postRequest returns, is handed unchanged to
            // onPostExecute.
            String responseData = apiReq.postRequest(names[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            String status = "", errCode = "", msg = "";

            Dialog.dismiss();
            String errormsg;
            // A reply that does not start with "{" or "[" is not parsed; helpersfn maps the raw
            // text to a message. A reply starting with "[" passes this test but makes JSONObject
            // throw, which shows the administrator message.
            if (!result.startsWith("{") && !result.startsWith("[")) {
                errormsg = helpersfn.respMessage(result);
                Toast.makeText(Land_lineActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    jsonObject = new JSONObject(result);

                    // Storing each json item in variable
                    status = jsonObject.getString(TAG_Status);
                    errCode = jsonObject.getString(TAG_ErrorCode);
                    msg = jsonObject.getString(TAG_Message);
                    // A 401 or 403 status sends the user to Reg_mPinActivity and returns, skipping
                    // the status checks below.
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(Land_lineActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(Land_lineActivity.this, Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                        return;
                    }

                } catch (JSONException e) {
                    ErrorReporting.reportError(e, this.getClass().getName(), regUser);
                    // Repeats the 401/403 handling for a reply whose status was read before a
                    // later field failed; any other parse failure shows the administrator message.
                    if (status.matches("403") || status.matches("401")) {

                        Toast.makeText(Land_lineActivity.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(Land_lineActivity.this, Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                    } else {
                        Toast.makeText(Land_lineActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                }
                // Reached after the catch block too, using whatever fields were read before the
                // failure. Under status "true", errCode 101 is checked first, so a 101 reply
                // counts as failed even if its message mentions an invalid amount; then the
                // message text, then 103 as pending, and anything else counts as success.
                if (status.equalsIgnoreCase("true")) {
                    if (errCode.equalsIgnoreCase("101")) {
                        Toast.makeText(Land_lineActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (msg.toLowerCase().contains("invalid amount")) {
                        Toast.makeText(Land_lineActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
                        finish();

                    } else if (errCode.equalsIgnoreCase("103")) {
                        Toast.makeText(Land_lineActivity.this, R.string.recharge_on_pending, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        {
                            Toast.makeText(Land_lineActivity.this, R.string.successfull, Toast.LENGTH_SHORT).show();
                            finish();

                        }
                    }
                } else {
                    // Any other status is mapped to text by its error code; the activity stays
                    // open so the user can correct the input and try again.
                    errormsg = helpersfn.respMessage(errCode);
                    Toast.makeText(Land_lineActivity.this, errormsg, Toast.LENGTH_LONG).show();
                }
            }

        }
    }
}
