/*
 * Shows bill payment transactions as cards holding amount and date, and opens a receipt screen for
 * the tapped card with all of that transaction's fields passed as intent extras. Each bind copies
 * the fields out of the list element, so a click sends the values that were read at bind time.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.ReceiptActivity;
import com.norriria.billpayment.Transaction;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.MyViewHolder>{

    private Context context;
    private List<Transaction> transactionList;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvTransAmt, tvDate;
        CardView cardView;
        public MyViewHolder(View itemView)
        {
            super(itemView);
            tvTransAmt = (TextView)itemView.findViewById(R.id.tvpaymentAmount);
            tvDate = (TextView)itemView.findViewById(R.id.tvdate);
            cardView = (CardView)itemView.findViewById(R.id.cardview);
        }
    }


    public TransactionHistoryAdapter(Context context, List<Transaction> transactionList) {
        this.context = context;
        this.transactionList = transactionList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row uses the activity_biller_account_list layout, which must contain the
        // tvpaymentAmount, tvdate and cardview ids that the holder looks up.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_biller_account_list, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        // Values are copied into final locals so that the anonymous click listener below can
        // capture them.
        final Transaction transaction = transactionList.get(position);
        final String complaintRefId = transaction.getComplaintRefId();
        final String amount = transaction.getAmount();
        final String transDate = transaction.getTransDate();
        final String billerName = transaction.getBillerName();
        final String accHolderName = transaction.getAccHolderName();
        final String txnId = transaction.getTxnId();
        final String billerId = transaction.getBillerId();
        final  String billNo = transaction.getBillNo();
        holder.tvTransAmt.setText(amount);
        holder.tvDate.setText(transDate);
        // A new listener replaces the old one on every bind, so a recycled card never opens the
        // receipt of the transaction it showed before.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ReceiptActivity.class);
                intent.putExtra("BillerName", billerName);
                intent.putExtra("TransDate", transDate);
                intent.putExtra("Amount", amount);
                intent.putExtra("TxnId", txnId);
                intent.putExtra("AccHolderName", accHolderName);
                intent.putExtra("ComplaintRefId", complaintRefId);
                intent.putExtra("BillerId", billerId);
                intent.putExtra("BillNo", billNo);
                // Sends the same fixed Activity value for every row, alongside the transaction's
                // own fields.
                intent.putExtra("Activity", "BillerAccountsActivity");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows, and a null list would throw here because size is called on
        // it directly.
        return transactionList.size();
    }
}
