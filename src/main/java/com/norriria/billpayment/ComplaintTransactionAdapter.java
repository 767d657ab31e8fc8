/*
 * Binds a list of Transaction rows into cards showing biller name, date and amount, with a status
 * icon shown only for rows that carry a complaint reference id. Clicks go to an optional listener
 * set through setOnItemClickListener, with click type 1 for the card and 2 for the icon, together
 * with the row's adapter position.
 */
package com.norriria.billpayment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class ComplaintTransactionAdapter  extends RecyclerView.Adapter<ComplaintTransactionAdapter.MyViewHolder>
{
    private Context context;
    /**
     * Held by reference, not copied; getItemCount reads its size each time, so callers that change
     * the list must notify the adapter.
     */
    private List<Transaction> transactionList;
    public static interface onRecyclerViewItemClickListener {
        /**
         * clickType is 1 for a card tap and 2 for a tap on the status icon.
         */
        void onItemClickListener(View view, int position, int clickType);
    }
    private onRecyclerViewItemClickListener mItemClickListener;

    public ComplaintTransactionAdapter(Context context, List<Transaction> transactionList) {
        this.context = context;
        this.transactionList = transactionList;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_transaction_design,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Transaction transaction = transactionList.get(position);
        String amount = transaction.getAmount();
        String billerName = transaction.getBillerName();
        String transDate = transaction.getTransDate();
        String complaintRefId = transaction.getComplaintRefId();

        holder.tvBillerName.setText(billerName);
        holder.tvDate.setText(transDate);
        holder.tvTransAmt.setText(amount);
        // Visibility is set in both branches because holders are recycled; otherwise a row without
        // a reference could keep VISIBLE from an earlier row. Null and empty both hide the icon.
        if (TextUtils.isEmpty(complaintRefId)) // show the status icon only when a complaint exists
        {
            holder.ivCheckStatus.setVisibility(View.GONE);
        }
        else {
            holder.ivCheckStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    public void setOnItemClickListener(onRecyclerViewItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTransAmt,tvBillerName,tvDate;
        CardView cvTransDetails;
        ImageView ivCheckStatus;
        public MyViewHolder(View v) {
            super(v);
            tvTransAmt = (TextView)v.findViewById(R.id.tvTransAmt);
            tvBillerName = (TextView)v.findViewById(R.id.tvBillerName);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            cvTransDetails=(CardView)v.findViewById(R.id.cvTransDetails);
            ivCheckStatus = (ImageView)v.findViewById(R.id.ivCheckStatus);
            // The card uses this holder's onClick, while the icon gets its own listener so the two
            // taps report different click types.
            cvTransDetails.setOnClickListener(this);
            ivCheckStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is being removed or rebound, so the receiver may get -1 here.
                        mItemClickListener.onItemClickListener(v, getAdapterPosition(),2);
                    }
                }
            });
        }
        @Override
        public void onClick(View v) {
            // With no listener registered, card taps do nothing.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClickListener(v, getAdapterPosition(),1);
            }
        }
    }

}
