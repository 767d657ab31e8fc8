/*
 * Shows past payments, passed in as a JSON array in the "data" extra, as a list of Transactions in
 * a RecyclerView. getTransactions builds that list and, as a side effect, records the first
 * entry's DisplayName in paidto. onCreate reads paidto afterwards to fill the header with the
 * payee and the "mid" extra. While helperFn.LogOut() returns 1, touch input to the screen is
 * blocked.
 */
package com.norriria.payment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.TransactionHistoryRecyclerviewAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.SimpleDividerItemDecoration;
import com.norriria.models.Transactions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistoryActivity extends BaseActivity {

    private TransactionHistoryRecyclerviewAdapter transactionHistoryRecyclerviewAdapter;
    private List<Transactions> transactions;
    private String paidto, data, mid;
    private HelperFunctions helperFn;
    private RecyclerView recyclerView;
    private TextView txtPayTo;
    private String regUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        helperFn = new HelperFunctions(PaymentHistoryActivity.this);
        regUser = this.helperFn.getCustomerName();

        recyclerView = (RecyclerView) findViewById(R.id.dueslistrecyclerview);
        txtPayTo = (TextView) findViewById(R.id.textpayto);
        data = getIntent().getExtras().getString("data");
        mid = getIntent().getExtras().getString("mid");

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        // getTransactions must run before the paidto check below, because it is what sets paidto.
        transactions = getTransactions(data);
        transactionHistoryRecyclerviewAdapter = new TransactionHistoryRecyclerviewAdapter(this, transactions);
        recyclerView.setAdapter(transactionHistoryRecyclerviewAdapter);

        // paidto stays null when the data is empty or cannot be parsed, and the header is then
        // left as the layout defines it.
        if (paidto != null) {
            txtPayTo.setText("Paid To : " + paidto + " , MID : " + mid);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without passing the event on means no view on this screen receives
        // touches while LogOut() returns 1.
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Parses the array in order and returns the entries built so far when any step throws. For
     * example, a failure at the third entry keeps the first two. Null or unparseable data yields
     * an empty list.
     */
    public List<Transactions> getTransactions(String data) {
        List<Transactions> list = new ArrayList<Transactions>();
        try {
            JSONArray TransList = new JSONArray(data);

            // The payee name comes only from the first entry. An empty array throws here, before
            // the loop runs, so the list stays empty.
            paidto = TransList.getJSONObject(0).getString("DisplayName");
            for (int i = 0; i < TransList.length(); i++) {
                JSONObject jsonObject = TransList.getJSONObject(i);

                String FromMID = jsonObject.getString("FromMID");
                String VendorTransID = jsonObject.getString("VendorTransID");
                String EntryTime = jsonObject.getString("EntryTime");
                String TransDate = jsonObject.getString("TransDate");
                String TransAmount = jsonObject.getString("TransAmount");
                String DisplayName = jsonObject.getString("DisplayName");
                String AcNo = jsonObject.getString("AcNo");

                // Each entry must carry all seven keys; if one is missing, getString throws and
                // parsing ends at that entry.
                Transactions transactions = new Transactions(FromMID, VendorTransID, EntryTime, TransDate, TransAmount, DisplayName, AcNo);
                list.add(transactions);
            }

        } catch (Exception Ex) {
            ErrorReporting.reportError(Ex, getClass().getName(), regUser);
            Ex.printStackTrace();
        }

        return list;

    }

}
