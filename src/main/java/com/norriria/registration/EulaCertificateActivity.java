/*
 * Shows the licence agreement and, on acceptance, records it in the extras preferences and
 * forwards to Home with every extra this screen was started with.
 */
package com.norriria.registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

/**
 * The end user licence agreement, shown at the first login after registration (extras isportal,
 * showalert). Accepting it clears extras/eula_fst_time and opens Home with the same extras.
 */
public class EulaCertificateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        Button accept = (Button) findViewById(R.id.btn_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = getSharedPreferences("extras", MODE_PRIVATE).edit();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so Home already reads false.
                editor.putBoolean("eula_fst_time", false);
                editor.apply();
                Intent intent = new Intent(EulaCertificateActivity.this, HomePageGridActivity.class);
                // Copies all extras of the incoming intent, such as isportal and showalert, onto
                // the Home intent.
                intent.putExtras(getIntent());
                startActivity(intent);
                // Finishing takes this screen off the back stack, so Back from Home does not
                // return to the agreement.
                finish();
            }
        });
    }
}
