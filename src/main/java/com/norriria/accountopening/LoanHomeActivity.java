/*
 * Loan menu that opens LoanActivity with a ProductScheme extra chosen by the pressed button. There
 * are five buttons: vehicle, personal, housing, educational and other. Each one also forwards the
 * IsCustomer flag received from the starting intent. Each button finishes this screen after
 * starting the next. As in the deposit menu, touches are dropped while the helper's LogOut check
 * returns 1.
 */
package com.norriria.accountopening;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.SharedPreferenceManager;
import com.talreria.mybank.bankpassbook.R;

public class LoanHomeActivity extends BaseActivity {

    HelperFunctions helperFn;
    Boolean IsCustomer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_home);

        Intent fromloan=getIntent();
        // Falls back to false when the caller put no IsCustomer extra on the intent.
        IsCustomer = fromloan.getBooleanExtra("IsCustomer",false);
        helperFn = new HelperFunctions(this);


        final Button btn_loan_vehicle = (Button) findViewById(R.id.btn_loan_vehicle);

        SharedPreferenceManager smanager=SharedPreferenceManager.getInstance(this);
        // The stored language is read only so that it can be logged.
        String languageToLoad=SharedPreferenceManager.getInstance(getApplicationContext()).getLanguage();
        Log.d("languagetest","setLanguage: "+languageToLoad);
        btn_loan_vehicle.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                Log.d("main","2");

                Intent toLocator=new Intent(LoanHomeActivity.this, LoanActivity.class);

                toLocator.putExtra("IsCustomer",IsCustomer);

                // The same LoanActivity serves every loan type; only this ProductScheme text tells
                // them apart, so it must match what LoanActivity expects.
                toLocator.putExtra("ProductScheme","Vehicle Loan");
                startActivity(toLocator);
                // Finishing removes the menu from the back stack, so Back from LoanActivity skips
                // it.
                finish();
            }
        });
        final Button btn_Loan_personal = (Button) findViewById(R.id.btn_Loan_personal);

        btn_Loan_personal.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {

                Intent toLocator=new Intent(LoanHomeActivity.this, LoanActivity.class);

                toLocator.putExtra("IsCustomer",IsCustomer);

                // Personal loan uses the same IsCustomer forwarding and finish order as the
                // vehicle loan button.
                toLocator.putExtra("ProductScheme","Personal Loan");
                startActivity(toLocator);
                finish();

            }
        });
        final Button btn_Loan_Housing = (Button) findViewById(R.id.btn_Loan_Housing);

        btn_Loan_Housing.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                Intent toAc=new Intent(LoanHomeActivity.this, LoanActivity.class);

                toAc.putExtra("IsCustomer",IsCustomer);

                toAc.putExtra("ProductScheme","Housing Loan");
                startActivity(toAc);
                finish();

            }
        });
        final Button btn_Loan_educational = (Button) findViewById(R.id.btn_Loan_educational);

        btn_Loan_educational.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                Intent toLoan=new Intent(LoanHomeActivity.this, LoanActivity.class);

                toLoan.putExtra("IsCustomer",IsCustomer);

                toLoan.putExtra("ProductScheme","Educational Loan");
                startActivity(toLoan);
                finish();

            }
        });
        final Button btn_Loan_other = (Button) findViewById(R.id.btn_Loan_other);

        btn_Loan_other.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                Intent toLoan=new Intent(LoanHomeActivity.this, LoanActivity.class);

                toLoan.putExtra("IsCustomer",IsCustomer);

                // "Other Loan" is the fallback choice for loans not covered by the four named
                // buttons.
                toLoan.putExtra("ProductScheme","Other Loan");
                startActivity(toLoan);
                finish();

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A false return sends the touch to no view, so none of the buttons react while LogOut()
        // gives 1.
        if(helperFn.LogOut()==1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
