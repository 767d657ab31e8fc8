/*
 * Lets the user choose from a spinner how a term deposit will be paid, showing a frequency field
 * for some choices, and forwards the choice to NomineeDetailsActivity. The listener sets the two
 * flag fields as the selection changes. The forward button then copies the incoming extras and
 * adds the flags, the frequency text and an Activity value of "DR". A third spinner entry appears
 * only when the stored demand-processing setting is "1" and the deposit type is "RD".
 */
package com.norriria.directaccopening;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

public class DemandRecoveryActivity extends BaseActivity implements View.OnClickListener {

    private Spinner payment_spinner;
    private ArrayList<String> paymentList;
    private ArrayAdapter<String> paymentAdapter;
    private ImageView btn_forward;
    private EditText et_frequency;
    String Url = "";
    public String maturityOptionCode;
    public String isActiveDemandProcessing, isStandingInstructionActive;

    String isDemandProcessingEnabled;
    String termDepositType;
    String ip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_recovery);

        et_frequency = (EditText) findViewById(R.id.et_frequency);

        // A missing key reads as "0", which keeps the third spinner entry out.
        isDemandProcessingEnabled = getApplicationContext().getSharedPreferences("impskey", Context.MODE_PRIVATE).getString("IsDemandProcessingActive", "0");  //1-enabled 0-disabled
        // The starting intent must carry extras with deposit_type; a null type throws when it is
        // compared below.
        termDepositType = getIntent().getExtras().getString("deposit_type");

        payment_spinner = (Spinner) findViewById(R.id.payment_spinner);
        btn_forward = (ImageView) findViewById(R.id.btn_forward);

        btn_forward.setOnClickListener(this);

        ip = getString(R.string.ip);
        Url = ip + "/imps/";

        paymentList = new ArrayList<>();
        paymentList.add("Direct mode");
        paymentList.add("Standing instruction");

        if (isDemandProcessingEnabled.equals("1") && termDepositType.equals("RD"))
            paymentList.add("Demand Recovery");

        paymentAdapter = new ArrayAdapter<>(DemandRecoveryActivity.this, android.R.layout.simple_spinner_dropdown_item, paymentList);
        payment_spinner.setAdapter(paymentAdapter);

        payment_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions are zero-based indices into paymentList. Position 1 clears both flags
                // and shows the frequency field, position 2 sets only the standing-instruction
                // flag, and position 0 hides the field and leaves the flags unchanged.
                if (position == 1) {

                    isActiveDemandProcessing = "0";
                    isStandingInstructionActive = "0";
                    et_frequency.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    isActiveDemandProcessing = "0";
                    isStandingInstructionActive = "1";
                } else if (position == 3) {
                    isActiveDemandProcessing = "1";
                    isStandingInstructionActive = "0";
                } else {
                    et_frequency.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forward: {
                // Matching on the label text resets both flags for the first entry at the moment
                // of forwarding, since the listener does not set them for position 0.
                if (payment_spinner.getSelectedItem().toString().equals("Direct mode")) {
                    isActiveDemandProcessing = "0";
                    isStandingInstructionActive = "0";
                }
                String frequecy = et_frequency.getText().toString();
                Intent intent = new Intent(DemandRecoveryActivity.this, NomineeDetailsActivity.class);
                Bundle b = getIntent().getExtras();
                // Incoming extras are copied first, so the values put after them replace any
                // incoming keys with the same names.
                if (b != null)
                    intent.putExtras(b);
                intent.putExtra("Activity", "DR");
                intent.putExtra("frequecy", frequecy);
                intent.putExtra("isActiveDemandProcessing", isActiveDemandProcessing);
                intent.putExtra("isStandingInstructionActive", isStandingInstructionActive);
                startActivity(intent);
            }
            break;
        }
    }
}
