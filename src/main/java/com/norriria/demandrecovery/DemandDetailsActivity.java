/*
 * Shows the demand and recovery figures of one loan entry taken from a list passed in the intent.
 * It can also open the history screen for the same account. onCreate reads the POSITION,
 * ACCOUNTNUMBER, PRODUCT_NAME and LIST extras and takes the DemandDetails entry at that position.
 * It then writes each demand and recovered amount to its view with two decimals. The forward
 * button hands the account number, the whole list and the product name to DemandHistory.
 */
package com.norriria.demandrecovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.norriria.models.DemandRecovery;
import com.talreria.mybank.bankpassbook.R;

import java.io.Serializable;
import java.util.List;

public class DemandDetailsActivity extends BaseActivity {

    TextView tvHeadLoan, tvAccNo, tvDemandOtherCharges, tvDemandFine, tvInterest, tvPrincipal, tvTotal, tvRecoveryOtherCharges, tvRecoveryFine, tvRecoveryInterest, tvRecoveryPrincipals, tvRecoveryTotal;
    Button btnForward;
    /**
     * String copies of the selected entry's amounts; each is parsed back to double just for
     * formatting.
     */
    String productName, accNo, principal, interestAmt, fine, otherAmt, RecoveryFine, RecoveryOtherCharges, RecoveryInterest, RecoveryTotal, RecoveryPrincipal;
    int pos;
    List<DemandRecovery.DemandDetails> demandDetailsList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Intent i = getIntent();
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        btnForward = findViewById(R.id.btnforward);
        // The history button is for the summary list ("0"); the history itself opens with "1".
        btnForward.setVisibility("1".equals(i.getStringExtra("ACTIVITY")) ? View.GONE : View.VISIBLE);
        tvHeadLoan = findViewById(R.id.tvheadloan);
        tvAccNo = findViewById(R.id.tvAccNo);
        tvPrincipal = findViewById(R.id.tvDemandPrincipals);
        tvInterest = findViewById(R.id.tvDemandInterest);
        tvDemandOtherCharges = findViewById(R.id.tvDemandOtherCharges);
        tvDemandFine = findViewById(R.id.tvDemandFine);

        tvRecoveryPrincipals = findViewById(R.id.tvRecoveryPrincipals);
        tvRecoveryInterest = findViewById(R.id.tvRecoveryInterest);
        tvRecoveryOtherCharges = findViewById(R.id.tvRecoveryOtherCharges);
        tvRecoveryFine = findViewById(R.id.tvRecoveryalFine);
        tvRecoveryTotal = findViewById(R.id.tvRecoveryTotal);

        i.getStringExtra("ACTIVITY");
        // POSITION must be a decimal index string within the bounds of LIST; otherwise parseInt or
        // get throws during onCreate.
        pos = Integer.parseInt(i.getStringExtra("POSITION"));
        accNo = i.getStringExtra("ACCOUNTNUMBER");
        productName = i.getStringExtra("PRODUCT_NAME");
        // Unchecked cast: the extra must be a serialized List of DemandRecovery.DemandDetails.
        demandDetailsList = (List<DemandRecovery.DemandDetails>) i.getSerializableExtra("LIST");


        tvHeadLoan.setText(productName);

        tvAccNo = findViewById(R.id.tvAccNo);
        tvTotal = findViewById(R.id.tvTotal);

        // Every demand and recovered figure comes from the same entry at pos.
        principal = String.valueOf(demandDetailsList.get(pos).getPrincipalAmount());
        interestAmt = String.valueOf(demandDetailsList.get(pos).getInterestAmount());
        otherAmt = String.valueOf(demandDetailsList.get(pos).getOtherAmt());
        fine = String.valueOf(demandDetailsList.get(pos).getFineAmt());
        String total = String.valueOf(demandDetailsList.get(pos).getTotalDue());

        RecoveryPrincipal = String.valueOf(demandDetailsList.get(pos).getRecoveredPrnAmt());
        RecoveryInterest = String.valueOf(demandDetailsList.get(pos).getRecoveredInterestAmt());
        RecoveryOtherCharges = String.valueOf(demandDetailsList.get(pos).getRecoveredOtherAmt());
        RecoveryTotal = String.valueOf(demandDetailsList.get(pos).getRecoveredTotalDue());
        RecoveryFine = String.valueOf(demandDetailsList.get(pos).getRecoveredFineAmt());

        tvAccNo.setText(accNo);

        // Each amount goes through String.valueOf, then parseDouble, then "%.2f". A value of 1500
        // shows as "1500.00" and 7.5 shows as "7.50". The format uses the default locale, so the
        // decimal separator follows the device settings.
        tvPrincipal.setText(String.format("%.2f", Double.parseDouble(principal)));
        tvInterest.setText(String.format("%.2f", Double.parseDouble(interestAmt)));
        tvDemandOtherCharges.setText(String.format("%.2f", Double.parseDouble(otherAmt)));
        tvDemandFine.setText(String.format("%.2f", Double.parseDouble(fine)));
        tvTotal.setText(String.format("%.2f", Double.parseDouble(total)));

        tvRecoveryPrincipals.setText(String.format("%.2f", Double.parseDouble(RecoveryPrincipal)));
        tvRecoveryInterest.setText(String.format("%.2f", Double.parseDouble(RecoveryInterest)));
        tvRecoveryOtherCharges.setText(String.format("%.2f", Double.parseDouble(RecoveryOtherCharges)));
        tvRecoveryTotal.setText(String.format("%.2f", Double.parseDouble(RecoveryTotal)));

        tvRecoveryFine.setText(String.format("%.2f", Double.parseDouble(RecoveryFine)));


        // Opens the history with the complete list; the selected position is not passed on.
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DemandHistory.class);
                intent.putExtra("ACCOUNTNUMBER", accNo);
                // The cast selects the Serializable overload of putExtra, so the list object must
                // actually be serializable at runtime.
                intent.putExtra("LIST", (Serializable) demandDetailsList);
                intent.putExtra("PRODUCT_NAME", productName);
                startActivity(intent);
            }
        });
    }
}
