/*
 * Drives a prepaid mobile recharge screen: the user picks a debit account, an operator and a
 * circle, enters a mobile number and an amount, and the activity posts the recharge to the
 * server's /imps endpoints. The spinners are filled from fixed name-to-code maps and from accounts
 * stored locally. When a number of at least 10 characters is typed or picked, a background lookup
 * runs, and the operator and circle codes it returns are mapped back to spinner labels and
 * selected. Browse plans fetches plans for the chosen operator and circle and shows them in a
 * fragment, whose listener writes the chosen amount back. Each server call runs in an AsyncTask
 * that shows a non-cancelable progress dialog and handles the reply on the main thread.
 */
package com.norriria.recharge;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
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

/**
 * Handles clicks for cancel, the contact picker, recharge and browse plans through one onClick
 * switch on the view id.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    ImageButton btnContact;
    Button btnRecharge, btnCancel;
    Spinner spnrAcNo, spnrOperator, spnrCircle;
    EditText txtMobNo, txtAmount;
    /**
     * Holds the last parsed recharge reply; RechargeAmount overwrites it each time a JSON result
     * arrives.
     */
    JSONObject jsonObject = null;
    /**
     * Recent fills this with the array from the favourites endpoint; it stays null if the reply
     * does not start like JSON or fails to parse.
     */
    JSONArray jsonarray = null;
    ConnectionDetector cd;
    /**
     * Spinner labels in display order; the first entry of each array is the default selection,
     * Airtel and Kerala.
     */
    public String[] operatorName, circleName;
    /**
     * Keys are the exact spinner labels and values are the codes sent as operator and circle.
     * Every label in the arrays has an entry, so looking up the selected label finds a code.
     */
    public HashMap<String, String> operatorMap, circlerMap;
    /**
     * Request code that onActivityResult matches to route the picker's result to contactPicked.
     */
    private static final int RESULT_PICK_CONTACT = 12;
    /**
     * One map per stored account, with shortName and accno keys. It is loaded in loadSpinners and
     * searched again on recharge to turn the selected label back into an account number.
     */
    private List<HashMap<String, String>> listAcno;
    Context context;
    HelperFunctions helperFn;
    /**
     * RemitrAcNo is the sender account resolved at recharge time; ip is the server base read from
     * resources and put in front of every endpoint.
     */
    String RemitrAcNo, ip = "";
    DatabaseHelper dbhelper;
    /**
     * url posts the recharge; url2 fetches the favourites list at start-up.
     */
    String url, url2;
    ArrayAdapter<String> operatorAdapter, circleAdapter;
    private String regUser;
    HelperIMPS helperIMPS;
    String appKey;
    private TextView txtbrowseplans;

    /**
     * Request code that ties the READ_CONTACTS prompt to onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 10;
    /**
     * Set in the browse plans branch of onClick and handed to RechargePlanFragment, so that a
     * picked plan fills the amount field.
     */
    private RecyclerViewSubmitListener mRecyclerViewSubmitListener;
    String vendorTypeUrl;
    /**
     * Device id from helpersfn.getUUID, sent only with the operator lookup; the recharge and
     * favourites calls use helperIMPS.getMacID instead.
     */
    String macID;
    HelperFunctions helpersfn;
    /**
     * JSON keys read from server replies; the PONNUS ones belong to the nested objects inside the
     * operator lookup's result field.
     */
    private String TAG_Status = "status", TAG_Number="mobile_no", TAG_ErrorCode="error_code", TAG_Message="message",TAG_RESULT="result",
            TAG_PONNUS_STATUS="status",TAG_PONNUS_MESSAGE="message",TAG_PONNUS_RESPONSE="response",TAG_PONNUS_OPERATOR="operator",
            TAG_PONNUS_OPERATOR_ID="operator_id",TAG_PONNUS_CIRCLE="circle",TAG_PONNUS_CIRCLE_ID ="circle_id" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        context = this;
        btnRecharge = (Button) findViewById(R.id.btn_recharge);
        btnRecharge.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btn_Rccancel);
        btnCancel.setOnClickListener(this);
        btnContact = (ImageButton) findViewById(R.id.btn_contact);
        btnContact.setOnClickListener(this);
        spnrAcNo = (Spinner) findViewById(R.id.spinRcAccnt);
        spnrOperator = (Spinner) findViewById(R.id.spinRcoprtr);
        spnrCircle = (Spinner) findViewById(R.id.spinRccircle);
        txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
        txtAmount = (EditText) findViewById(R.id.txtRcAmount);
        txtbrowseplans = (TextView) findViewById(R.id.txtbrowseplans);
        txtbrowseplans.setOnClickListener(this);
        cd = new ConnectionDetector(this);
        helperFn = new HelperFunctions(this);
        dbhelper = new DatabaseHelper(this);
        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Endpoints are built once from the base ip; browse plans builds its own URL in onClick.
        url = ip + "/imps/mobileRecharge/";
        url2 = ip + "/imps/favRecharge/";
        vendorTypeUrl = ip + "/imps/get-mobile-operator/";
        macID = helpersfn.getUUID();
        // Starts the favourites request in the background while loadSpinners fills the spinners on
        // the main thread; Recent's dialog stays up until its reply arrives.
        new Recent().execute(url2, helperIMPS.getMacID());
        loadSpinners();
        //Look up operator and circle once a full number is entered
        txtMobNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchKey = s.toString();
                // Runs on every edit that leaves 10 or more characters, so each further character
                // starts another lookup. Shorter text does nothing. A number set by contactPicked
                // also passes through here.
                if (searchKey.length() >= 10) {
                    new GetVendorType().execute(vendorTypeUrl, macID, appKey, searchKey);
                }
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While LogOut reports 1, returning false drops each touch before any view sees it, so the
        // screen takes no input.
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns a result other than RESULT_OK, and the number field is left
        // as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    contactPicked(data);
                    break;
            }
        }
    }

    /**
     * Reads the phone number from the picked contact row, keeps only its digits and at most the
     * last 10 of them, then puts it in the number field. That in turn starts the operator lookup
     * through the text watcher.
     */
    private void contactPicked(Intent data) {
        try {
            txtMobNo = (EditText) findViewById(R.id.txtRcMobile);
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                String phoneNo = cursor.getString(phoneIndex).replaceAll("[^0-9]", "");
                cursor.close();
                // Example: "+91 12345-67890" is stripped to "911234567890", which has 12 digits,
                // and this step cuts it to the last 10, "1234567890".
                if (phoneNo.length() > 10) {
                    phoneNo = phoneNo.substring(phoneNo.length() - 10,phoneNo.length());
                }
                txtMobNo.setText(phoneNo);
            }
        } catch (Exception e) {
            // Any exception while reading is reported with the customer name, and the number field
            // keeps its old text, because setText is the last step in the try block.
            ErrorReporting.reportError(e,getClass().getName(),regUser);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Shared by the recharge and browse plans branches, which both fill it from the selected
        // circle label.
        String circleID = "";
        switch (v.getId()) {
            case R.id.btn_Rccancel:
                finish();
                break;
            case R.id.btn_contact:
                //Invoke contact picker intent here
                if (ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                } else {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                }
                break;
            case R.id.btn_recharge:
                // The selected labels are turned into server codes through the maps filled in
                // loadSpinners.
                String operatorCode = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
                circleID = circlerMap.get(spnrCircle.getSelectedItem().toString().trim());
                String rechrgeAmount = txtAmount.getText().toString().trim();
                String mobileNo = txtMobNo.getText().toString().trim();
                String customDisplayAccountNumber = spnrAcNo.getSelectedItem().toString();
                for (HashMap<String, String> temp : listAcno) {
                    // The account whose "shortName - accno" label equals the selected one wins. If
                    // no entry matches, RemitrAcNo keeps the value from an earlier click.
                    if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
                        RemitrAcNo = temp.get("accno");
                        break;
                    }
                }

                // validate rejects only empty strings; the amount range and number length are
                // checked afterwards.
                if (validate(operatorCode, circleID, rechrgeAmount, mobileNo)) {
                    int amount;
                    // A non-numeric or too-large amount becomes Integer.MAX_VALUE and so lands in
                    // the maximum branch: "abc" or "99999999999" shows the 9999 message, "5" or
                    // "-20" shows the minimum message, and 10 through 9999 pass.
                    try {
                        amount = Integer.parseInt(rechrgeAmount);
                    } catch (NumberFormatException e) {
                        amount = Integer.MAX_VALUE;
                    }
                    if (amount < 10) {
                        Toast.makeText(this, R.string.minimum_amount_should_be_10, Toast.LENGTH_LONG).show();
                        break;
                    } else if (amount > 9999) {
                        Toast.makeText(this, R.string.maximum_amount_should_be_9999, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The number needs at least 10 characters; a longer one is sent as typed.
                    if (mobileNo.length() < 10) {
                        Toast.makeText(this, R.string.please_enter_valid_mobile_number, Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        if (cd.isConnectingToInternet()) {
                            // The raw amount string is sent, not the parsed int. The argument
                            // order must match the params indexes read in
                            // RechargeAmount.doInBackground.
                            new RechargeAmount().execute(url, helperIMPS.getMacID(),
                                    mobileNo, rechrgeAmount, circleID, operatorCode, RemitrAcNo, appKey);

                        } else {
                            Toast.makeText(this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                            // With no connection the screen closes after the toast.
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.please_fill_all_field_or_missing_circleid_or_operator, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txtbrowseplans:
                String recharge_url = ip + "/imps/getRechargePlans/";
                // Passed through unchanged as the type field of the plans request.
                String type = "1";
                String operatorCode1 = operatorMap.get(spnrOperator.getSelectedItem().toString().trim());
                circleID = circlerMap.get(spnrCircle.getSelectedItem().toString().trim());
                if ((operatorCode1.length() > 0 && operatorCode1 != null && circleID.length() > 0 && circleID.length() > 0 && circleID != null)) {
                    // The task's onPostExecute runs later on the main thread, after this onClick
                    // has returned, so the listener assigned below is already set when
                    // showDialogFullscreen passes it to the fragment.
                    new RechargePlans().execute(recharge_url, circleID, operatorCode1, type);
                } else {
                    Toast.makeText(this, R.string.please_select_circle_and_operator, Toast.LENGTH_SHORT).show();
                }
                //Listener
                mRecyclerViewSubmitListener = new RecyclerViewSubmitListener() {
                    // The listener type requires these parcel methods; this listener writes
                    // nothing into the parcel.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i) {

                    }

                    @Override
                    public void onSubmit(int position, String plans) {
                        Log.e("position", plans);
                        txtAmount.setText(plans);
                        getSupportFragmentManager().popBackStack();
                    }
                };
                break;
        }
    }

    public class RechargePlans extends AsyncTask<String, Void, String> {
        /**
         * Each task builds its own dialog on the activity, shows it in onPreExecute and dismisses
         * it when the reply is handled.
         */
        private ProgressDialog Dialog = new ProgressDialog(RechargeActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            // Only replies that start like JSON are parsed; any other reply just closes the
            // dialog, with no message.
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On status "success" the whole reply string is passed unchanged to the
                    // fragment; on any other status the server's message field is shown.
                    if (object.getString(TAG_Status).equals("success")) {
                        showDialogFullscreen(result);
                    } else {
                        String message = object.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // params are the url, the circle code, the operator code and the type, in that order.
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<>(1);
            listParams.add(new BasicNameValuePair("circle", params[1]));
            listParams.add(new BasicNameValuePair("operator", params[2]));
            listParams.add(new BasicNameValuePair("type", params[3]));
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }
    }

    /**
     * Adds the plans fragment over the activity's root content view and records it on the back
     * stack, so the back key or the listener's popBackStack removes it again.
     */
    private void showDialogFullscreen(String result) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        RechargePlanFragment newFragment = new RechargePlanFragment(this, result, mRecyclerViewSubmitListener);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // For a little polish, specify a transition animation
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(android.R.id.content, newFragment).addToBackStack(null).commit();
    }

    public class RechargeAmount extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(RechargeActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params are the url, mac id, mobile number, amount, circle code, operator code,
            // sender account and appKey, in that order.
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<>(7);
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("receiver_id", params[2]));
            listParams.add(new BasicNameValuePair("txn_amt", params[3]));
            listParams.add(new BasicNameValuePair("circle", params[4]));
            listParams.add(new BasicNameValuePair("operator", params[5]));
            listParams.add(new BasicNameValuePair("sender_acno", params[6]));
            listParams.add(new BasicNameValuePair("appKey", params[7]));
            // The customer name is read from the local database on the background thread and sent
            // as an extra field.
            listParams.add(new BasicNameValuePair("custName", dbhelper.getCustomerName()));
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            // Empty defaults let the checks below run even when parsing stopped partway through.
            String status = "", errCode = "", msg= "", errormsg;
            Dialog.dismiss();
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString(TAG_Status);
                    errCode = jsonObject.getString(TAG_ErrorCode);
                    msg = jsonObject.getString(TAG_Message);
                    // matches takes a regex, but for these digit strings it acts as an exact
                    // comparison. A 401 or 403 status opens the mPIN screen and returns before any
                    // result handling.
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(RechargeActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(RechargeActivity.this, Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                        return;
                    }
                } catch (JSONException e) {
                    ErrorReporting.reportError(e,getClass().getName(),regUser);
                    // status holds a parsed value here only if the status field was read before a
                    // later field failed. A complete body is handled in the try block above.
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(RechargeActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(RechargeActivity.this, Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                    } else {
                        Toast.makeText(RechargeActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                }

                // Branch order matters: error code 101 means failed, then a message containing
                // "invalid amount", then code 103 means initiated, and any other code counts as
                // success. Each branch closes the screen. For example, status "true" with code
                // "103" shows the initiated message.
                if (status.equalsIgnoreCase("true")) {
                    if (errCode.equalsIgnoreCase("101")) {
                        Toast.makeText(RechargeActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (msg.toLowerCase().contains("invalid amount")) {
                        Toast.makeText(RechargeActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (errCode.equalsIgnoreCase("103")) {
                        Toast.makeText(RechargeActivity.this, R.string.recharge_initiated_successfully, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(RechargeActivity.this, R.string.successfull, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // A status other than "true" maps the error code to a user message and keeps
                    // the screen open for another try.
                    errormsg = helpersfn.respMessage(errCode);
                    Toast.makeText(RechargeActivity.this, errormsg, Toast.LENGTH_LONG).show();
                }
            } else {
                // A reply that does not start like JSON is passed whole to respMessage in place of
                // a code.
                errormsg = helpersfn.respMessage(result);
                Toast.makeText(RechargeActivity.this, errormsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false if any argument is empty and checks every argument without stopping early. For
     * example, validate("1", "11", "", "1234567890") returns false because of the empty amount.
     */
    public boolean validate(String... field) {
        boolean flag = true;
        for (String text : field) {
            if (text.isEmpty()) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Builds the fixed operator and circle tables, binds them to their spinners and fills the
     * account spinner with "shortName - accno" labels from the local database.
     */
    public void loadSpinners() {
        operatorMap = new HashMap<String, String>();
        operatorName = new String[]{"Airtel", "Vodafone", "BSNL TopUp", "BSNL Recharge/Validity (RCV)",
                "BSNL 3G", "BSNL Special (STV)", "Reliance CDMA", "Reliance GSM", "Aircel", "MTNL TopUp",
                "MTNL Recharge/Spec", "Idea", "Tata Indicom", "Loop Mobile",
                "Tata Docomo", "Tata Docomo Specia", "Virgin CDMA", "MTS", "Virgin GSM", "S Tel", "Uninor",
                "Uninor Special", "Videocon", "Videocon Special", "Jio"};
        circleName = new String[]{"Kerala", "Andhra Pradesh", "Assam", "Bihar & Jharkhand", "Chennai",
                "Delhi", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu & Kashmir", "Karnataka", "Kolkata",
                "Maharashtra & Goa (except Mumbai)", "Madhya Pradesh & Chhattisgarh", "Mumbai", "North East",
                "Orissa", "Punjab", "Rajasthan", "Tamil Nadu", "Uttar Pradesh - East", "Uttar Pradesh - West",
                "West Bengal"};

        // Keys must match the operatorName entries character for character, because onClick and
        // getKey go between labels and codes through this map.
        operatorMap.put("Airtel", "1");
        operatorMap.put("Vodafone", "2");
        operatorMap.put("BSNL TopUp", "3");
        operatorMap.put("BSNL Recharge/Validity (RCV)", "301");
        operatorMap.put("BSNL 3G", "302");
        operatorMap.put("BSNL Special (STV)", "303");
        operatorMap.put("Reliance CDMA", "4");
        operatorMap.put("Reliance GSM", "5");
        operatorMap.put("Aircel", "6");
        operatorMap.put("MTNL TopUp", "25");
        operatorMap.put("MTNL Recharge/Spec", "2501");
        operatorMap.put("Idea", "8");
        operatorMap.put("Tata Indicom", "9");
        operatorMap.put("Loop Mobile", "10");
        operatorMap.put("Tata Docomo", "11");
        operatorMap.put("Tata Docomo Specia", "1101");
        operatorMap.put("Virgin CDMA", "12");
        operatorMap.put("MTS", "13");
        operatorMap.put("Virgin GSM", "14");
        operatorMap.put("S Tel", "15");
        operatorMap.put("Uninor", "16");
        operatorMap.put("Uninor Special", "1601");
        operatorMap.put("Videocon", "17");
        operatorMap.put("Videocon Special", "1701");
        operatorMap.put("Jio", "400");

        // Circle codes run 1 to 23 in alphabetical order. Kerala, code 11, is listed first in
        // circleName, so it is the default selection.
        circlerMap = new HashMap<String, String>();
        circlerMap.put("Andhra Pradesh", "1");
        circlerMap.put("Assam", "2");
        circlerMap.put("Bihar & Jharkhand", "3");
        circlerMap.put("Chennai", "4");
        circlerMap.put("Delhi", "5");
        circlerMap.put("Gujarat", "6");
        circlerMap.put("Haryana", "7");
        circlerMap.put("Himachal Pradesh", "8");
        circlerMap.put("Jammu & Kashmir", "9");
        circlerMap.put("Karnataka", "10");
        circlerMap.put("Kerala", "11");
        circlerMap.put("Kolkata", "12");
        circlerMap.put("Maharashtra & Goa (except Mumbai)", "13");
        circlerMap.put("Madhya Pradesh & Chhattisgarh", "14");
        circlerMap.put("Mumbai", "15");
        circlerMap.put("North East", "16");
        circlerMap.put("Orissa", "17");
        circlerMap.put("Punjab", "18");
        circlerMap.put("Rajasthan", "19");
        circlerMap.put("Tamil Nadu", "20");
        circlerMap.put("Uttar Pradesh - East", "21");
        circlerMap.put("Uttar Pradesh - West", "22");
        circlerMap.put("West Bengal", "23");

        // Adapter positions follow the array order, which GetVendorType relies on through
        // getPosition.
        operatorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operatorName);
        operatorAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrOperator.setAdapter(operatorAdapter);

        circleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, circleName);
        circleAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrCircle.setAdapter(circleAdapter);

        listAcno = dbhelper.getAllAccnoWithShortName();
        List<String> mDisplayAccountList = new ArrayList<>();
        // This label format must match the one rebuilt in onClick, or no account is found there.
        for (HashMap<String, String> temp : listAcno) {
            String displayname = temp.get("shortName") + " - " + temp.get("accno");
            mDisplayAccountList.add(displayname);
        }
        ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mDisplayAccountList);
        acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrAcNo.setAdapter(acnoAdapter);
    }


    public class Recent extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(RechargeActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params are the url and then the mac id. The parsed array is kept in the jsonarray
            // field.
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<>(1);
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            // A reply starting with { makes the JSONArray constructor throw, which reports the
            // error and shows the contact-administrator message.
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    jsonarray = new JSONArray(result);
                } catch (JSONException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    Toast.makeText(RechargeActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    //Get Vendor Type
    public class GetVendorType extends AsyncTask<String, Void, String> {
        /**
         * Like the other tasks, each lookup opens its own non-cancelable dialog, which stays until
         * that lookup's reply is handled.
         */
        private ProgressDialog Dialog = new ProgressDialog(RechargeActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params are the url, device id, appKey and the number; the type field is always sent
            // as "prepaid".
            APIRequests apiReq = new APIRequests(RechargeActivity.this);
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("macID", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("mobile_number", params[3]));
            listParams.add(new BasicNameValuePair("type", "prepaid"));
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            Log.e("response", "'" + result);
            // An empty or null reply is ignored, and the spinners keep their selection.
            if (!TextUtils.isEmpty(result)) {
                JSONObject responseObject;
                try {
                    // The reply nests JSON inside strings: the outer status, then a result string
                    // parsed as a second object with its own status, then a response string parsed
                    // as a third object holding the operator and circle ids.
                    responseObject = new JSONObject(result);
                    String status = responseObject.getString(TAG_Status);
                    if (status.equalsIgnoreCase("true")) {
                        String ponnusResponse = responseObject.getString(TAG_RESULT);
                        JSONObject ponnusResult = new JSONObject(ponnusResponse);
                        String ponnusStatus = ponnusResult.getString(TAG_PONNUS_STATUS);
                        if (ponnusStatus.equalsIgnoreCase("true")) {
                            String response = ponnusResult.getString(TAG_PONNUS_RESPONSE);
                            JSONObject responseObj = new JSONObject(response);
                            String operator_name = responseObj.getString(TAG_PONNUS_OPERATOR);
                            String operatorId = responseObj.getString(TAG_PONNUS_OPERATOR_ID);
                            String circle_name = responseObj.getString(TAG_PONNUS_CIRCLE);
                            String circleId = responseObj.getString(TAG_PONNUS_CIRCLE_ID);
                            String operatorValue = operatorMap.get(operatorId);
                            String circleValue = circlerMap.get(circleId);
                            // Codes are mapped back to labels by value. For example, operator_id
                            // "400" gives "Jio" at adapter position 24, and circle_id "11" gives
                            // "Kerala" at position 0. An unknown code yields null, and that
                            // spinner keeps its selection.
                            String operatorDisplayName = getKey(operatorMap, operatorId.trim());
                            if (!TextUtils.isEmpty(operatorDisplayName)) {
                                int operatorPos = operatorAdapter.getPosition(operatorDisplayName);
                                spnrOperator.setSelection(operatorPos);
                            }
                            String circleDisplayName = getKey(circlerMap, circleId.trim());
                            if (!TextUtils.isEmpty(circleDisplayName)) {
                                int circlePos = circleAdapter.getPosition(circleDisplayName);
                                spnrCircle.setSelection(circlePos);
                            }
                        } else {
                            // Both failure branches pass the outer status string to respMessage.
                            String errormsg = helpersfn.respMessage(status);
                            Toast.makeText(RechargeActivity.this, errormsg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errormsg = helpersfn.respMessage(status);
                        Toast.makeText(RechargeActivity.this, errormsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON at any level leaves the spinners as they were and prints only
                    // a stack trace.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reverse lookup by linear scan: returns the first key whose value equals the given one, or
     * null if none does. Both maps have distinct values, so at most one key can match.
     */
    public <K, V> K getKey(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant the picker opens straight away, completing the tap that asked for
                    // the permission; a denial or an empty result does nothing.
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                }
                return;
        }
    }
}
