/*
 * Shows the confirmation that ends a request and then sends the user back to Home. The route extra
 * picks between two layouts of the same title and message views. Done starts Home in a cleared
 * task.
 */
package com.norriria.accountopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

/**
 * The end of a request: the reference of an account, loan or term-deposit request (extras RefID and
 * an optional ActTitle), or the new account of a term deposit opened online (acNo, route
 * "TermDeposit", termDepositType). Done goes back to Home.
 */
public class Ac_openAlertActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acopen_alert);
        Intent intent = getIntent();
        TextView title = (TextView) findViewById(R.id.txt_title);
        TextView message = (TextView) findViewById(R.id.txt_message);
        // Calling equals on the constant means a missing route extra (null) falls to the request
        // branch rather than throwing.
        if ("TermDeposit".equals(intent.getStringExtra("route"))) {
            title.setText(R.string.term_deposit_opened);
            message.setText(getString(R.string.your_deposit_account_number) + " " + intent.getStringExtra("acNo"));
        } else {
            // Without ActTitle the title keeps the text the layout gives it.
            if (intent.getStringExtra("ActTitle") != null) {
                title.setText(intent.getStringExtra("ActTitle"));
            }
            message.setText(getString(R.string.your_request_reference_number) + " " + intent.getStringExtra("RefID"));
        }
        Button done = (Button) findViewById(R.id.btn_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(Ac_openAlertActivity.this, HomePageGridActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from Home
                // cannot return to this confirmation or to the request steps before it.
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
            }
        });
    }
}
