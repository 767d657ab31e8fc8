package com.norriria.billpayment;

import android.os.Bundle;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

/**
 * Bill payment tabs (Home's BBPS button).
 */
public class BBPS_Tabview_activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placeholder);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.title_bbps);
    }
}
