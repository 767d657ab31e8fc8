package com.norriria.billpayment;

import android.os.Bundle;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

/**
 * Bill payment receipt. The complaint screens read the paid bill's details from its fields.
 */
public class ReceiptActivity extends BaseActivity {

    // Details of the receipt last shown
    public static String transId, amount, TransactionDate, referenceId, billnumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placeholder);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.title_receipt);
    }
}
