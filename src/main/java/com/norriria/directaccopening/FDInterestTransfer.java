/*
 * Collects interest-transfer settings for a fixed deposit. A switch enables or disables the
 * frequency field and an account spinner filled from the database. The forward button passes the
 * chosen account text and the frequency to NomineeDetailsActivity, along with the incoming extras
 * and Activity set to "FD". While helper.LogOut() returns 1, touch events are not passed on to the
 * screen's views.
 */
package com.norriria.directaccopening;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FDInterestTransfer extends BaseActivity {

    EditText etFrequency;
    Spinner spinnerAccount;
    Switch sInterestTransferStatus;
    DatabaseHelper dbHelper;
    ImageView ivForward;
    List<HashMap<String, String>> listAcno;
    HelperFunctions helper;
    /**
     * Starts at "0" and is overwritten with the field's text on each forward press, even when the
     * switch is off and the field is disabled.
     */
    String frequency = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdinterest_transfer);

        etFrequency = findViewById(R.id.et_frequency);
        spinnerAccount = findViewById(R.id.Spinner_transferto);
        sInterestTransferStatus = findViewById(R.id.sInterestTransferStatus);

        ivForward = findViewById(R.id.btn_forward);
        dbHelper = new DatabaseHelper(this);
        helper = new HelperFunctions(this);

        listAcno = dbHelper.getAllAccnoWithShortName();

        // This extra is a spinner index as text: "0" leaves the first entry selected, and any
        // other value must parse as an int or Integer.parseInt throws.
        String customDisplayAccountNumber = getIntent().getExtras().getString("customDisplayAccountNumber");

        List<String> mDisplayAccountList = new ArrayList<String>();

        for (HashMap<String, String> temp : listAcno) {
            // Each entry reads as shortName then accno, such as "SB - 1001"; a missing key shows
            // as null in the text.
            String accountDisplayName = temp.get("shortName") + " - " + temp.get("accno");
            mDisplayAccountList.add(accountDisplayName);
        }

        ArrayAdapter<String> accAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        accAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerAccount.setAdapter(accAdapter);

        if (!customDisplayAccountNumber.equals("0")) {
            spinnerAccount.setSelection(Integer.parseInt(customDisplayAccountNumber));
        } else {
            // For "0", a second adapter over the same list replaces the first, so the spinner
            // shows its first entry.
            ArrayAdapter<String> accAdapters = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDisplayAccountList);
            accAdapters.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinnerAccount.setAdapter(accAdapters);
        }

        sInterestTransferStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The fields change only when the switch is toggled; until then they keep the
                // enabled state from the layout.
                if (isChecked) {
                    buttonView.setText("Enabled");
                    etFrequency.setEnabled(true);
                    spinnerAccount.setEnabled(true);
                } else {
                    buttonView.setText("Disabled");
                    etFrequency.setEnabled(false);
                    spinnerAccount.setEnabled(false);
                }
            }
        });

        ivForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AccountNo, the account the deposit request names, is the one chosen here, which
                // starts at the account chosen on the amount screen; it carries the display text
                // "shortName - accno", as StandingInstruction's does. getSelectedItem is null when
                // the list is empty, and then toString throws.
                String customDisplayAccountNumber = spinnerAccount.getSelectedItem().toString();
                frequency = etFrequency.getText().toString();
                Intent intent = new Intent(FDInterestTransfer.this, NomineeDetailsActivity.class);
                Bundle b = getIntent().getExtras();
                // Incoming extras go in first, so the AccountNo, Activity and frequecy values put
                // after them override any incoming values under those keys.
                if (b != null)
                    intent.putExtras(b);
                intent.putExtra("AccountNo", customDisplayAccountNumber);
                intent.putExtra("Activity", "FD");
                intent.putExtra("frequecy", frequency);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops the event before any child view sees it.
        if (helper.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
