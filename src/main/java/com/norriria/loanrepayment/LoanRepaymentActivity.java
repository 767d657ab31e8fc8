/*
 * Runs the loan repayment screen. On creation it reads the loan account and dues from the
 * launching intent and starts OtherExpenses, which fetches the closing, overdue and minimum
 * payable amounts and shows them. The repayment spinner sets the shared fields tranAmount,
 * productOperationCode, collectionType and isCustomAmount, which the pay button and its dialog
 * read later. A bank debit goes straight to StartTransaction and then to OTP verification. A
 * gateway payment first runs GenerateTransactionToken and doPayment, and onActivityResult then
 * records the repayment through StartTransaction, whose success starts updateDB and returns to the
 * home screen.
 */
package com.norriria.loanrepayment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gocashfree.cashfreesdk.CFPaymentService;
import com.norriria.DB.DatabaseHelper;
import com.norriria.directaccopening.OTPVerificationActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners and the async tasks share state through the fields below. Each AsyncTask's
 * onPreExecute and onPostExecute runs on the main thread, so a field written in one of those
 * callbacks is seen by later clicks without extra synchronisation.
 */
public class LoanRepaymentActivity extends BaseActivity implements View.OnClickListener {

    TextView tvCurrentDue, tvTotalDue, tvLoanAccountNo;
    Spinner spRepaymentOption;
    EditText etCustomAmount;
    Button btPay;
    /**
     * Holds "1" when the total due option is chosen and "2" for current due or a custom amount. It
     * is read when a request is built, not when the task is created, so every StartTransaction and
     * GenerateTransactionToken sends the value current at that time.
     */
    String collectionType = "1";
    DatabaseHelper dbhelper;
    /**
     * Rows from the database, each with "shortName" and "accno" keys. mDisplayAccountList is built
     * from them in the same order as "shortName - accno" text, and the dialog turns a chosen text
     * back into an account number by rebuilding that same string.
     */
    List<HashMap<String, String>> listAcno;
    List<String> mDisplayAccountList;
    String loanAccNo;
    String loanReplmentAmount;
    String totalDue;
    String regUser = "";
    String currentDue = "";
    /**
     * url is the repayment endpoint, tokenUrl the gateway order endpoint and url1 the dues
     * endpoint, all built from the ip resource. txnAmt is set to "0" whenever a non-custom option
     * is picked.
     */
    String url1, url, macID, appKey, tokenUrl, txnAmt;
    private JSONObject jsonObject, resultObject;
    /**
     * minPayableAmt stays empty until OtherExpenses gets a "true" status. The dialog parses it
     * whenever a custom amount is paid.
     */
    private String status, minPayableAmt = "";
    private String TAG_Status = "status";
    private String TAG_Message = "message";
    private String TAG_ErrorCode = "error_code";

    private String TAG_SenderAcc = "sender_acno";
    private String TAG_ReciverAcc = "receiverAccNo";
    private String TAG_OperationCode = "operCode";
    /**
     * Sent to the server as productOperCode: "3" for the total due option and "2" for the other
     * two options.
     */
    String productOperationCode = "2";
    boolean isCustomAmount = false;
    String tranAmount;
    AlertDialog alertDialog;
    String fromAcc;
    HelperFunctions helperFunc;

    String cftoken = "";
    String orderId = "";
    String customerName = "";
    String mobileNo = "";
    String customerEmail = "";
    boolean isPaymentGateway = false;
    private String mpn = "";
    private String ip = "";
    /**
     * cTotalDue and cCurrentDue are the parsed amounts from OtherExpenses, and cTotalDue caps a
     * custom amount. pgCustomAmount is the gateway amount; it is kept so that the same value can
     * be sent again after the gateway activity returns.
     */
    double cTotalDue = 0, cCurrentDue = 0, pgCustomAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_repayment);

        tvCurrentDue = (TextView) findViewById(R.id.tvCurrentDue);
        tvTotalDue = (TextView) findViewById(R.id.tvTotalDue);
        tvLoanAccountNo = (TextView) findViewById(R.id.tvLoanAccountNo);
        spRepaymentOption = (Spinner) findViewById(R.id.spRepaymentOption);
        etCustomAmount = (EditText) findViewById(R.id.etCustomAmount);
        btPay = (Button) findViewById(R.id.btPay);
        btPay.setOnClickListener(this);

        helperFunc = new HelperFunctions(this);
        // Device identifier from the helper. It is sent as mac_id or macID with every server
        // request made here.
        macID = helperFunc.getUUID();
        appKey = getString(R.string.appKey);
        ip = getString(R.string.ip);
        url = ip + "/imps/loan-repayment/";
        tokenUrl = ip + "/payments/initiate-payment/";

        Intent i = getIntent();
        loanAccNo = i.getStringExtra("AccNo");
        totalDue = i.getStringExtra("balAmt");
        currentDue = i.getStringExtra("AmountOD");
        url1 = ip + "/imps/get-other-expenses/";
        // The dues request starts before the account list loads. Its result arrives later on the
        // main thread and overwrites totalDue and currentDue from the intent with the server's
        // values.
        OtherExpenses otherExpenses = new OtherExpenses();
        otherExpenses.execute(url1, loanAccNo, appKey);

        if (loanAccNo != null) {
            tvLoanAccountNo.setText(loanAccNo);
        }

        dbhelper = new DatabaseHelper(this);
        // Accounts that can be debited, shown in the dialog's debit spinner.
        listAcno = dbhelper.getAllAccnoWithShortNameForLoanRepayment();

        mDisplayAccountList = new ArrayList<>();
        for (HashMap<String, String> temp : listAcno) {
            String displayname = temp.get("shortName") + " - " + temp.get("accno");
            mDisplayAccountList.add(displayname);
        }

        // Spinner positions map as follows: 0 is total due (operation "3", collection "1"), 1 is
        // current due and 2 is a custom amount (both operation "2", collection "2"). Only position
        // 2 shows the amount field and sets isCustomAmount.
        spRepaymentOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                if (position == 2) {
                    // Captures whatever the field holds at selection time, often empty. The pay
                    // handler reads the field again, so this value only matters as a fallback.
                    tranAmount = etCustomAmount.getText().toString();
                    isCustomAmount = true;
                    productOperationCode = "2";
                    collectionType = "2";
                    etCustomAmount.setVisibility(View.VISIBLE);
                } else {
                    if (position == 0) {
                        // Takes the text already formatted by OtherExpenses, for example
                        // "1250.00", so the amount sent is the displayed figure.
                        tranAmount = tvTotalDue.getText().toString();
                        isCustomAmount = false;
                        productOperationCode = "3";
                        collectionType = "1";
                        txnAmt = "0";
                        etCustomAmount.setVisibility(View.GONE);
                    } else {
                        tranAmount = tvCurrentDue.getText().toString();
                        isCustomAmount = false;
                        productOperationCode = "2";
                        collectionType = "2";
                        txnAmt = "0";
                        etCustomAmount.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        // Reads the stored mPin through dbhelper.decode and Base64-encodes its UTF-8 bytes into
        // mpn. updateDB later sends mpn when it refreshes the passbook.
        SharedPreferences mpin = getSharedPreferences("mPin", Context.MODE_PRIVATE);
        String mPin = dbhelper.decode(mpin.getString("mPin", null));

        byte[] data = null;
        try {
            data = mPin.getBytes("UTF-8");
            mpn = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btPay) {

            // A custom amount must be non-empty and not above cTotalDue. For example, with a
            // closing amount of 5000.00, an entry of 6000 shows a toast and 4000 opens the dialog.
            // The minimum payable check happens later, inside the dialog.
            if (isCustomAmount) {
                String enteredAmount = etCustomAmount.getText().toString().trim();
                if (!TextUtils.isEmpty(enteredAmount)) {
                    double customAmt = Double.parseDouble(enteredAmount);
                    if (customAmt <= cTotalDue) {
                        paymentDialog();
                    } else {
                        Toast.makeText(LoanRepaymentActivity.this, R.string.amount_should_not_be_greater_than_closure_amount, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LoanRepaymentActivity.this, R.string.please_enter_a_valid_amount, Toast.LENGTH_LONG).show();
                }
            } else {
                // For the current due option the displayed text is parsed, and text that cannot be
                // parsed, such as "Nil", counts as 0. With "0.00" or "Nil" the dialog is not
                // opened and a no-due toast appears instead.
                if (productOperationCode.equals("2")) {
                    double current_d;
                    try {
                        current_d = Double.parseDouble(tvCurrentDue.getText().toString());
                    } catch (NumberFormatException e) {
                        current_d = 0;
                    }
                    if (current_d != 0) {
                        paymentDialog();
                    } else {
                        Toast.makeText(LoanRepaymentActivity.this, R.string.no_current_due_available, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The total due option opens the dialog without checking the amount here.
                    paymentDialog();
                }
            }

        }
    }

    /**
     * Builds a new dialog view each time it is called. The alertDialog field holds the latest
     * dialog so that the pay handler inside it can dismiss it.
     */
    private void paymentDialog() {

        ViewGroup viewGroup = this.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.payment_dialog_design, viewGroup, false);

        RadioGroup rgPaymentOption = (RadioGroup) dialogView.findViewById(R.id.rgPaymentOption);
        TextView tvDebitFrom = (TextView) dialogView.findViewById(R.id.tvDebitFrom);
        Spinner spDebitAccount = (Spinner) dialogView.findViewById(R.id.spDebitAccount);
        RadioButton rbPaymentGatway = (RadioButton) dialogView.findViewById(R.id.rbOtherBanks);
        Button btPayAmount = (Button) dialogView.findViewById(R.id.btPayAmount);

        ArrayAdapter<String> acnoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        acnoAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spDebitAccount.setAdapter(acnoAdapter);

        // Only the own-bank choice shows the debit account label and spinner; any other checked
        // button hides them.
        rgPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.rbOwnBanks) {
                    tvDebitFrom.setVisibility(View.VISIBLE);
                    spDebitAccount.setVisibility(View.VISIBLE);
                } else {
                    tvDebitFrom.setVisibility(View.GONE);
                    spDebitAccount.setVisibility(View.GONE);

                }
            }
        });

        btPayAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The branch tests the gateway radio button itself. If no option is checked, the
                // bank debit path is taken.
                if (!rbPaymentGatway.isChecked()) {
                    if (spDebitAccount.getSelectedItem() == null) {
                        Toast.makeText(LoanRepaymentActivity.this, R.string.no_account_number, Toast.LENGTH_LONG).show();
                        return;
                    }
                    String customDisplayAccountNumber = spDebitAccount.getSelectedItem().toString().trim();

                    // Maps the chosen display text back to an account number, and the first
                    // matching row wins. If nothing matches, fromAcc keeps the value it had
                    // before.
                    for (HashMap<String, String> temp : listAcno) {
                        if (customDisplayAccountNumber.equals(temp.get("shortName") + " - " + temp.get("accno"))) {
                            fromAcc = temp.get("accno");
                            break;
                        }
                    }

                    // A custom amount of 0 is rejected. An amount below the server's minimum is
                    // also rejected; for example, with a minimum of 500 an entry of 300 shows
                    // "…500.00". Otherwise StartTransaction is started with the entered text.
                    if (isCustomAmount) {
                        String customAmount = etCustomAmount.getText().toString();
                        if (!TextUtils.isEmpty(customAmount)) {

                            double customEnteredAmount = Double.parseDouble(customAmount);
                            double customMinAmount = Double.parseDouble(minPayableAmt);

                            if (customEnteredAmount == 0) {

                                Toast.makeText(LoanRepaymentActivity.this, R.string.transaction_amount_should_not_be_less_than_one, Toast.LENGTH_LONG).show();

                            } else if (customEnteredAmount < customMinAmount) {
                                Toast.makeText(LoanRepaymentActivity.this, getString(R.string.minimum_payable_amount_is_rs) + String.format("%.2f", customMinAmount), Toast.LENGTH_LONG).show();
                            } else {

                                tranAmount = customAmount;
                                Log.i("productOperationCode", "" + customAmount);
                                StartTransaction startTransaction = new StartTransaction();
                                // The argument order (url, mac id, app key, amount, sender,
                                // receiver, operation code, type, remark) matches the indexes read
                                // in StartTransaction.doInBackground.
                                startTransaction.execute(url, macID, appKey, customAmount, fromAcc, loanAccNo, productOperationCode, "loan", "Mobile Loan Repayment");

                            }
                        } else {
                            etCustomAmount.setError("Please Enter Amount");
                        }
                    } else {
                        Log.i("tranAmount", "" + tranAmount);
                        loanReplmentAmount = txnAmt;
                        StartTransaction startTransaction = new StartTransaction();
                        startTransaction.execute(url, macID, appKey, tranAmount, fromAcc, loanAccNo, productOperationCode, "loan", "Mobile Loan Repayment");
                    }
                    // The dialog closes after every outcome, including the validation toasts
                    // above, so the user must press Pay again to retry.
                    alertDialog.dismiss();
                } else {

                    // Set before validation. StartTransaction reads this flag to choose between
                    // the home screen and OTP verification after a successful response.
                    isPaymentGateway = true;
                    boolean isNext = true;
                    String pgAmount = "";
                    if (isCustomAmount) {
                        pgAmount = etCustomAmount.getText().toString();
                        double customEnteredAmount = Double.parseDouble(pgAmount);
                        double customMinAmount = Double.parseDouble(minPayableAmt);
                        if (customEnteredAmount < customMinAmount) {
                            isNext = false;
                            Toast.makeText(LoanRepaymentActivity.this, getString(R.string.minimum_payable_amount_is_rs) + String.format("%.2f", customMinAmount), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // For a non-custom amount, the displayed text is chosen by operation code:
                        // "3" uses the total due and any other code uses the current due.
                        if (productOperationCode.equals("2")) {
                            pgAmount = tvCurrentDue.getText().toString();
                        } else if (productOperationCode.equals("3")) {
                            pgAmount = tvTotalDue.getText().toString();
                        } else {
                            pgAmount = tvCurrentDue.getText().toString();
                        }
                    }
                    // The amount is parsed and then formatted to two decimals for the token
                    // request; for example, 1250.5 becomes "1250.50". doPayment and
                    // onActivityResult reuse the same pgCustomAmount.
                    pgCustomAmount = Double.parseDouble(pgAmount);
                    Log.i("RESPONC", "." + pgCustomAmount);
                    if (isNext)
                        new GenerateTransactionToken().execute(tokenUrl, macID, appKey, String.format("%.2f", pgCustomAmount));
                    alertDialog.dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Builds the gateway order from fields filled by GenerateTransactionToken, so it must run only
     * after that task has set cftoken and orderId. An empty customer email is replaced by the
     * bank's email resource. The SDK opens its own activity, and the result comes back through
     * onActivityResult.
     */
    void doPayment() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", getString(R.string.appId));
        params.put("orderId", orderId);
        params.put("orderAmount", String.format("%.2f", pgCustomAmount));
        params.put("orderNote", "Test Order");
        params.put("customerName", customerName);
        params.put("customerPhone", mobileNo);
        if (TextUtils.isEmpty(customerEmail))
            customerEmail = getString(R.string.bank_email);
        params.put("customerEmail", customerEmail);
        for (Map.Entry entry : params.entrySet()) {
            Log.d("CFSKDSample", entry.getKey() + " " + entry.getValue());
        }

        CFPaymentService cfPaymentService = CFPaymentService.getCFPaymentServiceInstance();
        cfPaymentService.setOrientation(this, 0);
        cfPaymentService.doPayment(this, params, cftoken, "TEST");
        cfPaymentService.setConfirmOnExit(this, true);

    }

    /**
     * Handles every returned result whatever its request code. The payment counts as successful
     * only when the txStatus extra equals "SUCCESS", ignoring case; a missing intent or any other
     * status shows "Transaction was not completed".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("LoanRepayment", "ReqCode : " + CFPaymentService.REQ_CODE);
        Log.e("LoanRepayment", "API Response : ");
        // Logs all result extras
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    if (bundle.getString(key) != null) {
                        Log.d("LoanRepayment", key + " : " + bundle.getString(key));
                    }
                }
            }
        }
        if (data != null && "SUCCESS".equalsIgnoreCase(data.getStringExtra("txStatus"))) {


            Log.i("tranAmount", "" + pgCustomAmount);

            StartTransaction startTransaction = new StartTransaction();
            // Records the gateway repayment with the server, using an empty sender account and the
            // same two-decimal amount that was sent to the gateway.
            startTransaction.execute(url, macID, appKey, String.format("%.2f", pgCustomAmount), "", loanAccNo, productOperationCode, "loan", "Mobile Loan Repayment");

        } else {
            Toast.makeText(LoanRepaymentActivity.this, "Transaction was not completed", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // When the helper's LogOut returns 1, the touch is consumed here and never reaches the
        // views.
        if (helperFunc.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    // Fetches the due amounts for display
    class OtherExpenses extends AsyncTask<String, String, String> {

        /**
         * The dialog cannot be cancelled, so the screen stays blocked until the dues response
         * arrives.
         */
        private ProgressDialog Dialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(LoanRepaymentActivity.this);
            List<NameValuePair> listParams = new ArrayList<>();
            // params[0] is the endpoint, params[1] the loan account and params[2] the app key.
            listParams.add(new BasicNameValuePair("acc_no", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Dialog.dismiss();
            Log.e("OtherExpense ", "'" + result);
            try {
                // The response is expected to hold "status" and "result", where "result" is itself
                // a JSON string that is parsed a second time.
                jsonObject = new JSONObject(result);
                status = jsonObject.getString("status");
                String responseString = jsonObject.getString("result");

                if (status.equalsIgnoreCase("true")) {
                    resultObject = new JSONObject(responseString);

                    totalDue = resultObject.getString("ClosingAmt");
                    currentDue = resultObject.getString("OverdueAmt");
                    minPayableAmt = resultObject.getString("minPayableAmt");

                    Log.e("totalDue", "due-amount" + totalDue);

                    // An empty closing amount is treated as 0. A negative one, such as "-10.00",
                    // shows a toast and closes the screen.
                    if (!totalDue.equalsIgnoreCase("")) {
                        cTotalDue = Double.parseDouble(totalDue);
                        if (cTotalDue < 0) {
                            Toast.makeText(LoanRepaymentActivity.this, "No pending amount to pay", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        cTotalDue = 0;
                    }

                    if (!currentDue.equalsIgnoreCase("")) {
                        cCurrentDue = Double.parseDouble(currentDue);
                    } else {
                        cCurrentDue = 0;
                    }
                    // Both dues are shown with two decimals. tranAmount defaults to the total due,
                    // which matches spinner position 0.
                    tvTotalDue.setText(String.format("%.2f", cTotalDue));
                    tvCurrentDue.setText(String.format("%.2f", cCurrentDue));
                    tranAmount =tvTotalDue.getText().toString();
                } else if (status.matches("403") || status.matches("401")) {
                    Toast.makeText(LoanRepaymentActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                    Intent intentTomnpin = new Intent(LoanRepaymentActivity.this, Reg_mPinActivity.class);
                    startActivity(intentTomnpin);
                } else {
                    Toast.makeText(LoanRepaymentActivity.this, "Failed to retrieve final amount", Toast.LENGTH_SHORT).show();

                    // Falls back to the raw intent values, or "Nil" when they are null. onClick
                    // later parses "Nil" as 0.
                    if (totalDue != null) {
                        tvTotalDue.setText(totalDue);
                    } else {
                        tvTotalDue.setText("Nil");
                    }
                    if (currentDue != null) {
                        tvCurrentDue.setText(currentDue);
                    } else {
                        tvCurrentDue.setText("Nil");
                    }
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
                // status may already be set from the response before a later key was missing,
                // which is why it is checked again here.
                if (status != null && (status.matches("403") || status.matches("401"))) {
                    Toast.makeText(LoanRepaymentActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                    Intent intentTomnpin = new Intent(LoanRepaymentActivity.this, Reg_mPinActivity.class);
                    startActivity(intentTomnpin);
                } else {
                    Toast.makeText(LoanRepaymentActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // tranfer amount class

    class StartTransaction extends AsyncTask<String, String, String> {
        private ProgressDialog Dialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(LoanRepaymentActivity.this);
            // collectionType is read from the field at request time rather than passed as a
            // parameter, so it reflects the spinner's current option.
            Log.i("collectionType ", " " + collectionType);
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("txn_amt", params[3]));
            listParams.add(new BasicNameValuePair(TAG_SenderAcc, params[4]));
            listParams.add(new BasicNameValuePair(TAG_ReciverAcc, params[5]));
            listParams.add(new BasicNameValuePair("productOperCode", params[6]));
            listParams.add(new BasicNameValuePair("type", params[7]));
            listParams.add(new BasicNameValuePair("remark", params[8]));
            listParams.add(new BasicNameValuePair("collectionType", collectionType));
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Start Transaction", "'" + result);
            Dialog.dismiss();

            String status = "", errCode = "", msg = "";
            // A response that does not start with "{" or "[" is not parsed; only a toast is shown
            // and nothing else changes.
            if (!result.startsWith("{") && !result.startsWith("[")) {
                Toast.makeText(LoanRepaymentActivity.this, msg, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // getString throws JSONException when a key is missing. Fields not read yet
                    // keep their "" defaults, so the status check below then falls through to the
                    // message toast.
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString(TAG_Status);
                    errCode = jsonObject.getString(TAG_ErrorCode);
                    msg = jsonObject.getString(TAG_Message);
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(LoanRepaymentActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(LoanRepaymentActivity.this, Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                        return;
                    }

                } catch (JSONException e1) {
                    ErrorReporting.reportError(e1, getClass().getName(), regUser);
                    if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(LoanRepaymentActivity.this, R.string.session_expired_please_re_login, Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(LoanRepaymentActivity.this, Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                    } else {
                        Toast.makeText(LoanRepaymentActivity.this, R.string.please_contact_administrator, Toast.LENGTH_SHORT).show();
                    }
                    e1.printStackTrace();
                }

                if (status.equalsIgnoreCase("true")) {

                    // On a "true" status the checks run in order: error code 101, then a message
                    // containing "invalid amount", then error code 103. Each of these shows a
                    // toast and closes the screen. Any other code counts as success.
                    if (errCode.equalsIgnoreCase("101")) {

                        Toast.makeText(LoanRepaymentActivity.this, R.string.recharge_failed, Toast.LENGTH_SHORT).show();
                        finish();

                    } else if (msg.toLowerCase().contains("invalid amount")) {

                        Toast.makeText(LoanRepaymentActivity.this, R.string.invalid_tariff_please_try_again_with_a_valid_tariff, Toast.LENGTH_SHORT).show();
                        finish();

                    } else if (errCode.equalsIgnoreCase("103")) {

                        Toast.makeText(LoanRepaymentActivity.this, R.string.recharge_initiated_successfully, Toast.LENGTH_SHORT).show();
                        finish();

                    } else {

                        if (isPaymentGateway) {

                            Toast.makeText(LoanRepaymentActivity.this, "Transaction Completed", Toast.LENGTH_LONG).show();
                            // updateDB receives the URL, mpn, macID and appKey, and passes the
                            // whole array to JsonParser.getTransactionDetails.
                            String tempUrl = ip + "/passbook/validate/";
                            updateDB forceUpdate = new updateDB();
                            forceUpdate.execute(tempUrl, mpn, macID, appKey);

                            Intent i = new Intent(LoanRepaymentActivity.this, HomePageGridActivity.class);
                            startActivity(i);
                        } else {

                            Toast.makeText(LoanRepaymentActivity.this, "OTP sent successfully", Toast.LENGTH_SHORT).show();

                            // The OTP screen receives type "2", the sender and receiver accounts,
                            // the operation code, the loan account and the amount.
                            Intent i = new Intent(LoanRepaymentActivity.this, OTPVerificationActivity.class);
                            i.putExtra("type", "2");
                            i.putExtra(TAG_SenderAcc, fromAcc);
                            i.putExtra(TAG_OperationCode, productOperationCode);
                            i.putExtra(TAG_ReciverAcc, loanAccNo);
                            i.putExtra("loanAccNo", loanAccNo);
                            i.putExtra("customAmount", tranAmount);
                            startActivity(i);
                        }
                    }
                } else {
                    Toast.makeText(LoanRepaymentActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // update the database
    private class updateDB extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            JsonParser objjsonparser = new JsonParser(LoanRepaymentActivity.this);
            String responseText = objjsonparser.getTransactionDetails(params);

            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();

            Log.e("OTPVerification--- ", "onPostExecute: " + result);
            // update_db returns 1 on success, 0 when the update failed and any other value when
            // there was no data. Each case is handled below.
            int i = new DatabaseHelper(LoanRepaymentActivity.this).update_db(result);

            if (i == 1) {
                SharedPreferences sp_passbook = getApplicationContext().getSharedPreferences("acno", Context.MODE_PRIVATE);
                String accountNumber = sp_passbook.getString("acno", "");

            } else if (i == 0) {
                Toast.makeText(LoanRepaymentActivity.this, R.string.oops_please_contact_adminisrator, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoanRepaymentActivity.this, R.string.sorry_no_data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class GenerateTransactionToken extends AsyncTask<String, String, String> {

        /**
         * The dialog cannot be cancelled and is closed only when the token response arrives.
         */
        private ProgressDialog pDialog = new ProgressDialog(LoanRepaymentActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage(getString(R.string.please_wait));
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            APIRequests apiReq = new APIRequests(LoanRepaymentActivity.this);
            List<NameValuePair> listParams = new ArrayList<>();
            // strings[1] is the device id, strings[2] the app key and strings[3] the two-decimal
            // amount. The collection type is taken from the field at request time.
            listParams.add(new BasicNameValuePair("macID", strings[1]));
            listParams.add(new BasicNameValuePair("appKey", strings[2]));
            listParams.add(new BasicNameValuePair("paymentAmount", strings[3]));
            listParams.add(new BasicNameValuePair("collectionType", collectionType));
            String responseData = apiReq.postRequest(strings[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            Log.e("Generate token", "'" + s);

            try {
                JSONObject jsonObject = new JSONObject(s);

                // All gateway fields are read before status is tested. A missing key throws, only
                // a stack trace is logged and no payment starts; doPayment runs only when status
                // is true.
                boolean respStatus = jsonObject.getBoolean("status");
                cftoken = jsonObject.getString("txnToken");
                orderId = jsonObject.getString("orderId");
                customerName = jsonObject.getString("custName");
                customerEmail = jsonObject.getString("custEmail");
                mobileNo = jsonObject.getString("custMobile");

                if (respStatus) {

                    doPayment();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


}
