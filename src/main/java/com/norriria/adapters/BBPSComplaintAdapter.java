/*
 * Binds each raised bill-payment complaint to one row. On a tap it starts the status screen with
 * that complaint's details in the extras. The adapter reads the caller's list directly and never
 * changes it.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.ComplaintListModel;
import com.norriria.billpayment.ComplaintStatusActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

/**
 * Lists the complaints raised on bill payments. Tapping a row opens its complaint status.
 */
public class BBPSComplaintAdapter extends RecyclerView.Adapter<BBPSComplaintAdapter.MyViewHolder> {

    /**
     * Used only to start the status screen from a row tap.
     */
    private Context context;
    /**
     * Held by reference, not copied, so the caller must notify the adapter after changing the
     * list.
     */
    private ArrayList<ComplaintListModel> complaintList;

    public BBPSComplaintAdapter(Context context, ArrayList<ComplaintListModel> complaintList) {
        this.context = context;
        this.complaintList = complaintList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTransId, tvAmount, tvDate, tvComplaintId, tvBillNo;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTransId = (TextView) itemView.findViewById(R.id.tvtransId);
            tvAmount = (TextView) itemView.findViewById(R.id.tvTransAmt);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvComplaintId = (TextView) itemView.findViewById(R.id.tvcomplaintId);
            tvBillNo = (TextView) itemView.findViewById(R.id.tvbillnumber);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbps_complaint_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Captured as final so the click listener opens the complaint bound here, not whatever
        // sits at that position later.
        final ComplaintListModel complaint = complaintList.get(position);
        holder.tvTransId.setText(complaint.getTransactionID());
        holder.tvAmount.setText(complaint.getAmount());
        holder.tvDate.setText(complaint.getDate());
        holder.tvComplaintId.setText(complaint.getComplaintRefId());
        holder.tvBillNo.setText(complaint.getBillNumber());
        // A listener is set on every bind, and it replaces the one a recycled row had for its
        // earlier complaint.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ComplaintStatusActivity.class);
                // The fragment hands in its application context, so a new task is needed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // "BBPSFragment3" tells ComplaintStatusActivity to read the details from these extras.
                intent.putExtra("Activity", "BBPSFragment3");
                // The transaction id and amount shown in the row are not passed on, only the date,
                // complaint reference and bill number.
                intent.putExtra("transDt", complaint.getDate());
                intent.putExtra("complaintRefId", complaint.getComplaintRefId());
                intent.putExtra("billNo", complaint.getBillNumber());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return complaintList.size();
    }
}
