/*
 * Sets the maturity instruction for a new term deposit: the spinner's options depend on
 * deposit_type, and the selected position becomes a numeric code. On forward, the code is stored
 * through dbhelper and the flow moves on by type. FD goes to FDInterestTransfer, RD to
 * StandingInstruction, and anything else to NomineeDetailsActivity with Activity "other" and
 * AccountNo. Each branch forwards the incoming extras.
 */
package com.norriria.directaccopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

public class MaturityInstructionTermDeposit extends BaseActivity {
    Spinner spinnerInterest;
    public ImageView btnForward;
    private ArrayList<String> onMaturityOptionsList;
    private ArrayAdapter<String> onMaturityOptionsAdapter;

    /**
     * Holds the code stored on forward; it keeps "0" unless the RD setup or the selection listener
     * assigns a value.
     */
    public String maturityOptionCode = "0";
    HelperFunctions helper;

    DatabaseHelper dbhelper;
    String depositType;
    String AccountNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maturity_instruction_term_deposit);
        // The extras must be present and hold deposit_type, or getString or the later equals call
        // throws NullPointerException.
        Bundle b = getIntent().getExtras();
        spinnerInterest = (Spinner) findViewById(R.id.Spinner_interest);
        helper = new HelperFunctions(this);
        depositType = b.getString("deposit_type");
        // Read as acno but used only in the branch that goes to NomineeDetailsActivity.
        AccountNumber = getIntent().getStringExtra("acno");
        dbhelper = new DatabaseHelper(this);

        onMaturityOptionsList = new ArrayList<>();

        if (depositType.equals("RD")) {

            // RD gets a single option, and its code is set here so it holds "2" even before any
            // selection callback.
            onMaturityOptionsList.add("Auto renew principal and interest");
            maturityOptionCode = "2";
        } else {
            onMaturityOptionsList.add("Repay principal and interest");
            onMaturityOptionsList.add("Auto renew principal and repay interest");
            onMaturityOptionsList.add("Auto renew principal and interest");

        }
        onMaturityOptionsAdapter = new ArrayAdapter<>(MaturityInstructionTermDeposit.this, android.R.layout.simple_spinner_dropdown_item, onMaturityOptionsList);
        spinnerInterest.setAdapter(onMaturityOptionsAdapter);
        spinnerInterest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to codes: 0 to "2", 1 to "1" and 2 to "3"; any other position also
                // gives "2".
                if (position == 1)
                    maturityOptionCode = "1";
                else if (position == 2)
                    maturityOptionCode = "3";
                else
                    maturityOptionCode = "2";

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnForward = findViewById(R.id.btn_forward);
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch calls insertDrctAccOpengMaturityOptCode before starting the next
                // screen, so every press of forward writes the current code again.
                if (depositType.equals("FD")) {
                    Intent intent = new Intent(MaturityInstructionTermDeposit.this, FDInterestTransfer.class);
                    dbhelper.insertDrctAccOpengMaturityOptCode(maturityOptionCode);
                    Bundle b = getIntent().getExtras();
                    if (b != null)
                        intent.putExtras(b);
                    startActivity(intent);
                } else if (depositType.equals("RD")) {
                    Intent intent = new Intent(MaturityInstructionTermDeposit.this, StandingInstruction.class);
                    dbhelper.insertDrctAccOpengMaturityOptCode(maturityOptionCode);
                    Bundle b = getIntent().getExtras();
                    if (b != null)
                        intent.putExtras(b);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(MaturityInstructionTermDeposit.this, NomineeDetailsActivity.class);
                    dbhelper.insertDrctAccOpengMaturityOptCode(maturityOptionCode);
                    // These extras are put before putExtras(b), so an incoming Activity or
                    // AccountNo key replaces them.
                    intent.putExtra("Activity", "other");
                    intent.putExtra("AccountNo", AccountNumber);
                    Bundle b = getIntent().getExtras();
                    if (b != null)
                        intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false keeps touch events from reaching any view on this screen while
        // helper.LogOut() returns 1.
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
