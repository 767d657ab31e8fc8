/*
 * Shows a screen with a submit and a cancel button, both handled by the one onClick method by view
 * id; submit only shows the under_construction string as a short toast and reads no input, while
 * cancel finishes the activity.
 */
package com.norriria.neft;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

public class NEFTAddBenefByMMIDActivity extends BaseActivity implements View.OnClickListener {

    Button btnSubmit, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neftadd_benef_by_mmid);

        btnSubmit = (Button) findViewById(R.id.btn_Msubmit);
        btnSubmit.setOnClickListener(this);

        btnCancel = (Button) findViewById(R.id.btn_Mcancel);
        btnCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only these two ids are registered with this listener in onCreate, so any other id falls
        // through and nothing happens.
        switch (v.getId()) {
            case R.id.btn_Msubmit:

                Toast.makeText(this,R.string.under_construction,Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_Mcancel:
                this.finish();
                break;
        }
    }
}
