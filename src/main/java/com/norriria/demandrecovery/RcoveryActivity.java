/*
 * Lists demand details handed over by the starting Intent: the serialized list under "LIST" and
 * the "PRODUCT_NAME" and "ACCOUNTNUMBER" strings go to DemandListAdapter, shown in a vertical
 * RecyclerView.
 */
package com.norriria.demandrecovery;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.demandrecovery.adapter.DemandListAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.models.DemandRecovery;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class RcoveryActivity extends BaseActivity {

    RecyclerView rvHistory;
    DemandListAdapter mDemandListAdapter;
    List<DemandRecovery.DemandDetails> demandDetailsList;
    TextView tvHistory, tvLoanAccountNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcovery);
        rvHistory = (RecyclerView) findViewById(R.id.rvdemand);

        // Unchecked cast: the extra must hold a serialized List of DemandRecovery.DemandDetails,
        // and a missing extra gives null, which is passed on to the adapter as it is.
        demandDetailsList =  (List<DemandRecovery.DemandDetails>) getIntent().getSerializableExtra("LIST");

        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        mDemandListAdapter = new DemandListAdapter(demandDetailsList, this,
                getIntent().getStringExtra("PRODUCT_NAME"), getIntent().getStringExtra("ACCOUNTNUMBER"));
        rvHistory.setAdapter(mDemandListAdapter);
    }
}
