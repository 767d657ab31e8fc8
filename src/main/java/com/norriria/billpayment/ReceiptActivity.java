/*
 * Displays one bill payment and leads to raising a complaint or viewing its status. The extras
 * come from either a new payment or the payment history. They are normalised into static fields,
 * because the complaint screens are started without extras and read these values. Those statics
 * are overwritten by every receipt opened, so the latest receipt decides what the complaint
 * screens see.
 */
package com.norriria.billpayment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

/**
 * Bill payment receipt, after a payment (BbpsTxnId, TransAmount) or from the payment history
 * (BillerName, TransDate, Amount, TxnId, AccHolderName, ComplaintRefId, BillerId, BillNo). A
 * complaint is raised on it, or its complaint's status shown; those screens read the receipt's
 * details from its fields.
 */
public class ReceiptActivity extends BaseActivity {

    // Details of the receipt last shown
    public static String transId, amount, TransactionDate, referenceId, billnumber;
    HelperFunctions helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        setTitle(R.string.title_receipt);
        helper = new HelperFunctions(this);
        Intent intent = getIntent();
        // The presence of BbpsTxnId decides the source; for example BbpsTxnId="T1" with
        // TransAmount="100" gives transId T1 and amount 100, while a history entry supplies TxnId
        // and Amount instead.
        boolean paid = intent.getStringExtra("BbpsTxnId") != null;
        transId = paid ? intent.getStringExtra("BbpsTxnId") : intent.getStringExtra("TxnId");
        amount = paid ? intent.getStringExtra("TransAmount") : intent.getStringExtra("Amount");
        // The date, complaint reference and bill number are read from the same keys in both cases,
        // so after a new payment they are null unless the caller adds them.
        TransactionDate = intent.getStringExtra("TransDate");
        referenceId = intent.getStringExtra("ComplaintRefId");
        billnumber = intent.getStringExtra("BillNo");

        ((TextView) findViewById(R.id.tvBillerName)).setText(intent.getStringExtra("BillerName"));
        ((TextView) findViewById(R.id.tvAccHolderName)).setText(intent.getStringExtra("AccHolderName"));
        ((TextView) findViewById(R.id.tvtransId)).setText(transId);
        ((TextView) findViewById(R.id.tvAmount)).setText(amount);
        ((TextView) findViewById(R.id.tvDate)).setText(TransactionDate);
        ((TextView) findViewById(R.id.tvbillnumber)).setText(billnumber);
        ((TextView) findViewById(R.id.tvcomplaintId)).setText(referenceId);

        // Only one of the two buttons is ever visible.
        Button btRaiseComplaint = (Button) findViewById(R.id.btRaiseComplaint);
        Button btComplaintStatus = (Button) findViewById(R.id.btComplaintStatus);
        // A payment with a complaint offers its status; one without offers to raise one.
        boolean complained = !TextUtils.isEmpty(referenceId);
        // TextUtils.isEmpty treats null and "" alike, so a fresh payment with no ComplaintRefId
        // offers Raise Complaint.
        btRaiseComplaint.setVisibility(complained ? View.GONE : View.VISIBLE);
        btComplaintStatus.setVisibility(complained ? View.VISIBLE : View.GONE);
        btRaiseComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed; the statics set in onCreate above must already hold this
                // receipt's values.
                startActivity(new Intent(ReceiptActivity.this, ComplaintRegistrationActivity.class));
            }
        });
        btComplaintStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReceiptActivity.this, ComplaintStatusActivity.class));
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
