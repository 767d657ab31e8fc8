package com.norriria.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

/**
 * Settings (Home's settings button, the new customer's settings button).
 */
public class Setngs_HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placeholder);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.title_settings);
    }
}
