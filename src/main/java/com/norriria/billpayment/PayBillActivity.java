/*
 * Shows the details of a fetched bill and starts the payment with an OTP. Each detail arrives as
 * an intent extra and is copied straight into its view. The biller name instead comes from a
 * static field of the screen the bill was requested from. Pay passes the bill's temporary id and
 * amount to the OTP screen.
 */
package com.norriria.billpayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

/**
 * Shows the bill that BillRequestSubmittedActivity fetched; paying it goes on to the OTP screen
 * with the bill's temporary id, the pending payment the bank sent the OTP for.
 */
public class PayBillActivity extends BaseActivity {

    String billNumber, billDate, customerName, customerRefId, BillPeriod, dueDate, amount, BillTempId;
    HelperFunctions helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bill);
        setTitle(R.string.title_pay_bill);
        helper = new HelperFunctions(this);
        // Every detail is read as a string extra; a key that is absent gives null.
        billNumber = getIntent().getStringExtra("billNumber");
        billDate = getIntent().getStringExtra("billDate");
        customerName = getIntent().getStringExtra("customerName");
        customerRefId = getIntent().getStringExtra("customerRefId");
        BillPeriod = getIntent().getStringExtra("BillPeriod");
        dueDate = getIntent().getStringExtra("dueDate");
        amount = getIntent().getStringExtra("amount");
        BillTempId = getIntent().getStringExtra("BillTempId");

        // the biller named by the screen the bill was asked from
        ((TextView) findViewById(R.id.tvBillerName)).setText("BillerAccountsActivity".equalsIgnoreCase(
                BillRequestSubmittedActivity.activityName) ? BillerAccountsActivity.Billername : BillerFieldsActivity.billerName);
        ((TextView) findViewById(R.id.tvCustomerName)).setText(customerName);
        ((TextView) findViewById(R.id.tvCustomerRefId)).setText(customerRefId);
        ((TextView) findViewById(R.id.tvBillNumber)).setText(billNumber);
        ((TextView) findViewById(R.id.tvBillDate)).setText(billDate);
        ((TextView) findViewById(R.id.tvBillPeriod)).setText(BillPeriod);
        ((TextView) findViewById(R.id.tvDueDate)).setText(dueDate);
        ((TextView) findViewById(R.id.tvAmount)).setText(amount);

        // The biller's name is chosen by calling equalsIgnoreCase on the constant, so when
        // activityName is null the name comes from BillerFieldsActivity.billerName.
        Button btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayBillActivity.this, BillOTPVerificationActivity.class);
                // Only the temporary id and amount go to the OTP screen; the other details stay
                // here.
                intent.putExtra("tempId", BillTempId);
                intent.putExtra("txnAmount", amount);
                // This screen is not finished, so Back from the OTP screen returns to the bill.
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are ignored while LogOut() reports 1.
        if (helper.LogOut() == 1) {
            // Touches are consumed without reaching the views.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
