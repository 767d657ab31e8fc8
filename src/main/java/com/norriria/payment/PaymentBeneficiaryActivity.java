/*
 * Lists the beneficiaries passed in as JSON, shows the display name and MID of the one picked, and
 * then starts PaymentAcno for it. res is parsed once in onCreate and read by loadSpinner,
 * loadDetails and procedToPayment. Spinner labels are matched back to res by BenefitName, so if
 * two entries share a name the first one is always used.
 */
package com.norriria.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBeneficiaryActivity extends BaseActivity {

    Spinner spinnerbenef;
    EditText name, MID;
    Button btnVerify, btnCancel;
    public String[] benefName;
    TextView tvAddBenef;
    Context context;
    JSONArray res;
    private HelperFunctions helperfn;
    private String regUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_beneficiary);
        context = this;

        helperfn = new HelperFunctions(this);
        regUser = this.helperfn.getCustomerName();

        // Expected to be a JSON array of objects with BenefitName, DisplayName, BenefitMID, AcNo
        // and MobileNo. If it is missing or parsing fails, res is left empty.
        String data = getIntent().getStringExtra("beneficiaryDetails");
        try {
            // A null extra and unparseable text both leave res as an empty array, so the spinner
            // then holds only the placeholder.
            res = data != null ? new JSONArray(data) : new JSONArray();
        } catch (JSONException e) {
            res = new JSONArray();
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            e.printStackTrace();
        }

        tvAddBenef = (TextView) findViewById(R.id.tvAddBenef);
        tvAddBenef.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the add-beneficiary screen and closes this list, so it is not returned to
                // with stale entries.
                Intent iMidToAc = new Intent(PaymentBeneficiaryActivity.this, BeneficiaryActivity.class);
                startActivity(iMidToAc);
                finish();
            }
        });

        name = (EditText) findViewById(R.id.txtname);
        MID = (EditText) findViewById(R.id.txtMID);

        spinnerbenef = (Spinner) findViewById(R.id.spinBenef);
        spinnerbenef.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Choosing the placeholder clears both fields, because loadDetails blanks them and
                // only a beneficiary actually named "Select beneficiary" would match.
                String item = spinnerbenef.getSelectedItem().toString();
                loadDetails(item);
            }
        });

        // The listener is attached before the adapter is set, so the spinner's first selection
        // (the placeholder) also runs loadDetails.
        loadSpinner();

        btnVerify = (Button) findViewById(R.id.btn_amtSubmit);
        btnVerify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 is the "Select beneficiary" placeholder
                if (spinnerbenef.getSelectedItemPosition() > 0) {
                    procedToPayment();
                } else {
                    Toast.makeText(PaymentBeneficiaryActivity.this, getString(R.string.select_beneficiary), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancel = (Button) findViewById(R.id.btn_cncl);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the screen without starting a payment.
                finish();
            }
        });
    }

    public void loadSpinner() {
        // One extra slot holds the placeholder. For example, 3 beneficiaries give 4 entries, with
        // beneficiary i at index i + 1.
        benefName = new String[res.length() + 1];
        Log.e("", "res.length : " + res.length());
        benefName[0] = "Select beneficiary";
        for (int i = 0; i < res.length(); i++) {
            JSONObject obj;
            try {
                obj = res.getJSONObject(i);
                // If an entry cannot be read, its slot is left blank.
                benefName[i + 1] = obj.getString("BenefitName");
            } catch (JSONException e1) {
                benefName[i + 1] = "";
                ErrorReporting.reportError(e1, getClass().getName(), regUser);
                e1.printStackTrace();
            }
        }

        ArrayAdapter<String> operatorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, benefName);

        spinnerbenef.setAdapter(operatorAdapter);
    }

    /**
     * Blanks both fields first, then fills them from the first entry whose BenefitName equals
     * Item. An entry that cannot be read is reported and skipped.
     */
    public void loadDetails(String Item) {

        name.setText("");
        MID.setText("");

        for (int i = 0; i < res.length(); i++) {
            JSONObject obj;
            try {
                obj = res.getJSONObject(i);
                if (obj.getString("BenefitName").equals(Item)) {
                    name.setText(obj.getString("DisplayName"));
                    MID.setText(obj.getString("BenefitMID"));
                    break;
                }

            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
            }
        }

    }

    /**
     * Finds the first entry named like the selection and hands its display name, MID, account
     * number and mobile to PaymentAcno under the extra keys that screen reads. If a needed field
     * is missing, the exception is reported and later entries are still tried. If nothing matches,
     * nothing happens.
     */
    public void procedToPayment() {
        String Item = spinnerbenef.getSelectedItem().toString();
        for (int i = 0; i < res.length(); i++) {
            JSONObject obj;
            try {
                obj = res.getJSONObject(i);
                if (obj.getString("BenefitName").equals(Item)) {

                    Intent iMidToAc = new Intent(this, PaymentAcno.class);
                    iMidToAc.putExtra("name", obj.getString("DisplayName"));
                    iMidToAc.putExtra("id", obj.getString("BenefitMID"));
                    iMidToAc.putExtra("acno", obj.getString("AcNo"));
                    iMidToAc.putExtra("mobile", obj.getString("MobileNo"));
                    startActivity(iMidToAc);
                    finish();
                    return;
                }

            } catch (JSONException e) {
                ErrorReporting.reportError(e, getClass().getName(), regUser);
                e.printStackTrace();
            }
        }
    }

}
