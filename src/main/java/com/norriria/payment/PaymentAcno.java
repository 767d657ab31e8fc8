/*
 * Lets the user pay a payee whose details come in the launching intent, drawing the money from one
 * of their own accounts stored in the local database. onCreate reads the payee extras and fills
 * the account spinner through loadSpinners. Submit resolves the chosen account and checks it with
 * validate, then asks for confirmation before starting TransferAmount. TransferAmount posts the
 * request off the UI thread and reads the JSON reply. A success opens alert; other replies show a
 * toast or send the user back to mPin entry. The fields amount and RemitrAcNo are written in
 * onClick and read by validate, TransferAmount's caller and alert.
 */
package com.norriria.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAcno extends BaseActivity implements View.OnClickListener {

    private Button mBtnSubmit;
    private Button mBtnCancel;
    Spinner spnrAcNo;
    String amount;
    JSONObject jsonObject = null;
    JSONObject data;
    EditText Amount;
    EditText RefID;
    TextView name1, acno1, txt1;
    String acno, id, mobile, name, RefId, RemitrAcNo;
    String appKey, url, xml;
    Context context;
    HelperFunctions helpersfn;
    HelperIMPS helperIMPS;
    String data2;
    ConnectionDetector cd;
    Calendar c;
    SimpleDateFormat df;
    String formattedDate;
    ImageView imgAddBenef;
    DatabaseHelper dbhelper;
    private List<HashMap<String, String>> listAcno;
    String refCaption;
    private String regUser;

    private String TAG_Status = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        c = Calendar.getInstance();
        // The request date is formatted once, when the screen opens, as day, abbreviated month and
        // four-digit year. It is not re-read at submit time.
        df = new SimpleDateFormat("dd-MMM-yyyy");
        formattedDate = df.format(c.getTime());
        setContentView(R.layout.payment_acno);

        mBtnSubmit = (Button) findViewById(R.id.btn_amtSubmit);
        mBtnSubmit.setOnClickListener(this);
        cd = new ConnectionDetector(getApplicationContext());

        spnrAcNo = (Spinner) findViewById(R.id.spinRcAccnt);

        mBtnCancel = (Button) findViewById(R.id.btn_cncl);
        mBtnCancel.setOnClickListener(this);

        Amount = (EditText) findViewById(R.id.txtpaymentamt);
        RefID = (EditText) findViewById(R.id.txtRefID);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Every payment from this screen is posted to this one endpoint under the configured
        // server address.
        url = ip + "/imps/payment_to_shop/";

        // getExtras() must return a bundle, so this screen has to be started with extras.
        // PaymentBeneficiaryActivity supplies name, id, acno and mobile; keys left out of the
        // bundle read as null.
        xml = getIntent().getExtras().getString("QR_Code");
        name = getIntent().getExtras().getString("name");
        acno = getIntent().getExtras().getString("acno");
        id = getIntent().getExtras().getString("id");
        mobile = getIntent().getExtras().getString("mobile");

        try {
            refCaption = getIntent().getExtras().getString("txtRefCaption");
            // Pre-fills the remarks field with a caption from the caller. Its text later becomes
            // the optional remarks parameter and the reference shown in alert.
            RefID.setText(refCaption);
        } catch (Exception Ex) {
            ErrorReporting.reportError(Ex, getClass().getName(), regUser);
            Ex.printStackTrace();
        }

        txt1 = (TextView) findViewById(R.id.txt1);
        name1 = (TextView) findViewById(R.id.name);
        acno1 = (TextView) findViewById(R.id.mid);

        name1.setText(name);
        // The second label shows the payee id (MID), not the payee account number held in acno.
        acno1.setText(id);

        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        // regUser labels every error report sent from this screen and its task.
        regUser = this.helpersfn.getCustomerName();
        dbhelper = new DatabaseHelper(this);

        // This call must come after dbhelper is created, because it reads the account rows from
        // it.
        loadSpinners();

        imgAddBenef = (ImageView) findViewById(R.id.imgAddBenef);
        imgAddBenef.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The add-beneficiary icon passes the payee's MID and name on, so
                // BeneficiaryActivity can start from this payee.
                Intent iMidToAc = new Intent(PaymentAcno.this, BeneficiaryActivity.class);
                iMidToAc.putExtra("MID", id);
                iMidToAc.putExtra("Name", name);
                startActivity(iMidToAc);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives the screen an empty options menu.
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btn_amtSubmit:
            // The amount is stored in the field so that validate, the confirmation handler and
            // alert all see the same text.
            amount = Amount.getText().toString().trim();
            // Spinner entries have the form "shortName - accno" (see loadSpinners), so the account
            // number is recovered by matching the whole label built from each stored row. The first
            // account whose label equals the selection wins.
            String customDisplayAccountNumber = spnrAcNo.getSelectedItem().toString();

            for (HashMap<String, String> temp : listAcno) {
                if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
                    RemitrAcNo = temp.get("accno");
                    break;
                }
            }
            // validate checks the amount and account resolved just above; it shows its own toast
            // when it returns false.
            if (validate()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(Html.fromHtml("<font color='#FF7F27'>" + getString(R.string.confirm_payment) + "</font>"));
                adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The amount and account are read again when OK is pressed, so the request
                        // carries whatever the fields hold at confirmation time.
                        amount = Amount.getText().toString().trim();
                        String customDisplayAccountNumber = spnrAcNo.getSelectedItem().toString();

                        for (HashMap<String, String> temp : listAcno) {
                            if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
                                RemitrAcNo = temp.get("accno");
                                break;
                            }
                        }
                        try {
                            boolean isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                // Only whole positive numbers go through. "0" gets the
                                // valid-amount toast, while text such as "12.50" makes parseInt
                                // throw, and the catch below then shows the generic error toast.
                                if (Integer.parseInt(amount) > 0) {
                                    // The argument order must match the params indices in
                                    // doInBackground: 0 is the url, 1 to 9 are the mac_id to
                                    // RemitrAcNo parameters, and 10 is the remarks text.
                                    new TransferAmount().execute(url, helperIMPS.getMacID(), appKey, amount, acno, name, mobile, id, formattedDate, RemitrAcNo, RefID
                                            .getText().toString());
                                } else {
                                    Toast.makeText(PaymentAcno.this, R.string.enter_a_valid_amount, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(PaymentAcno.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                                // With no connection the toast is shown and the whole screen
                                // closes, not just the dialog.
                                finish();
                            }
                        } catch (Exception e) {
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            Toast.makeText(PaymentAcno.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                });
                adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the confirmation also closes the payment screen.
                        finish();
                    }
                });

                adb.show();

            }

            break;

        case R.id.btn_cncl:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Sends one payment request on a worker thread while a progress dialog blocks the UI, then
     * interprets the reply on the UI thread.
     */
    public class TransferAmount extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(PaymentAcno.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getResources().getString(R.string.please_wait));
            // The dialog is not cancellable, so the user waits until onPostExecute dismisses it.
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The raw response text from postRequest is handed unchanged to onPostExecute, which
            // copes with null and non-JSON text.
            APIRequests apiReq = new APIRequests(context);

            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("amount", params[3]));
            listParams.add(new BasicNameValuePair("acno", params[4]));
            listParams.add(new BasicNameValuePair("name", params[5]));
            listParams.add(new BasicNameValuePair("mobile", params[6]));
            listParams.add(new BasicNameValuePair("id", params[7]));
            listParams.add(new BasicNameValuePair("requestDate", params[8]));
            listParams.add(new BasicNameValuePair("RemitrAcNo", params[9]));

            if (!params[10].isEmpty()) { // Do not consider parameter 'remarks' if it is empty
                listParams.add(new BasicNameValuePair("remarks", params[10]));
            }

            String responseData = apiReq.postRequest(params[0], listParams);

            return responseData;

        }

        @Override
        protected void onPostExecute(String result) {

            Dialog.dismiss();
            String status = "";

            // Only text beginning with "{" or "[" is parsed. A top-level array still fails in the
            // JSONObject constructor and ends up in the catch below.
            if (result != null && (result.startsWith("{") || result.startsWith("["))) {
                try {

                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString(TAG_Status);

                    // The data member is read as text and parsed again, so it may arrive either as
                    // a nested object or as a string holding JSON. For example, a data value of
                    // {"ErrMsg":"OK"} together with status "true" counts as success.
                    data2 = jsonObject.getString("data");
                    data = new JSONObject(data2);

                    String errCode = data.getString("ErrMsg");

                    // A payment counts as successful only when status is "true" and ErrMsg is "OK"
                    // (both case-insensitive). A 401/403 status sends the user back to mPin entry;
                    // otherwise the server's ErrMsg text is shown.
                    if (status.equalsIgnoreCase("true")) {
                        if (errCode.equalsIgnoreCase("OK")) {
                            alert(getString(R.string.payment_completed_successfully));
                        } else {
                            Toast.makeText(PaymentAcno.this, errCode, Toast.LENGTH_LONG).show();
                        }

                    } else if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(PaymentAcno.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(PaymentAcno.this, Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                        finish();
                    } else {
                        Toast.makeText(PaymentAcno.this, errCode, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    // This branch is reached when status was read before parsing failed, for
                    // instance status "401" with a data value that is not JSON. It still sends the
                    // user to mPin entry.
                    if (status.matches("403") || status.matches("401")) {
                        // The error says unauthorized, redirect to mPin screen
                        Toast.makeText(PaymentAcno.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(PaymentAcno.this, Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                        finish();
                    } else {
                        try {
                            // When data is plain text rather than JSON, that text is shown as the
                            // message. For example, a data value of "Invalid request" appears in
                            // the toast.
                            jsonObject = new JSONObject(result);
                            data2 = jsonObject.getString("data");
                            Toast.makeText(PaymentAcno.this, data2, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e1) {
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            Toast.makeText(PaymentAcno.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                // A null response closes the progress dialog and shows nothing; other non-JSON
                // text gets the generic error toast.
                if (result != null) {
                    Toast.makeText(PaymentAcno.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Checks the amount first, then the source account, and stops at the first failure after
     * showing its toast. Whether the amount is positive is checked later, when the payment is
     * confirmed.
     */
    public boolean validate() {
        if (amount.isEmpty()) {
            Toast.makeText(PaymentAcno.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (RemitrAcNo.isEmpty()) {
            Toast.makeText(PaymentAcno.this, R.string.choose_account_number, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // Shows the payment result with the option to add the payee as a favourite
    public void alert(String msg) {
        // The dialog is built in code: the server message, the reference (remarks text), the payee
        // name and the amount, each line centred.
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView myMsg = new TextView(this);
        myMsg.setText(msg);
        layout.addView(myMsg);

        TextView myMsg2 = new TextView(this);
        myMsg2.setText(getString(R.string.reference_no) + RefID.getText().toString());
        layout.addView(myMsg2);

        TextView myMsg4 = new TextView(this);
        myMsg4.setText(getString(R.string.name) + " :" + name);
        layout.addView(myMsg4);

        TextView myMsg5 = new TextView(this);
        myMsg5.setText(getString(R.string.amount_rs) + amount);
        layout.addView(myMsg5);

        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        myMsg2.setGravity(Gravity.CENTER_HORIZONTAL);
        myMsg4.setGravity(Gravity.CENTER_HORIZONTAL);
        myMsg5.setGravity(Gravity.CENTER_HORIZONTAL);

        popupBuilder.setView(layout);
        popupBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        // Add favourite opens BeneficiaryActivity with this payee's MID and name, the same way the
        // add-beneficiary icon does, and closes this screen.
        popupBuilder.setPositiveButton(R.string.add_favourite, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int Id) {
                dialog.cancel();

                Intent iMidToAc = new Intent(PaymentAcno.this, BeneficiaryActivity.class);
                iMidToAc.putExtra("MID", id);
                iMidToAc.putExtra("Name", name);
                startActivity(iMidToAc);
                finish();

            }
        });

        // Not cancellable, so the dialog can only be left through OK or Add favourite, and both
        // close this screen.
        popupBuilder.setCancelable(false);
        AlertDialog dialog = popupBuilder.show();

        dialog.show();
    }

    public void loadSpinners() {

        // Each row is a map with "shortName" and "accno" keys; both the labels below and the
        // lookup in onClick read those keys.
        listAcno = dbhelper.getAllAccnoWithShortName();
        String displayname;

        List<String> mDisplayAccountList = new ArrayList<String>();

        for (HashMap<String, String> temp : listAcno) {
            // This label format is what the label match in onClick relies on to recover the
            // account number.
            displayname = temp.get("shortName") + " - " + temp.get("accno");
            mDisplayAccountList.add(displayname);
        }
        // If no accounts are stored, the spinner has no entries.
        ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        // Specify the layout to use when the list of choices appears
        acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        // Apply the adapter to the spinner
        spnrAcNo.setAdapter(acnoAdapter);
    }

}
