/*
 * Shows the account's product, number, instalment count and due from the intent, and fills a
 * spinner with the user's debit accounts from the local database. On Pay it posts the whole due to
 * the loan-repayment endpoint in an AsyncTask. A positive reply opens OTPVerificationActivity with
 * the debit account, the receiving account and the amount; any other reply is shown as a toast.
 */
package com.norriria.loanrepayment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.directaccopening.OTPVerificationActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chitty and RD instalments (the pay button of such an account in the account list, with the
 * extras AccNo, productName, AccType "2" or "3", instCount and AmountOD): the pending instalments
 * are paid from an own account through the loan-repayment request, confirmed by OTP.
 */
public class ChittyRepaymentActivity extends BaseActivity implements View.OnClickListener {

    Spinner spDebitAccount;
    /**
     * Kept alongside the spinner: spinner position i shows listAcno.get(i), so the selected
     * position indexes straight back to the account number.
     */
    List<HashMap<String, String>> listAcno;
    String accNo, amountDue, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chitty_repayment);
        Intent i = getIntent();
        accNo = i.getStringExtra("AccNo");
        amountDue = i.getStringExtra("AmountOD");
        // Only AccType "2" counts as chitty. "3", any other value or a missing extra gives "rd",
        // which then goes into the request's type and remark.
        type = "2".equals(i.getStringExtra("AccType")) ? "chitty" : "rd";
        ((TextView) findViewById(R.id.tvProductName)).setText(i.getStringExtra("productName"));
        ((TextView) findViewById(R.id.tvLoanAccountNo)).setText(accNo);
        ((TextView) findViewById(R.id.tvInstCount)).setText(i.getStringExtra("instCount"));
        ((TextView) findViewById(R.id.tvCurrentDue)).setText(amountDue);

        listAcno = new DatabaseHelper(this).getAllAccnoWithShortNameForLoanRepayment();
        List<String> mDisplayAccountList = new ArrayList<>();
        for (HashMap<String, String> temp : listAcno) {
            // Shown as "shortName - accno"; onClick takes the account from listAcno, not from this
            // text.
            mDisplayAccountList.add(temp.get("shortName") + " - " + temp.get("accno"));
        }
        spDebitAccount = (Spinner) findViewById(R.id.spDebitAccount);
        spDebitAccount.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mDisplayAccountList));
        Button btPay = (Button) findViewById(R.id.btPay);
        btPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A missing due, or a due that parses to zero such as "0.00", blocks the request.
        if (amountDue == null || Double.parseDouble(amountDue) == 0) {
            Toast.makeText(this, R.string.no_current_due_available, Toast.LENGTH_LONG).show();
        } else if (spDebitAccount.getSelectedItemPosition() < 0) {
            // With no debit accounts the spinner has no selection and reports -1.
            Toast.makeText(this, R.string.no_account_number, Toast.LENGTH_LONG).show();
        } else {
            String fromAcc = listAcno.get(spDebitAccount.getSelectedItemPosition()).get("accno");
            new StartTransaction().execute(getString(R.string.ip) + "/imps/loan-repayment/", fromAcc);
        }
    }

    class StartTransaction extends AsyncTask<String, String, String> {
        /**
         * Not cancelable, so the user cannot start a second request while one is in flight.
         */
        private ProgressDialog Dialog = new ProgressDialog(ChittyRepaymentActivity.this, R.style.CustomDialog);
        String fromAcc;

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Saved in a field so onPostExecute can pass the same debit account on to the OTP
            // screen.
            fromAcc = params[1];
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("mac_id", new HelperFunctions(ChittyRepaymentActivity.this).getUUID()));
            listParams.add(new BasicNameValuePair("appKey", getString(R.string.appKey)));
            // The full current due is sent; no partial amount can be chosen.
            listParams.add(new BasicNameValuePair("txn_amt", amountDue));
            listParams.add(new BasicNameValuePair("sender_acno", fromAcc));
            listParams.add(new BasicNameValuePair("receiverAccNo", accNo));
            listParams.add(new BasicNameValuePair("productOperCode", "2"));
            listParams.add(new BasicNameValuePair("type", type));
            // For example, type "rd" gives the remark "Mobile rd instalment".
            listParams.add(new BasicNameValuePair("remark", "Mobile " + type + " instalment"));
            listParams.add(new BasicNameValuePair("collectionType", "2"));
            return new APIRequests(ChittyRepaymentActivity.this).postRequest(params[0], listParams);
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString turns a JSON boolean true into "true", so a status of true or "TRUE"
                // both pass.
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    Toast.makeText(ChittyRepaymentActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    // receiverAccNo and loanAccNo both carry this account, and customAmount
                    // repeats the amount that was sent.
                    Intent i = new Intent(ChittyRepaymentActivity.this, OTPVerificationActivity.class);
                    i.putExtra("type", "2");
                    i.putExtra("sender_acno", fromAcc);
                    i.putExtra("operCode", "2");
                    i.putExtra("receiverAccNo", accNo);
                    i.putExtra("loanAccNo", accNo);
                    i.putExtra("customAmount", amountDue);
                    startActivity(i);
                } else {
                    Toast.makeText(ChittyRepaymentActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or that lacks status or message, ends here and shows
                // the text HelperFunctions.respMessage makes from the raw reply.
                Toast.makeText(ChittyRepaymentActivity.this, new HelperFunctions(ChittyRepaymentActivity.this).respMessage(result), Toast.LENGTH_LONG).show();
            }
        }
    }
}
