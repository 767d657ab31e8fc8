/*
 * Lets a user pay a merchant from a notification. Intent extras fill in the merchant name, id,
 * amount and reference. The user picks a debit account from a spinner built from locally stored
 * accounts, confirms, and a background task posts the payment to the server. Spinner labels are
 * "shortName - accno" and are mapped back to a raw account number by rebuilding that same label,
 * so loadSpinners and onClick must share one format. The amount and chosen account sit in shared
 * fields that onClick, validate, the task and the receipt dialog all read.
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
import android.util.Log;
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
import com.norriria.firebase.NotificationDisplayActivity;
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

public class NotifiactionPaymentAcno extends BaseActivity implements View.OnClickListener{
   /**
    * Shared between the click handlers, the task and the receipt dialog: amount and RemitrAcNo
    * hold the values being paid, RefId holds the server's transaction id for the receipt, and url
    * and urlAddBenef are built from the ip resource in onCreate.
    */
   String xml,name, acno, mobile, id, RefId, amount, appKey,RemitrAcNo, data2, msg, url,urlAddBenef;
    private List<HashMap<String, String>> listAcno;
    JSONObject jsonObject = null;
    TextView txt1;
    ConnectionDetector cd;
    TextView  acno1 ,name1;
    private Button mBtnSubmit,mBtnCancel;
    EditText Amount,RefID;
    Spinner spnrAcNo;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    JSONObject data;
    /**
     * Merchant's reference and preset amount from the launching intent; ReferenceNo is shown in
     * the reference field and passed on to the beneficiary screen.
     */
    String ReferenceNo="";
    String payamount="";
    DatabaseHelper dbhelper;
    ImageView imgAddBenef;
    private String TAG_Status = "status";
    private String TAG_Message = "message";
    Context context;
    /**
     * Id of the stored notification this payment answers; it is parsed as an int and deleted from
     * the database once the payment succeeds, so it must hold a number.
     */
    String nid="";

    /**
     * c, df and requestDate are evaluated once when the activity object is created, so requestDate
     * (day, three-letter month, four-digit year) is the same for every submit made from this
     * screen.
     */
    Calendar c = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");// add
    // "HH:mm:ss"
    // if
    // you
    // want
    String requestDate = df.format(c.getTime());
    private String regUser;
    String refCaption;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_notifiaction_payment_acno);

        mBtnSubmit = (Button) findViewById(R.id.btn_amtSubmit);
        mBtnSubmit.setOnClickListener(this);
        cd = new ConnectionDetector(getApplicationContext());
        spnrAcNo = (Spinner) findViewById(R.id.spinRcAccnt);
        mBtnCancel=(Button)findViewById(R.id.btn_cncl);
        mBtnCancel.setOnClickListener(this);

        Amount = (EditText) findViewById(R.id.txtpaymentamt);
        RefID = (EditText) findViewById(R.id.txtRefID);

        // Both endpoints hang off the host held in the ip string resource.
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/imps/payment_to_shop/";
        urlAddBenef = ip + "/imps/AddBeneficiary/";

        // getExtras() must be non-null here; a key the launcher did not supply simply leaves that
        // field null.
        xml = getIntent().getExtras().getString("QR_Code");
        name = getIntent().getExtras().getString("name");
        acno = getIntent().getExtras().getString("acno");
        id = getIntent().getExtras().getString("id");
        mobile = getIntent().getExtras().getString("mobile");
        nid=getIntent().getExtras().getString("nid");
        ReferenceNo=getIntent().getExtras().getString("ReferenceNo");
        payamount=getIntent().getExtras().getString("amount");

        // The reference field shows "caption : reference", and its text is later sent as the
        // remarks parameter, e.g. caption "Bill No" and reference "A12" send "Bill No : A12"
        // unless the user edits it.
        try{
            refCaption=getIntent().getExtras().getString("txtRefCaption");
            RefID.setText(refCaption+ " : "+ReferenceNo);
            Amount.setText(payamount);
            Amount.setSelection(Amount.getText().length());
        }catch(Exception Ex){
            ErrorReporting.reportError(Ex,getClass().getName(),regUser);
            Log.e("Exception EX ",Ex.getMessage());
        }


        txt1 = (TextView) findViewById(R.id.txt1);
        name1 = (TextView) findViewById(R.id.name);
        acno1 = (TextView) findViewById(R.id.mid);

        name1.setText(name);
        acno1.setText(id);

        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        // regUser is used as the user in error reports made after this point.
        regUser = helpersfn.getCustomerName();

        dbhelper = new DatabaseHelper(this);
        // Must run after dbhelper is created, since it reads the stored accounts.
        loadSpinners();
        imgAddBenef=(ImageView)findViewById(R.id.imgAddBenef);

        // Hands the merchant id, name, reference and caption to BeneficiaryActivity; this screen
        // is not finished, so it stays in the back stack.
        imgAddBenef.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent iMidToAc = new Intent(NotifiactionPaymentAcno.this, BeneficiaryActivity.class);
                iMidToAc.putExtra("MID", id);
                iMidToAc.putExtra("Name", name);
                iMidToAc.putExtra("RefNo", ReferenceNo);
                iMidToAc.putExtra("refCaption",refCaption);
                startActivity(iMidToAc);
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so no option items appear.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        { case R.id.btn_amtSubmit:
            amount = Amount.getText().toString().trim();
            // Maps the spinner text ("shortName - accno") back to a raw account number by matching
            // the whole label. If nothing matches, RemitrAcNo keeps its previous value.
            Object selectedAcNo = spnrAcNo.getSelectedItem();
            if (selectedAcNo == null) {
                Toast.makeText(this, R.string.choose_account_number, Toast.LENGTH_SHORT).show();
                break;
            }
            String customDisplayAccountNumber = selectedAcNo.toString();
            for (HashMap<String, String> temp : listAcno) {
                if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
                    RemitrAcNo = temp.get("accno");
                    break;
                }
            }
            // validate needs amount and RemitrAcNo set by the lines above; the payment only goes
            // ahead after the user confirms in this dialog.
            if (validate()) {

                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(Html.fromHtml("<font color='#FF7F27'>"+getString(R.string.confirm_payment)+"</font>"));
                adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Amount and account are read again at confirmation time so the request
                        // carries the values the user confirmed.
                        amount = Amount.getText().toString().trim();
                        String customDisplayAccountNumber = spnrAcNo.getSelectedItem().toString();
                        for (HashMap<String, String> temp : listAcno) {
                            if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
                                RemitrAcNo = temp.get("accno");
                                break;
                            }
                        }


                        try {
                            /*Checking the Internet Connection*/
                            if (cd.isConnectingToInternet()) {
                                // parseInt accepts whole numbers only: "0" or a negative value
                                // shows the invalid-amount toast, while a decimal such as "12.50"
                                // throws and is caught below, showing the generic error toast.
                                if (Integer.parseInt(amount) > 0) {


                                    // Argument order must match the indexes read in
                                    // doInBackground: 0 url, 1 mac id, 2 appKey, 3 amount, 4
                                    // account from extras, 5 name, 6 mobile, 7 merchant id, 8
                                    // date, 9 selected account, 10 urlAddBenef, 11 reference text
                                    // sent as remarks, 12 ReferenceNo.
                                    new TransferAmount().execute(url,
                                            helperIMPS.getMacID(),
                                            appKey,
                                            amount,
                                            acno,
                                            name,
                                            mobile,
                                            id,
                                            requestDate,
                                            RemitrAcNo,
                                            urlAddBenef,
                                            RefID.getText().toString(),
                                            ReferenceNo);
                                } else
                                    Toast.makeText(NotifiactionPaymentAcno.this, R.string.enter_a_valid_amount, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(NotifiactionPaymentAcno.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                                // Without a connection the screen is closed rather than left open
                                // for another try.
                                finish();
                            }
                        } catch (Exception e) {
                            ErrorReporting.reportError(e,getClass().getName(),regUser);
                            Toast.makeText(NotifiactionPaymentAcno.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
                // Cancelling the confirmation closes the whole screen, not only the dialog.
                adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                adb.show();
            }

            break;
            case R.id.btn_cncl:
                finish();
                break;
        }
    }

    /**
     * Runs the payment POST off the main thread and turns the server's reply into a receipt
     * dialog, a PIN re-registration or an error toast; it reads and writes the activity's fields,
     * so it is an inner class tied to this activity.
     */
    public class TransferAmount extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(NotifiactionPaymentAcno.this,R.style.CustomDialog);

        String responseData = "";

        @Override
        protected void onPreExecute() {

            Dialog.setMessage(getResources().getString(R.string.please_wait));
            // Not cancelable, so the user cannot act on the screen while the request runs;
            // onPostExecute dismisses it before anything else.
            Dialog.setCancelable(false);
            Dialog.show();
            amount = Amount.getText().toString().trim();
            // This sets RemitrAcNo to the full spinner label, but the request still carries the
            // raw account number, because execute's arguments were evaluated before onPreExecute
            // ran.
            RemitrAcNo = spnrAcNo.getSelectedItem().toString();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("mac_id", (params[1])));
            listParams.add(new BasicNameValuePair("appKey", (params[2])));
            listParams.add(new BasicNameValuePair("amount", (params[3])));
            listParams.add(new BasicNameValuePair("acno", (params[4])));
            listParams.add(new BasicNameValuePair("name", (params[5])));
            listParams.add(new BasicNameValuePair("mobile", (params[6])));
            listParams.add(new BasicNameValuePair("id", (params[7])));
            listParams.add(new BasicNameValuePair("requestDate", (params[8])));
            listParams.add(new BasicNameValuePair("RemitrAcNo", (params[9])));
            // remarks is added only when the reference field's text is non-empty.
            if (!params[11].isEmpty())
                listParams.add(new BasicNameValuePair("remarks", (params[11])));
            // The raw response string, whatever its form, is handed to onPostExecute.
            responseData = apiReq.postRequest((params[0]),listParams);

        return responseData;
    }

    @Override
    protected void onPostExecute(String result) {

        String status = "";
        Dialog.dismiss();
        // Only replies that look like JSON are parsed; a reply starting with "[" makes the
        // JSONObject constructor throw and lands in the catch, where the second parse also fails
        // and the generic error is shown.
        if(result.startsWith("{") || result.startsWith("[")) {
            try {
                // Expected shape: status and message at the top level, and data as a string
                // holding a nested object with transID and ErrMsg; any missing key throws
                // JSONException.
                jsonObject = new JSONObject(result);
                status=jsonObject.getString(TAG_Status);
                data2 = jsonObject.getString("data");
                data = new JSONObject(data2);
                msg = jsonObject.getString(TAG_Message);
                RefId = data.getString("transID");
                String errCode = data.getString("ErrMsg");

                // A payment counts as done only when status is "true" and ErrMsg is "OK", both
                // case-insensitive. A 401 or 403 status sends the user to PIN registration; in every
                // other case ErrMsg is shown to the user.
                if(status.equalsIgnoreCase("true")) {
                    if(errCode.equalsIgnoreCase("OK")){
                        alert(getString(R.string.payment_completed_successfully));
                        // Removes the stored notification that started this payment, using the
                        // numeric id from the nid extra.
                        dbhelper.deleteNotification(Integer.parseInt(nid));
                    } else {
                        Toast.makeText(NotifiactionPaymentAcno.this, errCode, Toast.LENGTH_LONG).show();
                    }

                }else if (status.matches("403") || status.matches("401")) {
                    Toast.makeText(NotifiactionPaymentAcno.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                    Intent intentTomnpin = new Intent(NotifiactionPaymentAcno.this,Reg_mPinActivity.class);
                    startActivity(intentTomnpin);
                    finish();
                }else{
                    String errormsg = errCode;
                    Toast.makeText(NotifiactionPaymentAcno.this, errormsg, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // status keeps whatever was read before the failure: if the status key was parsed
                // as 401 or 403 the PIN screen still opens, otherwise the data value is shown as
                // raw text, e.g. a plain message sent in data.
                ErrorReporting.reportError(e,getClass().getName(),regUser);
                if (status.matches("403") || status.matches("401")) {
                    Toast.makeText(NotifiactionPaymentAcno.this, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                    Intent intentTomnpin = new Intent(NotifiactionPaymentAcno.this,Reg_mPinActivity.class);
                    startActivity(intentTomnpin);
                    finish();
                } else {
                    try {
                        jsonObject = new JSONObject(result);
                        data2 = jsonObject.getString("data");
                        Toast.makeText(NotifiactionPaymentAcno.this, data2, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e1) {
                        ErrorReporting.reportError(e,getClass().getName(),regUser);
                        Toast.makeText(NotifiactionPaymentAcno.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }else{
            // Text that does not look like JSON shows the generic error.
            if (result != null) {
                Toast.makeText(NotifiactionPaymentAcno.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
        }
    }
    }

    /**
     * Relies on amount and RemitrAcNo having been set by onClick; an empty string in either shows
     * a toast and keeps the confirmation dialog from opening.
     */
    public boolean validate() {
        if (amount.isEmpty()) {
            Toast.makeText(this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (RemitrAcNo.isEmpty()) {
            Toast.makeText(this, R.string.choose_account_number, Toast.LENGTH_SHORT).show();

            return false;
        }
        return true;
    }

    /**
     * Builds the receipt from RefId, name and amount, so it must run after onPostExecute has
     * filled RefId. The dialog cannot be dismissed with back or an outside touch; OK returns to
     * the notification list with CLEAR_TOP and closes this screen.
     */
    public void alert(String message)
    {
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView myMsg = new TextView(this);
        myMsg.setText(message);
        layout.addView(myMsg);

        TextView myMsg2 = new TextView(this);
        myMsg2.setText(getString(R.string.reference_no) + RefId);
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
        popupBuilder.setNegativeButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent i = new Intent(NotifiactionPaymentAcno.this,NotificationDisplayActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                }
        );
        popupBuilder.setCancelable(false);
        AlertDialog dialog = popupBuilder.show();
        dialog.show();
    }
    public void loadSpinners() {
        // Each label is "shortName - accno", e.g. "SB - 1234"; onClick recovers the account number
        // by rebuilding this exact string from listAcno, so both places must change together.
        listAcno = dbhelper.getAllAccnoWithShortName();
        List<String> mDisplayAccountList = new ArrayList<String>();



        for (HashMap<String, String> temp : listAcno) {
            String displayname = temp.get("shortName") + " - " + temp.get("accno");
            mDisplayAccountList.add(displayname);
        }
        ArrayAdapter<String> acnoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrAcNo.setAdapter(acnoAdapter);
    }
}
