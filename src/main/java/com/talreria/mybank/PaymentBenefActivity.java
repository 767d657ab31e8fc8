/*
 * Shows a list of saved beneficiaries. It parses the JSON array handed over in the launching
 * intent and gives it, with the server address, app key and device id, to BenefSelectAdapter,
 * which builds the rows.
 */
package com.talreria.mybank;

import android.os.Bundle;
import android.widget.ListView;

import com.norriria.adapters.BenefSelectAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The favourite shops passed in "beneficiaryDetails" (a JSON array), one row each with Pay and
 * Remove; tapping a row shows the payments made to that shop (BenefSelectAdapter).
 */
public class PaymentBenefActivity extends BaseActivity {

    private ListView lstBenef;
    private HelperFunctions helperfn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_benef);
        helperfn = new HelperFunctions(this);
        lstBenef = (ListView) findViewById(R.id.lstBenef);
        try {
            // If the extra is not a valid JSON array, the list is left without an adapter and
            // shows nothing. The error is reported together with the stored customer name.
            JSONArray benef = new JSONArray(getIntent().getExtras().getString("beneficiaryDetails"));
            lstBenef.setAdapter(new BenefSelectAdapter(this, benef, getString(R.string.ip),
                    getString(R.string.appKey), new HelperIMPS(this).getMacID()));
        } catch (JSONException e) {
            ErrorReporting.reportError(e, getClass().getName(), helperfn.getCustomerName());
            e.printStackTrace();
        }
    }
}
