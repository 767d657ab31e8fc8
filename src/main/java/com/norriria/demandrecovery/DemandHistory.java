/*
 * Lists the demand history of one loan account. The product name and account number from the
 * intent go into the two header views. The whole DemandDetails list from the LIST extra is handed,
 * with both values, to DemandHistoryAdapter in a vertical RecyclerView.
 */
package com.norriria.demandrecovery;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.demandrecovery.adapter.DemandHistoryAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.models.DemandRecovery;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class DemandHistory extends BaseActivity {

    RecyclerView rvHistory;
    DemandHistoryAdapter mAdapterHistory;
    List<DemandRecovery.DemandDetails> demandDetailsList;
    TextView tvLoanAccountNo, tvHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_procce_history);

        rvHistory = findViewById(R.id.rvdemandprocessing);
        tvLoanAccountNo = findViewById(R.id.tvLoanAccountNo);
        tvHistory = findViewById(R.id.tvHistory);

        Intent intent = getIntent();
        // Unchecked cast of the list DemandDetailsActivity passes under "LIST"; it is shown
        // unchanged and unfiltered.
        demandDetailsList = (List<DemandRecovery.DemandDetails>) intent.getSerializableExtra("LIST");
        String accNo = intent.getStringExtra("ACCOUNTNUMBER");
        String loan = intent.getStringExtra("PRODUCT_NAME");

        tvHistory.setText(loan);
        tvLoanAccountNo.setText(accNo);

        rvHistory.setLayoutManager(new LinearLayoutManager(this));

        mAdapterHistory = new DemandHistoryAdapter(demandDetailsList, this, loan, accNo);
        rvHistory.setAdapter(mAdapterHistory);
    }
}
