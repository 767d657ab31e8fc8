/*
 * Lets the user choose between demand recovery and a standing instruction for the new deposit,
 * settles which account to use, and hands the choice to the nominee screen. It reads an account
 * and a spinner position from the launching intent and preselects that position in its own account
 * spinner. The checkbox switches modes: checked uses the passed account and locks the spinner,
 * unchecked uses the spinner's current entry. The forward button works out the account again from
 * the mode and sends both flags and the account to NomineeDetailsActivity.
 */
package com.norriria.directaccopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StandingInstruction extends BaseActivity{
    CheckBox cbDemandRecovery;
    private Spinner spinnerAccount;
    public String account;
    public String acno;
    public ImageView btnForward;
    /**
     * Both flags start with the values for the unchecked state.
     */
    public String isActiveDemandProcessing = "0";
    /**
     * The two flags always hold opposite values, so exactly one of them is "1" at any time.
     */
    public String isStandingInstructionActive = "1";
    DatabaseHelper dbHelper;
    List<HashMap<String, String>> listAcno;
    boolean checked = false;
    HelperFunctions helper;
    /**
     * Holds the spinner position string from the intent until the checkbox or forward button
     * overwrites it with the account text to be sent.
     */
    String customDisplayAccountNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standing_instruction);
        cbDemandRecovery = (CheckBox) findViewById(R.id.checkbox_demandrecovery);
        spinnerAccount = (Spinner) findViewById(R.id.account_spinner);
        // The extras must be present, since both keys are read straight from them.
        Bundle intent = getIntent().getExtras();
        customDisplayAccountNumber = intent.getString("customDisplayAccountNumber");
        acno = intent.getString("acno");
        helper=new HelperFunctions(this);
        cbDemandRecovery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checked is kept in a field because the forward button reads it later to choose
                // the account.
                checked = ((CheckBox) v).isChecked();
                if(checked){
                    spinnerAccount.setEnabled(false);
                    isActiveDemandProcessing = "1";
                    isStandingInstructionActive = "0";
                    customDisplayAccountNumber = acno;
                    checked = true;
                }else{
                    checked = false;
                    isActiveDemandProcessing = "0";
                    isStandingInstructionActive = "1";
                    spinnerAccount.setEnabled(true);
                    customDisplayAccountNumber = spinnerAccount.getSelectedItem().toString();
                }
            }
        });



        //Query to DB
        dbHelper  =  new DatabaseHelper(this);
        listAcno = dbHelper.getAllAccnoWithShortName();
        List<String> mDisplayAccountList = new ArrayList<String>();
        for(HashMap<String,String> temp: listAcno){
            String displayName = temp.get("shortName")+" - "+temp.get("accno");
            mDisplayAccountList.add(displayName);
        }
        //populating the display numbers list in Spinner
        ArrayAdapter<String> accAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        accAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerAccount.setAdapter(accAdapter);
        // The value is parsed as a row index, e.g. "2" selects the third row; "0" and the else
        // branch both select the first row. This runs before any click can replace the value with
        // account text.
        if(!customDisplayAccountNumber.equals("0")){
            spinnerAccount.setSelection(Integer.parseInt(customDisplayAccountNumber));
        }else{
            spinnerAccount.setSelection(0);
        }

        //move to next screen
        btnForward= (ImageView) findViewById(R.id.btn_forward);
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is worked out again here because the spinner may have changed after
                // the checkbox was last clicked.
                if(checked){
                    customDisplayAccountNumber = acno;
                }else{
                    customDisplayAccountNumber = spinnerAccount.getSelectedItem().toString();
                }
                Intent intent = new Intent(StandingInstruction.this,NomineeDetailsActivity.class);
                intent.putExtra("Activity", "DR");
                intent.putExtra("isActiveDemandProcessing", isActiveDemandProcessing);
                intent.putExtra("isStandingInstructionActive", isStandingInstructionActive);
                intent.putExtra("AccountNo", customDisplayAccountNumber);
                startActivity(intent);
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While helper.LogOut() returns 1, every touch is swallowed before reaching the checkbox,
        // spinner or button.
        if(helper.LogOut()==1)
            return false;
        return super.dispatchTouchEvent(ev);
    }
}
