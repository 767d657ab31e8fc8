/*
 * Menu screen that sends the user on to one of two account-opening screens, passing along the
 * IsCustomer flag it received and finishing itself. Touch input is blocked whenever the helper's
 * LogOut check returns 1.
 */
package com.norriria.accountopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

public class DepositHomeActivity extends BaseActivity {

    HelperFunctions helperFn;
    Boolean IsCustomer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_home);

        helperFn = new HelperFunctions(this);

        Intent fromdeposit=getIntent();
        // Defaults to false when the starting intent carries no IsCustomer extra.
        IsCustomer = fromdeposit.getBooleanExtra("IsCustomer",false);

        Button button_ac_SBCDCC = (Button) findViewById(R.id.button_ac_SBCDCC);
        button_ac_SBCDCC.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {

                Intent sb = new Intent(DepositHomeActivity.this,Ac_Open_SB_CDCCActivity.class);
                sb.putExtra("IsCustomer",IsCustomer);
                startActivity(sb);
                // Finishing here takes this menu off the back stack, so Back from the next screen
                // does not return to it.
                finish();


            }

        });

        Button button_ac_TD = (Button) findViewById(R.id.button_ac_TD);
        button_ac_TD.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {

                Intent td = new Intent(DepositHomeActivity.this,TermDepositsActivity.class);
                td.putExtra("IsCustomer",IsCustomer);
                startActivity(td);
                finish();


            }

        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false delivers the touch to no view, so while LogOut() reports 1 the buttons
        // cannot be pressed.
        if(helperFn.LogOut()==1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
