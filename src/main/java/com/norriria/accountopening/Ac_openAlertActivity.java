package com.norriria.accountopening;

import android.os.Bundle;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

/**
 * Account opening request notice (after an account opening request is sent).
 */
public class Ac_openAlertActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placeholder);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.title_acopen_alert);
    }
}
